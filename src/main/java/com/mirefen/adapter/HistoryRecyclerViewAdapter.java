/*
 * Shows HistoryList records in iteam_history_records rows. Each row carries the operator, role,
 * status, operation, a formatted creation time and a reason. Records come from the constructor or
 * update, which swaps the list and redraws all rows. onBindViewHolder treats all six fields the
 * same way: a non-null value gets its label and is shown, and a null value hides its view.
 * getItemViewType returns the position, giving each row its own view type, so a holder is only
 * rebound to the row it was created for.
 */
package com.mirefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirefen.bean.HistoryList;
import com.mirefen.oa.R;
import com.mirefen.ui.Utils;

import java.util.List;

public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<HistoryRecyclerViewAdapter.HomeHolder> {

    private Context context;
    /**
     * The adapter keeps the caller's list rather than a copy, so changes to that list show only
     * after update or a notify call.
     */
    private List<HistoryList> list;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public HistoryRecyclerViewAdapter(List<HistoryList> list){
        this.list = list;
    }

    public void update(List<HistoryList> l){
        list = l;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iteam_history_records, viewGroup,false);
        return new HomeHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, int position) {
        HomeHolder h = holder;
        // The position indexes the current list directly, so the list must not shrink without
        // notifying the adapter.
        HistoryList historyList = list.get(position);
        // A null field hides its view; a value shows it again, as the holder may have hidden it
        // before.
        if(historyList.getUser_name() == null){
            h.userName.setVisibility(View.GONE);
        }
        else{
            h.userName.setVisibility(View.VISIBLE);
            h.userName.setText("操作者：" + historyList.getUser_name());
        }
        if (historyList.getRole_name() == null){
            h.roleName.setVisibility(View.GONE);
        }
        else{
            h.roleName.setVisibility(View.VISIBLE);
            h.roleName.setText("角色类型：" + historyList.getRole_name());
        }
        if(historyList.getStatus_name() == null){
            h.statusName.setVisibility(View.GONE);
        }
        else{
            h.statusName.setVisibility(View.VISIBLE);
            h.statusName.setText("状态：" + historyList.getStatus_name());
        }
        if(historyList.getOperate_info() == null){
            h.operateInfo.setVisibility(View.GONE);
        }
        else{
            h.operateInfo.setVisibility(View.VISIBLE);
            h.operateInfo.setText("操作：" + historyList.getOperate_info());
        }
        if(historyList.getCreate_time() == null){
            h.createTime.setVisibility(View.GONE);
        }
        else{
            h.createTime.setVisibility(View.VISIBLE);
            // The creation time goes through Utils.formatDateTime before display, and the label is
            // prepended to the formatted text.
            h.createTime.setText("创建时间："
                    + Utils.formatDateTime(historyList
                            .getCreate_time()));
        }
        if(historyList.getContent() == null){
            h.content.setVisibility(View.GONE);
        }
        else{
            h.content.setVisibility(View.VISIBLE);
            h.content.setText("理由：" + historyList.getContent());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder{

        /**
         * Six views, one per displayed field; content holds the reason text.
         */
        TextView content,userName,roleName,statusName,operateInfo,createTime;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            userName = itemView.findViewById(R.id.user_name);
            roleName = itemView.findViewById(R.id.role_name);
            statusName = itemView.findViewById(R.id.status_name);
            operateInfo = itemView.findViewById(R.id.operate_info);
            createTime = itemView.findViewById(R.id.create_time);
        }
    }
}
