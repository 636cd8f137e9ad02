/*
 * Lists Client records, showing name, company flag and two phone numbers, and hides each line when
 * its value is null. A tap goes one of two ways, depending on the content string set by
 * updateInstall. When content is non-null, the tap opens AddInstallActivity with the client's id
 * and name and finishes the context if it is an Activity; otherwise it opens ClientDetailActivity
 * with the id. setFilter and closeFilter swap the shown list for search results and back.
 */
package com.mirefen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirefen.bean.Client;
import com.mirefen.oa.AddInstallActivity;
import com.mirefen.oa.ClientDetailActivity;
import com.mirefen.oa.R;

import java.util.ArrayList;
import java.util.List;

public class ClientRecyclerViewAdapter extends RecyclerView.Adapter<ClientRecyclerViewAdapter.HomeHolder> {
    private List<Client> list;//定义数据源
    private Context context;
    private String content;  //If content is not null ,then add installing

    public void setContext(Context context) { //获取上下文
        this.context = context;
    }

    public ClientRecyclerViewAdapter(List<Client> list) {
        this.list = list;
    }

    /**
     * Leaves content unchanged, so a mode set earlier by updateInstall stays in force.
     */
    public void update(List<Client> list) { //刷新数据
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Sets both the list and the mode; passing null for content switches taps back to the detail
     * screen.
     */
    public void updateInstall(List<Client> list, String content) { //刷新数据
        this.list = list;
        this.content = content;
        notifyDataSetChanged();
    }

    //返回holder
    @Override
    @NonNull
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //实例化(绑定)布局文件
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(view);

        return homeHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        final Client s = list.get(i);
        // Setting VISIBLE in the else branch matters: a holder that hid this line earlier must
        // show it again when an update later supplies a name.
        if (s.getName() == null) {
            viewHolder.name.setVisibility(View.GONE);
        } else {
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setText("公司/个人名：" + s.getName());
        }

        // The company line is hidden when is_company is null. Only the string "1" shows as yes.
        if (s.getIs_company() == null) {
            viewHolder.isCompany.setVisibility(View.GONE);
        } else {
            viewHolder.isCompany.setVisibility(View.VISIBLE);
            viewHolder.isCompany.setText("是否为公司：" + ("1".equals(s.getIs_company()) ? "是" : "否"));
        }

        if (s.getPhone() == null) {
            viewHolder.phone.setVisibility(View.GONE);
        } else {
            viewHolder.phone.setVisibility(View.VISIBLE);
            viewHolder.phone.setText("联系电话：" + s.getPhone());
        }

        // Follows the same null rule as the main phone, so the backup number line shows only when
        // a value is present.
        if (s.getPhone1() == null) {
            viewHolder.phone1.setVisibility(View.GONE);
        } else {
            viewHolder.phone1.setVisibility(View.VISIBLE);
            viewHolder.phone1.setText("联系电话（备用）：" + s.getPhone1());
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //If content is not null ,then add installing,else to client detail activity
                if (content != null) {
                    // The tap reads list.get(i) when it fires, so it uses the list that is current
                    // at that moment.
                    Intent intent = new Intent(context, AddInstallActivity.class);
                    intent.putExtra("id", list.get(i).getClient_id());
                    intent.putExtra("name", list.get(i).getName());
                    context.startActivity(intent);
                    // finish is only called when the context is an Activity, so the current screen
                    // closes instead of staying on the back stack below AddInstallActivity.
                    if (Activity.class.isInstance(context)) {
                        ((Activity) context).finish();
                    }
                } else {
                    context.startActivity(new Intent(context, ClientDetailActivity.class).putExtra("id", list.get(i).getClient_id()));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared across positions.
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView isCompany;
        TextView phone;
        TextView phone1;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            isCompany = itemView.findViewById(R.id.is_company);
            phone = itemView.findViewById(R.id.phone);
            phone1 = itemView.findViewById(R.id.phone1);
        }
    }

    /**
     * Copies the results into a new ArrayList, so later changes to the caller's list do not reach
     * the adapter until the next call.
     */
    public void setFilter(List<Client> lists) {
        list = new ArrayList<>();
        list.addAll(lists);
        notifyDataSetChanged();
    }

    /**
     * Takes the given list by reference, without copying it, to restore the unfiltered data.
     */
    public void closeFilter(List<Client> lists) {
        list = lists;
        notifyDataSetChanged();
    }
}
