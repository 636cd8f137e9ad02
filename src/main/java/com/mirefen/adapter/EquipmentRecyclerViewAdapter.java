/*
 * Binds a list of Equipment records to rows of the item_equipment layout and opens
 * EquipmentDetailsActivity when a row is tapped. The caller supplies the list through the
 * constructor or update. setContext must be called before any row is tapped, because the click
 * handler starts the activity through that field. onCreateViewHolder inflates a row, HomeHolder
 * looks up its four text views once, and onBindViewHolder fills or hides them for each record.
 * getItemViewType returns the position, so every position is its own view type and a holder is
 * only rebound to the same position.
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

import com.mirefen.bean.Equipment;
import com.mirefen.oa.EquipmentDetailsActivity;
import com.mirefen.oa.R;

import java.util.List;

public class EquipmentRecyclerViewAdapter extends RecyclerView.Adapter<EquipmentRecyclerViewAdapter.HomeHolder> {

    /**
     * Read only by the row click handler; it stays null until setContext is called.
     */
    private Context context;
    private List<Equipment> list;

    public void setContext(Context mContext) {
        this.context = mContext;
    }

    public EquipmentRecyclerViewAdapter(List<Equipment> list){
        this.list = list;
    }

    /**
     * Replaces the whole list and redraws every row. The adapter keeps the caller's list rather
     * than a copy, so later changes to that list show only after another notify call.
     */
    public void update(List<Equipment> l){
        list = l;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_equipment,viewGroup,false);
        return new HomeHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, @SuppressLint("RecyclerView") int position) {
        HomeHolder h = holder;
        Equipment equipment = list.get(position);
        // A null field hides its view; a value shows it again, as the holder may have hidden it
        // before.
        if(equipment.getSn() == null) {
            h.sn.setVisibility(View.GONE);
        } else {
            h.sn.setVisibility(View.VISIBLE);
            h.sn.setText("设备二维码编号：" + equipment.getSn());
        }
        if(equipment.getDevice_type() == null) {
            h.deviceType.setVisibility(View.GONE);
        } else {
            h.deviceType.setVisibility(View.VISIBLE);
            // Device types "1" and "2" each pick a fixed label. Any other non-null string, such as
            // "3" or "", falls through to the unknown-type label.
            switch (equipment.getDevice_type()){
                case "1":
                    h.deviceType.setText("设备类型：GPS");
                    break;
                case "2":
                    h.deviceType.setText("设备类型：北斗");
                    break;
                default:
                    h.deviceType.setText("设备类型：未知类型");
                    break;
            }
        }
        if(equipment.getDevice_model() == null) {
            h.deviceModel.setVisibility(View.GONE);
        } else {
            h.deviceModel.setVisibility(View.VISIBLE);
            h.deviceModel.setText("设备型号：" + equipment.getDevice_model());
        }
        if(equipment.getDevice_number() == null) {
            h.deviceId.setVisibility(View.GONE);
        }else{
            h.deviceId.setVisibility(View.VISIBLE);
            h.deviceId.setText("设备ID号：" + equipment.getDevice_number());
        }



        // The listener calls list.get(position) at tap time, so it reads whichever list the
        // adapter holds at that moment, and sends that record's device id under the extra key
        // "id".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, EquipmentDetailsActivity.class)
                        .putExtra("id",list.get(position).getDevice_id()));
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

        TextView sn,deviceModel,deviceType,deviceId;

        /**
         * The views are found once per holder, so rebinding never searches the layout again.
         */
        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            sn = itemView.findViewById(R.id.sn);
            deviceModel = itemView.findViewById(R.id.device_model);
            deviceType = itemView.findViewById(R.id.device_type);
            deviceId = itemView.findViewById(R.id.device_id);
        }
    }
}
