/*
 * Lists installation records. Each record shows its non-null fields with a Chinese label, and its
 * status name is fetched from the server by setup id. Binding first fills the text views from the
 * local Install. getDetails then posts a "setup_info" request, and the reply writes the status
 * name only if the status view's tag still holds the same id. Clicking a row opens
 * InstallDetailsActivity with the setup id as "id". setContext must be called before binding,
 * since the request, toasts and click all use it. setFilter and closeFilter swap in a filtered
 * list or the full list.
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
import com.mirefen.bean.Install;
import com.mirefen.bean.IntallDetails;
import com.mirefen.oa.InstallDetailsActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.ui.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallRecyclerViewAdapter extends RecyclerView.Adapter<InstallRecyclerViewAdapter.HomeHolder>{
    private List<Install> list;
    private Context context;
    /**
     * One client is shared by every row's status request.
     */
    private MyOkHttp myOkHttp = new MyOkHttp();
    /**
     * Holds the last details reply parsed for any row. Each successful reply overwrites it, and
     * only its status name is used.
     */
    private IntallDetails intallDetails;

    public InstallRecyclerViewAdapter(List<Install> list) {
        this.list = list;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row.
     */
    public void update(List<Install> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public InstallRecyclerViewAdapter.HomeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_install, viewGroup, false);
        HomeHolder homeHolder = new HomeHolder(itemView);
        return homeHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final HomeHolder viewHolder,
                                 @SuppressLint("RecyclerView") final int i) {
        Install s = list.get(i);
        // A null field hides its view; a value shows it again, as the holder may have hidden it
        // before.
        if (s.getSerial_number() == null) {
            viewHolder.serial_number.setVisibility(View.GONE);
        }else {
            viewHolder.serial_number.setVisibility(View.VISIBLE);
            viewHolder.serial_number.setText("编码：" + s.getSerial_number());
        }
        if (s.getCompany() == null) {
            viewHolder.company.setVisibility(View.GONE);
        }else {
            viewHolder.company.setVisibility(View.VISIBLE);

            viewHolder.company.setText("公司名：" + s.getCompany());
        }
        if (s.getCar_number() == null) {
            viewHolder.car_number.setVisibility(View.GONE);
        }else {
            viewHolder.car_number.setVisibility(View.VISIBLE);

            viewHolder.car_number.setText("车牌号：" + s.getCar_number());
        }
        if (s.getContact_name() == null) {
            viewHolder.contact_name.setVisibility(View.GONE);
        }else {
            viewHolder.contact_name.setVisibility(View.VISIBLE);

            viewHolder.contact_name.setText("联系人：" + s.getContact_name());
        }
        if (s.getPhone() == null) {
            viewHolder.phone.setVisibility(View.GONE);
        }else {
            viewHolder.phone.setVisibility(View.VISIBLE);

            viewHolder.phone.setText("联系电话：" + s.getPhone());
        }
        if (s.getCreate_time() == null) {
            viewHolder.create_time.setVisibility(View.GONE);
        }else {
            viewHolder.create_time.setVisibility(View.VISIBLE);

            viewHolder.create_time.setText("创建时间：" + Utils.formatDateTime(s.getCreate_time()));
        }

        // A new request goes out on every bind, including rebinds after notifyDataSetChanged, and
        // the reply writes into this holder if it still shows that record.
        getDetails(list.get(i).getSetup_id(),viewHolder);


        //注册点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads list.get(i) at click time. After update or a filter, the id comes from
                // whichever list is current at position i.
                context.startActivity(new Intent(context, InstallDetailsActivity.class).
                        putExtra("id",list.get(i).getSetup_id()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A unique view type per position stops holders from being recycled into other rows.
        return position;
    }

    class HomeHolder extends RecyclerView.ViewHolder{

        TextView serial_number,company,car_number,contact_name,phone,create_time,status;

        HomeHolder(@NonNull View itemView) {
            super(itemView);
            serial_number = itemView.findViewById(R.id.serial_number);
            company = itemView.findViewById(R.id.company);
            car_number = itemView.findViewById(R.id.car_number);
            contact_name = itemView.findViewById(R.id.contact_name);
            phone = itemView.findViewById(R.id.phone);
            create_time = itemView.findViewById(R.id.create_time);
            status = itemView.findViewById(R.id.status);
        }
    }



    /**
     * Sends setup_id, wrapped by MyOkHttp.getParameter under the name "setup_info", to the URL in
     * the "serverUrl" property. The reply arrives later through the handler.
     */
    private void getDetails(final String setup_id, final HomeHolder viewHolder) {
        Map<String,Object> parame = new HashMap<>();
        parame.put("setup_id",setup_id);
        // A reply shows only while the holder still shows this record.
        viewHolder.status.setTag(setup_id);
        myOkHttp.post()
                .url(MyOkHttp.getProperties(context).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(context,"setup_info",parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // Both checks must pass, a status code of "0" and a matching tag. Any
                            // other code leaves the previous status text in place.
                            if ("0".equals(response.getJSONObject("status").getString("code"))
                                    && setup_id.equals(viewHolder.status.getTag())) {
                                Gson gson = new Gson();
                                // The "data" field is read as a JSON string and parsed by Gson
                                // into IntallDetails.
                                intallDetails = gson.fromJson(response.getJSONObject("setup_info").
                                        getString("data"),IntallDetails.class);
                                viewHolder.status.setText(intallDetails.getStatus_name());

                            }
                        } catch (JSONException e) {
                            // A missing key or a value of the wrong type ends up here and leaves
                            // the status text unchanged.
                            Log.e("JSONException",e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Only this exact error text shows 无数据, and only while the tag still
                        // matches. Any other error text is shown as a toast, whatever record the
                        // holder now shows.
                        if ("fail status=500".equals(error_msg)) {
                            if (setup_id.equals(viewHolder.status.getTag())) {
                                viewHolder.status.setText("无数据");
                            }
                        }else {
                            Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }




    public void setFilter(List<Install> lists){
        // Copies the filtered records into a new list, so later changes to the passed list itself
        // do not change the rows shown.
        list=new ArrayList<>();
        list.addAll(lists);
        notifyDataSetChanged();
    }
    public void closeFilter(List<Install> allList){
        // Shows the full list itself rather than a copy.
        this.list=allList;
        notifyDataSetChanged();//刷新数据显示
    }
}
