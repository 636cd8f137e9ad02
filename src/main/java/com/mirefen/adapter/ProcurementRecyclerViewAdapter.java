/*
 * Lists purchase records, showing serial number, device type, quantity, unit price and total price
 * with Chinese labels. Each record's status name is fetched from the server by purchase id.
 * Binding fills those fields from the local Procurement and hides any that are null. getDetails
 * then posts a "purchase_info" request, and the reply writes into the status view only while that
 * view's tag still holds the same purchase id. Clicking a row opens ProcurementDetailsActivity
 * with the purchase id as "id". setContext must be called before binding, as the request, toasts
 * and click all use it.
 */
package com.mirefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mirefen.bean.Procurement;
import com.mirefen.bean.PurchaseInfo;
import com.mirefen.oa.ProcurementDetailsActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcurementRecyclerViewAdapter extends RecyclerView.Adapter<ProcurementRecyclerViewAdapter.HomeHolder>{

    private List<Procurement> list;
    private Context context;
    /**
     * One client is shared by every row's status request.
     */
    private MyOkHttp myOkHttp = new MyOkHttp();
    /**
     * The last status reply parsed for any row. Each successful reply overwrites it.
     */
    private PurchaseInfo purchaseInfo;
    public ProcurementRecyclerViewAdapter(List<Procurement> list) {
        this.list = list;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row.
     */
    public void update(List<Procurement> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ProcurementRecyclerViewAdapter.HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_procurement, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(itemView);
        return homeHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final HomeHolder viewHolder,
                                 @SuppressLint("RecyclerView") final int i) {
        Procurement s = list.get(i);
        // A null field hides its view; a value shows it again, as the holder may have hidden it
        // before.
        if (s.getSerial_number() == null) {
            viewHolder.serialNumber.setVisibility(View.GONE);
        }else {
            viewHolder.serialNumber.setVisibility(View.VISIBLE);
            viewHolder.serialNumber.setText("编码：\t"+ s.getSerial_number());
        }
        if (s.getDevice_type() == null) {
            viewHolder.deviceType.setVisibility(View.GONE);
        }else {
            viewHolder.deviceType.setVisibility(View.VISIBLE);
            //设备类型:1-GPS,2-北斗
            switch (s.getDevice_type()){
                case "1":
                    viewHolder.deviceType.setText("设备类型:\tGPS");
                    break;
                case "2":
                    viewHolder.deviceType.setText("设备类型:\t北斗");
                    break;
                default:viewHolder.deviceType.setText("设备类型:\t未知类型");
            }
        }
        if (s.getCount() == null) {
            viewHolder.count.setVisibility(View.GONE);
        }else {
            viewHolder.count.setVisibility(View.VISIBLE);

            // A count of 5 reads 数量：, tab, 5, tab, 台. The tabs space out the label, number and
            // unit.
            viewHolder.count.setText("数量：\t"+ s.getCount()+"\t台");
        }
        if (s.getPrice() == null) {
            viewHolder.price.setVisibility(View.GONE);
        }else {
            viewHolder.price.setVisibility(View.VISIBLE);

            viewHolder.price.setText("单价："+s.getPrice()+"\t元");
        }
        if (s.getAll_price() == null) {
            viewHolder.allPrice.setVisibility(View.GONE);
        }else {
            viewHolder.allPrice.setVisibility(View.VISIBLE);
            // The total price is shown as the record gives it. It is not computed here from count
            // and unit price.
            viewHolder.allPrice.setText("总价："+s.getAll_price()+"\t元");
        }
        // The request is sent again on every bind, and its reply writes into this holder if it
        // still shows that record.
        getDetails(list.get(i).getPurchase_id(),viewHolder);

        //注册点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The purchase id is read from the current list at click time, not captured at
                // bind.
                context.startActivity(new Intent(context, ProcurementDetailsActivity.class).
                        putExtra("id",list.get(i).getPurchase_id()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A unique type per position keeps each row in its own holder.
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder{

        TextView count,price,status,allPrice,deviceType,serialNumber;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.count);
            price = itemView.findViewById(R.id.price);
            status = itemView.findViewById(R.id.status);
            allPrice = itemView.findViewById(R.id.all_price);
            deviceType = itemView.findViewById(R.id.device_type);
            serialNumber = itemView.findViewById(R.id.serial_number);

        }
    }



    private void getDetails(final String purchase_id, final HomeHolder viewHolder) {
        // Only one key is put, so the initial capacity of 10 never needs to grow.
        Map<String,Object> parame = new HashMap<>(10);
        parame.put("purchase_id",purchase_id);
        // A reply shows only while the holder still shows this record.
        viewHolder.status.setTag(purchase_id);
        // Posts to the "serverUrl" property with parameters built by MyOkHttp.getParameter under
        // the name "purchase_info". The request is tagged with this adapter.
        myOkHttp.post()
                .url(MyOkHttp.getProperties(context).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(context,"purchase_info",parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        try {
                            // The status view changes only on code "0" with a matching tag. Any
                            // other code leaves the previous status text in place.
                            if ("0".equals(response.getJSONObject("status").getString("code"))
                                    && purchase_id.equals(viewHolder.status.getTag())) {
                                Gson gson = new Gson();

                                // The "data" field is read as a JSON string and parsed by Gson
                                // into PurchaseInfo.
                                purchaseInfo = gson.fromJson(response.getJSONObject("purchase_info").
                                        getString("data"),PurchaseInfo.class);
                                viewHolder.status.setText(purchaseInfo.getStatus_name());

                            }
                        } catch (JSONException e) {
                            // A missing key or a value of the wrong type lands here, and the
                            // status text stays unchanged.
                            Log.e("JSONException",e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // Only this exact error text means no data, and it is written only while
                        // the tag still matches.
                        if ("fail status=500".equals(errorMsg)) {
                            if (purchase_id.equals(viewHolder.status.getTag())) {
                                viewHolder.status.setText("无数据");
                            }
                        }else {
                            // Every other error is shown as a toast, whatever record the holder
                            // now shows.
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });




    }

}
