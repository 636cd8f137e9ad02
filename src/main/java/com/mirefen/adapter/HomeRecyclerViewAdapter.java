/*
 * Lists Backlog entries on the home screen in item_home rows. Each row shows the module type name,
 * serial number, an optional price and a formatted creation time. The module field is a numeric
 * string used twice: parsed for the YTModuleType name lookup during bind, and compared as text on
 * tap to choose a details screen. The context is given in the constructor and is used to start
 * those screens. getItemViewType returns the position, so each position has its own view type.
 */
package com.mirefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirefen.bean.Backlog;
import com.mirefen.bean.YTModuleType;
import com.mirefen.oa.InstallDetailsActivity;
import com.mirefen.oa.PayDetailActivity;
import com.mirefen.oa.ProcurementDetailsActivity;
import com.mirefen.oa.R;
import com.mirefen.ui.Utils;

import java.util.List;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.HomeHolder> {

    private List<Backlog> list;
    private Context context;
    private YTModuleType moduleType;

    public HomeRecyclerViewAdapter(List<Backlog> list,Context mContext){
        this.list=list;
        this.context = mContext;
        moduleType = new YTModuleType();
    }

    public void update(List<Backlog> l){
        list = l;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home,viewGroup,false);
        return new HomeHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, int position) {
        HomeHolder h = holder;
        Backlog backlog = list.get(position);
        // parseInt throws NumberFormatException when the module string is not a number, so every
        // Backlog must carry a numeric module.
        h.typename.setText("类型: \t"+ moduleType.getNameById(Integer.parseInt(backlog.getModule())));
        h.code.setText("编号:\t "+ backlog.getSerial_number());
        // TextUtils.isEmpty hides the price for both null and "".
        if(!TextUtils.isEmpty(backlog.getPrice())){
            // A price of "12.5" shows as the label, a tab, "12.5" and the currency suffix. The
            // price is shown as the text it arrives in, not reformatted.
            h.money.setText("价格: \t"+ backlog.getPrice() + "元");
            h.money.setVisibility(View.VISIBLE);
        }
        else{
            h.money.setVisibility(View.GONE);
        }
        // Unlike the optional price, the creation time has no null check and is always passed to
        // Utils.formatDateTime.
        h.datetime.setText("创建时间: \t" + Utils.formatDateTime(backlog.getCreate_time()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only modules "1", "4" and "8" have details screens, and each receives the
                // backlog's module_id under "id". Any other module ignores the tap. The listener
                // captures the bound Backlog itself, not the position.
                switch (backlog.getModule()){
                    case "1":
                        context.startActivity(new Intent(context, InstallDetailsActivity.class)
                                .putExtra("id",backlog.getModule_id()));
                        break;
                    case "4":
                        context.startActivity(new Intent(context, ProcurementDetailsActivity.class)
                                .putExtra("id",backlog.getModule_id()));
                        break;
                    case "8":
                        context.startActivity(new Intent(context, PayDetailActivity.class)
                                .putExtra("id",backlog.getModule_id()));
                        break;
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
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder{

        TextView typename,code,money,datetime;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            typename = itemView.findViewById(R.id.typename);
            code = itemView.findViewById(R.id.code);
            money = itemView.findViewById(R.id.money);
            datetime = itemView.findViewById(R.id.datetime);
        }
    }
}
