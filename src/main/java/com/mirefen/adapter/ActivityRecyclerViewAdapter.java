/*
 * Shows a list of Activity records as cards with title, brief, creator and formatted creation
 * time, and opens WebViewActivity with the item's title and content URL when a card is tapped. The
 * caller supplies the list through the constructor or update. The caller must also supply a
 * Context through setContext, because the tap handler starts the new screen from that context.
 */
package com.mirefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirefen.bean.Activity;
import com.mirefen.oa.R;
import com.mirefen.oa.WebViewActivity;
import com.mirefen.ui.Utils;

import java.util.List;

public class ActivityRecyclerViewAdapter extends RecyclerView.Adapter<ActivityRecyclerViewAdapter.HomeHolder> {
    private List<Activity> list;//定义数据源
    private Context context;

    public void setContext(Context mContext) { //获取上下文
        this.context = mContext;
    }

    public ActivityRecyclerViewAdapter(List<Activity> list) {
        this.list = list;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row, so later changes
     * to the passed list appear after the next refresh.
     */
    public void update(List<Activity> list) { //刷新数据
        this.list = list;
        notifyDataSetChanged();
    }

    //返回holder
    @Override
    @NonNull
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //实例化(绑定)布局文件
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_activity, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(view);

        return homeHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        Activity activity = list.get(i);
        viewHolder.title.setText(list.get(i).getTitle());
        viewHolder.content.setText("内容:" + list.get(i).getBrief());
        viewHolder.createname.setText("创建人:" + list.get(i).getCreate_name());
        // Creation time goes through Utils.formatDateTime before display; the other fields are
        // shown as stored, after a Chinese label.
        viewHolder.datetime.setText("创建时间:" + Utils.formatDateTime(activity.getCreate_time()));
        // The listener reads list.get(i) at tap time, so it uses whichever list is current when
        // tapped, at the bound position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, WebViewActivity.class).putExtra("title", list.get(i).getTitle()).putExtra("contentUrl", list.get(i).getContent_url()));
            }
        });
    }


    //返回数据长度
    @Override
    public int getItemCount() {
        return list.size();
    }

    //获取当前view type
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never reuses a holder between
        // different positions.
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder {
        TextView datetime;
        TextView title;
        TextView content;
        TextView createname;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            datetime = itemView.findViewById(R.id.datetime);
            createname = itemView.findViewById(R.id.create_name);
        }
    }
}
