/*
 * Lists payment records, showing serial number, price in yuan, status name and payment type for
 * each. Any field that is null is hidden. The type code is turned into a Chinese label. Clicking a
 * row opens PayDetailActivity with the pay id as "id". setContext must be called before any row is
 * clicked, because the click starts the activity from that context.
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

import com.mirefen.bean.Payy;
import com.mirefen.oa.PayDetailActivity;
import com.mirefen.oa.R;

import java.util.List;

public class PayRecyclerViewAdapter extends RecyclerView.Adapter<PayRecyclerViewAdapter.HomeHolder>{
    /**
     * Records are shown in list order. update keeps the given list itself rather than a copy.
     */
    private List<Payy> list;
    private Context context;
    public void setContext(Context mContext) {
        context = mContext;

    }

    public PayRecyclerViewAdapter(List<Payy> list) {
        this.list = list;
    }

    public void update(List<Payy> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public PayRecyclerViewAdapter.HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_pay, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(itemView);
        return homeHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder viewHolder,
                                 @SuppressLint("RecyclerView") final int i) {
        Payy s = list.get(i);
        // A null field hides its view; a value shows it again, as the holder may have hidden it
        // before.
        if (s.getSerial_number() == null) {
            viewHolder.serialNumber.setVisibility(View.GONE);
        }else {
            viewHolder.serialNumber.setVisibility(View.VISIBLE);
            viewHolder.serialNumber.setText("编号："+s.getSerial_number());
        }
        if (s.getPrice() == null) {
            viewHolder.price.setVisibility(View.GONE);
        }else {
            viewHolder.price.setVisibility(View.VISIBLE);

            // For a price of 12.5, the text reads 价格：12.5元.
            viewHolder.price.setText("价格："+s.getPrice()+"元");
        }
        if (s.getStatus_name() == null) {
            viewHolder.statusName.setVisibility(View.GONE);
        }else {
            viewHolder.statusName.setVisibility(View.VISIBLE);

            viewHolder.statusName.setText("状态："+s.getStatus_name());
        }
        if (s.getType() == null) {
            viewHolder.type.setVisibility(View.GONE);
        }else {
            viewHolder.type.setVisibility(View.VISIBLE);
            //类型:0-现金支付,1-微信扫码支付,其他-其他支付方式
            switch (s.getType()){
                case "0":viewHolder.type.setText("类型：现金支付");
                break;
                case "1":viewHolder.type.setText("类型：微信扫码支付");
                break;
                default:viewHolder.type.setText("类型：其他支付方式");
            }
        }



        //注册点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pay id is read from the current list at click time, not captured at bind.
                context.startActivity(new Intent(context, PayDetailActivity.class).
                        putExtra("id",list.get(i).getPay_id()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A separate view type per position means holders are reused only for the same position.
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder{

        TextView serialNumber,price,statusName,type;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            serialNumber = itemView.findViewById(R.id.serial_number);
            price = itemView.findViewById(R.id.price);
            statusName = itemView.findViewById(R.id.status_name);
            type = itemView.findViewById(R.id.type);
        }
    }

}
