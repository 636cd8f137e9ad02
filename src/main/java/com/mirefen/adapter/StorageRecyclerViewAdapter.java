/*
 * Lists storage items and opens a detail screen on tap. Each item_storage row shows the serial
 * number, device type, model, public code and remaining count from a Storage, and hides any field
 * that is null. Tapping a row starts StorageDetailActivity with the item's storage_id as the "id"
 * extra, which needs the context given to setContext. update swaps the list reference and rebinds
 * every row.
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

import com.mirefen.bean.Storage;
import com.mirefen.oa.R;
import com.mirefen.oa.StorageDetailActivity;

import java.util.List;

public class StorageRecyclerViewAdapter extends RecyclerView.Adapter<StorageRecyclerViewAdapter.HomeHolder> {

    /**
     * Used only to start the detail activity on click, so setContext must be called with a
     * non-null context before any row is tapped.
     */
    private Context context;
    private List<Storage> list;

    public void setContext(Context context) {
        this.context = context;
    }

    public StorageRecyclerViewAdapter(List<Storage> list) {
        this.list = list;
    }

    public void update(List<Storage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage, parent, false);
        return new HomeHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, @SuppressLint("RecyclerView") int position) {
        // Labels here are joined straight to their values, with no tab between them.
        Storage s = list.get(position);
        if (s.getSerial_number() == null) {
            holder.serialNumber.setVisibility(View.GONE);
        } else {
            holder.serialNumber.setVisibility(View.VISIBLE);
            holder.serialNumber.setText("编号：" + s.getSerial_number());
        }
        if (s.getDevice_type() == null) {
            holder.deviceType.setVisibility(View.GONE);
        } else {
            holder.deviceType.setVisibility(View.VISIBLE);
            // Same code mapping as the stock-relation list: "1" shows GPS, "2" shows BeiDou, and
            // anything else shows the unknown-type label. Null is handled before the switch, which
            // would throw on a null String.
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
            holder.deviceModel.setText("设备型号：" + s.getDevice_model());
        }
        if (s.getDevice_number() == null) {
            holder.deviceNumber.setVisibility(View.GONE);
        } else {
            holder.deviceNumber.setVisibility(View.VISIBLE);
            holder.deviceNumber.setText("设备公共码：" + s.getDevice_number());
        }
        if (s.getCount()== null) {
            holder.count.setVisibility(View.GONE);
        } else {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("库存剩余数量：" + s.getCount());
        }
        // A new listener is attached on every bind and replaces the one the reused holder had
        // before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On click, this reads whichever list the adapter holds at that moment, using the
                // position captured at bind time. After update, position 2 refers to the third
                // item of the new list.
                context.startActivity(new Intent(context, StorageDetailActivity.class).putExtra("id", list.get(position).getStorage_id()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class HomeHolder extends RecyclerView.ViewHolder {
        TextView serialNumber, deviceModel, deviceType, deviceNumber, count;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            serialNumber = itemView.findViewById(R.id.serial_number);
            deviceModel = itemView.findViewById(R.id.device_model);
            deviceType = itemView.findViewById(R.id.device_type);
            deviceNumber = itemView.findViewById(R.id.device_number);
            count = itemView.findViewById(R.id.count);
        }
    }

    public void setStringArray(String[] stringArray) {
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets a distinct view type, so RecyclerView reuses a holder only for the
        // same position. The layout does not depend on the type.
        return position;
    }
}
