/*
 * Renders a list of Auth entries as colored buttons and reports taps by position to an
 * OnItemClickListener. Each inflated view gets the adapter itself as its click handler.
 * onBindViewHolder stores the position in the view's tag and onClick reads it back, so the
 * listener receives the index into the current list. Without a registered listener, taps do
 * nothing.
 */
package com.mirefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.mirefen.bean.Auth;
import com.mirefen.oa.R;

import java.util.List;

public class AuthRecyclerViewAdapter extends RecyclerView.Adapter<AuthRecyclerViewAdapter.HomeHolder> implements View.OnClickListener {
    List<Auth> list;//定义数据源

    Context context;

    public void setContext(Context mContext) { //获取上下文
        this.context = mContext;
    }

    public AuthRecyclerViewAdapter(List<Auth> list) {
        this.list = list;
    }


    /**
     * Swaps in the new list and rebinds all rows, so tags and colors are recomputed.
     */
    public void update(List<Auth> list) { //刷新数据
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * RecycleView默认没有实现点击响应等监听器
     * 因此，要实现点击响应等事件，需要自己实现
     */
    //声明自定义的监听器
    private OnItemClickListener mItemClickListener;


    //声明定义的回调方法
    public interface OnItemClickListener {
        /**
         * Receives the adapter position that was stored in the tapped view's tag.
         */
        void onItemClick(int position);
    }

    //此方法用于监听被调用
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    //返回holder
    @Override
    @NonNull
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //实例化(绑定)布局文件
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_buttom, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(view);

        //将创建的View注册点击事件
        view.setOnClickListener(this);

        return homeHolder;
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull final HomeHolder viewHolder, int i) {
        // onClick casts this tag to int, so it must be set on every bind before any tap.
        viewHolder.itemView.setTag(i);
        viewHolder.name.setText(list.get(i).getName());
        // Position 0 gets a color distinct from positions 1 to 3; from position 4 on, no
        // background is set here, so those rows keep the layout's default.
        switch (i) {
            case 0:
                viewHolder.name.setBackgroundColor(Color.parseColor("#DB7093"));
                break;
            case 1:
                viewHolder.name.setBackgroundColor(Color.parseColor("#4198DE"));
                break;
            case 2:
                viewHolder.name.setBackgroundColor(Color.parseColor("#4198DE"));
                break;
            case 3:
                viewHolder.name.setBackgroundColor(Color.parseColor("#4198DE"));
                break;
        }

    }

    //注册点击事件
    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((int) view.getTag());
        }
    }

    //返回数据长度
    @Override
    public int getItemCount() {
        return list.size();
    }

    //获取当前view type
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder colored for one
        // position is never rebound at another.
        return position;
    }


    //初始化布局控件
    class HomeHolder extends RecyclerView.ViewHolder {
        TextView name;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
