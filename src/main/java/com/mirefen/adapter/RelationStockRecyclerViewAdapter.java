/*
 * Shows stock records as a list of item_relation_stock rows. onCreateViewHolder inflates a row,
 * HomeHolder looks up its seven TextViews once, and onBindViewHolder fills them from the Storage
 * at that position. The adapter holds the list by reference, and update swaps the whole list and
 * asks RecyclerView to rebind every row. Each field is shown with a label and a tab, or hidden
 * when null, and the creation time first goes through Utils.formatDateTime.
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

import com.mirefen.bean.Storage;
import com.mirefen.oa.R;
import com.mirefen.ui.Utils;

import java.util.List;

public class RelationStockRecyclerViewAdapter extends RecyclerView.Adapter<RelationStockRecyclerViewAdapter.HomeHolder> {

    private Context context;
    /**
     * Backing data that onBindViewHolder and getItemCount read by position. Only the caller's
     * reference is stored, so a null list fails as soon as size() is called.
     */
    private List<Storage> list;

    public void setContext(Context context) {
        this.context = context;
    }

    public RelationStockRecyclerViewAdapter(List<Storage> list) {
        this.list = list;
    }

    public void update(List<Storage> list) {
        // With only the reference replaced and no finer change information, notifyDataSetChanged
        // makes RecyclerView treat every row as changed and rebind it.
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_relation_stock, parent, false);
        return new HomeHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, int position) {
        Storage s = list.get(position);
        // A null field hides its view; a value shows it again, as the holder may have hidden it
        // before.
        if (s.getCount() == null) {
            holder.count.setVisibility(View.GONE);
        } else {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("库存剩余数量：\t" + s.getCount());
        }
        if (s.getCount_all() == null) {
            holder.countAll.setVisibility(View.GONE);
        } else {
            holder.countAll.setVisibility(View.VISIBLE);
            holder.countAll.setText("库存总量：\t" + s.getCount_all());
        }
        if (s.getSerial_number() == null) {
            holder.serialNumber.setVisibility(View.GONE);
        } else {
            holder.serialNumber.setVisibility(View.VISIBLE);
            holder.serialNumber.setText("编号：\t" + s.getSerial_number());
        }
        if (s.getDevice_type() == null) {
            holder.deviceType.setVisibility(View.GONE);
        } else {
            holder.deviceType.setVisibility(View.VISIBLE);
            // Maps the stored type code to a label: "1" shows GPS, "2" shows BeiDou (北斗), and any
            // other non-null code, such as "3", shows the unknown-type label. The null check above
            // matters because a switch on a null String throws.
            switch (s.getDevice_type()) {
                case "1":
                    holder.deviceType.setText("设备类型：GPS");
                    break;
                case "2":
                    holder.deviceType.setText("设备类型：北斗");
                    break;
                default:
                    holder.deviceType.setText("设备类型：未知类型");
                    break;
            }
        }
        if (s.getDevice_model() == null) {
            holder.deviceModel.setVisibility(View.GONE);
        } else {
            holder.deviceModel.setVisibility(View.VISIBLE);
            holder.deviceModel.setText("设备型号：\t" + s.getDevice_model());
        }
        if (s.getDevice_number() == null) {
            holder.deviceNumber.setVisibility(View.GONE);
        } else {
            holder.deviceNumber.setVisibility(View.VISIBLE);
            holder.deviceNumber.setText("设备公共码：\t" + s.getDevice_number());
        }
        if (s.getCreate_time() == null) {
            holder.createTime.setVisibility(View.GONE);
        } else {
            holder.createTime.setVisibility(View.VISIBLE);
            // The raw create_time becomes display text through Utils.formatDateTime before the
            // label is put in front of it.
            holder.createTime.setText("创建时间\t" + Utils.formatDateTime(s.getCreate_time()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's TextViews so each bind sets text without repeating findViewById lookups.
     */
    class HomeHolder extends RecyclerView.ViewHolder {
        TextView count, countAll, createTime, deviceType, deviceModel, deviceNumber, serialNumber;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.count);
            countAll = itemView.findViewById(R.id.count_all);
            createTime = itemView.findViewById(R.id.create_time);
            deviceType = itemView.findViewById(R.id.device_type);
            deviceModel = itemView.findViewById(R.id.device_model);
            deviceNumber = itemView.findViewById(R.id.device_number);
            serialNumber = itemView.findViewById(R.id.serial_number);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type. RecyclerView reuses a holder
        // only for the same view type, so holders are not shared between positions.
        // onCreateViewHolder ignores viewType, so every type gets the same layout.
        return position;
    }
}
