/*
 * Shows roles as a list of item_role rows, using the same create, hold and bind cycle as the other
 * adapters. HomeHolder finds the four TextViews, onBindViewHolder fills them from the Role at the
 * position, and update swaps the list and rebinds every row. The name is shown without a label,
 * while remark, role id and creation time each carry one. Any null field hides its view.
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

import com.mirefen.bean.Role;
import com.mirefen.oa.R;
import com.mirefen.ui.Utils;

import java.util.List;

public class RoleRecyclerViewAdapter extends RecyclerView.Adapter<RoleRecyclerViewAdapter.HomeHolder> {

    private Context context;
    /**
     * Read by position during binding. Only the reference passed in is kept.
     */
    private List<Role> list;

    public void setContext(Context context) {
        this.context = context;
    }

    public RoleRecyclerViewAdapter(List<Role> list) {
        this.list = list;
    }

    /**
     * Takes the new list by reference and rebinds all rows. An empty list makes getItemCount
     * return 0, which leaves no rows on screen.
     */
    public void update(List<Role> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_role, parent, false);
        return new HomeHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, int position) {
        Role s = list.get(position);
        // A null field hides its view; a value shows it again, as the holder may have hidden it
        // before.
        if (s.getName() == null) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(s.getName());
        }
        if (s.getRemark() == null) {
            holder.remark.setVisibility(View.GONE);
        } else {
            holder.remark.setVisibility(View.VISIBLE);
            holder.remark.setText("备注：\t" + s.getRemark());
        }
        if (s.getRole_id() == null) {
            holder.roleId.setVisibility(View.GONE);
        } else {
            holder.roleId.setVisibility(View.VISIBLE);
            holder.roleId.setText("角色ID：\t" + s.getRole_id());
        }
        if (s.getCreate_time() == null) {
            holder.createTime.setVisibility(View.GONE);
        } else {
            holder.createTime.setVisibility(View.VISIBLE);
            // Creation time is formatted through Utils.formatDateTime before it gets its label,
            // the same way the stock-relation rows do it.
            holder.createTime.setText("创建时间：\t" + Utils.formatDateTime(s.getCreate_time()));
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

    class HomeHolder extends RecyclerView.ViewHolder {
        TextView name, remark, roleId, createTime;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            remark = itemView.findViewById(R.id.remark);
            roleId = itemView.findViewById(R.id.role_id);
            createTime = itemView.findViewById(R.id.create_time);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets a distinct view type, so a holder is reused only for its own
        // position. The inflated layout is the same whatever the type.
        return position;
    }
}
