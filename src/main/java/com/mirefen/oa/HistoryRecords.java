/*
 * Shows a read-only history list for one setup or purchase record, chosen by the setup_id or
 * purchase_id string extra of the launching Intent. onCreate sets the title and runs initView.
 * initView queues one request through getData, then builds the refresh layout and the
 * RecyclerView. The reply handler refills the shared list field and pushes it to the adapter made
 * by setRecyclerView, so that adapter must exist before a reply is handled. A tap on the subtitle
 * opens AddEquipmentActivity, and a pull-to-refresh does not reload anything.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mirefen.adapter.HistoryRecyclerViewAdapter;
import com.mirefen.bean.HistoryList;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecords extends BaseAppCompatActivity {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private HistoryRecyclerViewAdapter mAdapter;
    /**
     * Backing list shared with the adapter: setRecyclerView passes it to the adapter's
     * constructor, and the reply handler clears, refills and hands this same instance to update.
     */
    private List<HistoryList> list = new ArrayList<>();
    private MyOkHttp myOkHttp;

    @Override protected int getLayoutId() {
        return R.layout.history_records;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarTitle().setText("历史纪录");

        initView();
    }

    private void initView() {
        smartRefreshLayout = findViewById(R.id.history_records_refreshLayout);
        recyclerView = findViewById(R.id.history_records_recyclerView);
        myOkHttp = new MyOkHttp();

        // A tap on the subtitle opens AddEquipmentActivity without waiting for a result.
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                startActivity(new Intent(HistoryRecords.this, AddEquipmentActivity.class));
            }
        });

        // getData only queues the request; its reply uses mAdapter, which the two calls after it
        // set up.
        getData();
        setSmartRefreshLayout();
        setRecyclerView();
    }

    private void setSmartRefreshLayout() {
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout
                .setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        // Load-more is switched off here, since getData sends no page parameters and asks for a
        // single list.
        smartRefreshLayout.setNoMoreData(true);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override public void onRefresh(@NonNull RefreshLayout refreshlayout) {

                // A pull only closes the header and footer again; the rows stay as getData first
                // loaded them.
                refreshlayout.finishRefresh();
                refreshlayout.finishLoadMore();
            }
        });
    }

    @SuppressLint("WrongConstant") private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new HistoryRecyclerViewAdapter(list);
        mAdapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    private void getData() {
        Map<String, Object> parame = new HashMap<>(10);
        String postStr = "";
        // An absent or empty extra is skipped. When both extras are set, both ids are sent and
        // purchase_history becomes the method because its check runs second; with neither, postStr
        // stays empty and an empty map is sent.
        if (getIntent().getStringExtra("setup_id") != null && !"".equals(getIntent().getStringExtra("setup_id"))) {
            parame.put("setup_id", getIntent().getStringExtra("setup_id"));
            postStr = "setup_history";
        }
        if (getIntent().getStringExtra("purchase_id") != null && !"".equals(getIntent().getStringExtra("purchase_id"))) {
            parame.put("purchase_id", getIntent().getStringExtra("purchase_id"));
            postStr = "purchase_history";
        }

        // Copied into a final local so the anonymous handler knows which reply section to parse.
        final String finalPostStr = postStr;
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, postStr, parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("setup_history", response + "");
                        try {
                            judgeState(HistoryRecords.this, response);

                            // Only status code "0" replaces the list; any other code keeps the old
                            // rows, after judgeState has been handed the reply.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                list.clear();
                                String listStr;
                                // Any method other than setup_history, including the empty one,
                                // reads the purchase_history section.
                                if ("setup_history".equals(finalPostStr)) {
                                    listStr = response.getJSONObject("setup_history").getJSONObject("data").getString("list");
                                }else {
                                    listStr = response.getJSONObject("purchase_history").getJSONObject("data").getString("list");
                                }
                                Gson gson = new Gson();
                                // The list value is read as JSON text and parsed again by Gson;
                                // the TypeToken carries the element type so the items come back as
                                // HistoryList objects.
                                List<HistoryList> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<HistoryList>>(){}.getType());
                                list.addAll(listObject);

                                mAdapter.update(list);
                            }

                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Only this exact message shows a toast; any other failure passes without
                        // feedback.
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

}
