/*
 * Binds Factory records to item_factory rows and opens FactoryDetailsActivity when a row is
 * tapped. Each row shows the name, serial number, phone, address and a formatted creation time.
 * The list arrives through the constructor or update, and setContext must run before any tap
 * because only the click handler uses the context. HomeHolder finds its five text views once, and
 * onBindViewHolder labels and shows each non-null field or hides its view. getItemViewType returns
 * the position, so each position gets its own view type and holders are not shared between
 * positions.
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

import com.mirefen.bean.Factory;
import com.mirefen.oa.FactoryDetailsActivity;
import com.mirefen.oa.R;
import com.mirefen.ui.Utils;

import java.util.List;

public class FactoryRecyclerViewAdapter extends RecyclerView.Adapter<FactoryRecyclerViewAdapter.HomeHolder> {

    private Context context;
    /**
     * The adapter holds the caller's list itself, not a copy; update swaps it and redraws all
     * rows.
     */
    private List<Factory> list;

    public void setContext(Context context) {
        this.context = context;
    }

    public FactoryRecyclerViewAdapter(List<Factory> list){
        this.list = list;
    }

    public void update(List<Factory> l){
        list = l;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_factory,viewGroup,false);
        return new HomeHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, @SuppressLint("RecyclerView") int position) {
        HomeHolder h = holder;
        Factory factory = list.get(position);
        // A null field hides its view; a value shows it again, as the holder may have hidden it
        // before.
        if(factory.getName() == null){
            h.name.setVisibility(View.GONE);
        }
        else{
            h.name.setVisibility(View.VISIBLE);
            h.name.setText(factory.getName());
        }

        if(factory.getSerial_number() == null){
            h.serialNumber.setVisibility(View.GONE);
        }
        else{
            h.serialNumber.setVisibility(View.VISIBLE);
            // Each label is followed by a tab before its value, while the name is shown alone
            // without a label.
            h.serialNumber.setText("编号：\t" + factory.getSerial_number());
        }
        if(factory.getPhone() == null){
            h.phone.setVisibility(View.GONE);
        }
        else{
            h.phone.setVisibility(View.VISIBLE);
            h.phone.setText("联系电话：\t" + factory.getPhone());
        }
        if(factory.getAddress() == null){
            h.address.setVisibility(View.GONE);
        }
        else{
            h.address.setVisibility(View.VISIBLE);
            h.address.setText("联系地址：\t" + factory.getAddress());
        }
        if(factory.getCreate_time() == null){
            h.createTime.setVisibility(View.GONE);
        }
        else{
            h.createTime.setVisibility(View.VISIBLE);
            // The raw creation time is passed to Utils.formatDateTime, and only the formatted
            // result is displayed.
            h.createTime.setText(
                    "创建时间：\t" +
                            Utils.formatDateTime(
                                    factory.getCreate_time()));
        }



        // A tap sends the factory id under the extra "id". The record is looked up again in the
        // current list, using the position captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, FactoryDetailsActivity.class)
                    .putExtra("id",list.get(position).getFactory_id()));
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
         * One view per displayed field. Each view is hidden whenever its field is null.
         */
        TextView name,phone,address,createTime,serialNumber;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            address = itemView.findViewById(R.id.address);
            createTime = itemView.findViewById(R.id.create_time);
            serialNumber = itemView.findViewById(R.id.serial_number);
        }
    }
}
