/*
 * Lists devices ten at a time with pull-to-refresh and load-more, and opens AddEquipmentActivity
 * from a typed or QR-scanned serial number. The "s" array from the intent decides, in onCreate and
 * initView, whether the scan subtitle and the search bar appear. Refresh, load-more, the first
 * load in setRecyclerView and onRestart all go through getData. getData shares the page counter
 * pn, the server's pa value and the list with its reply callbacks. pn is moved before each request
 * and read again when the reply arrives, which lets stale replies be told apart.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mirefen.adapter.EquipmentRecyclerViewAdapter;
import com.mirefen.bean.Equipment;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.utils.Constant;

import io.github.xudaojie.qrcodelib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentActivity extends BaseAppCompatActivity {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private EquipmentRecyclerViewAdapter mAdapter;
    private MyOkHttp myOkHttp;
    /**
     * Page last requested: refresh sets it to 1, load-more adds 1, and a failed load-more steps it
     * back.
     */
    private int pn = 1;
    /**
     * Taken from the page object of the last device_list reply and compared with pn in getData;
     * page 1 passes the check whatever this holds.
     */
    private int pa = 11;
    private List<Equipment> list = new ArrayList<>();
    private EditText searchDevice;
    private Button searchButton;
    private RelativeLayout rlSearch;
    /**
     * A length of 2 hides the subtitle. A length of 3 with "2" at index 1 or 2 turns on the scan
     * subtitle and the search bar. Other lengths leave the subtitle untouched here.
     */
    private String[] s;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equipment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("设备");
        s = getIntent().getStringArrayExtra("s");
        if (s.length==2) {
            getSubTitle().setVisibility(View.GONE);
        }else if (s.length==3) {
            if ("2".equals(s[1]) || "2".equals(s[2])) {
                getSubTitle().setText("扫一扫");
            }
        }
        initView();
    }

    private void initView() {
        smartRefreshLayout = findViewById(R.id.equipment_refreshLayout);
        recyclerView = findViewById(R.id.equipment_recyclerView);
        rlSearch = findViewById(R.id.rl_search_device);
        searchButton = findViewById(R.id.search_button);
        searchDevice = findViewById(R.id.search_device);
        myOkHttp = new MyOkHttp();

        // The listener is set whatever s holds; a subtitle set to GONE cannot be tapped.
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(EquipmentActivity.this, CaptureActivity.class);
                // The request code must match the check in onActivityResult.
                startActivityForResult(i, Constant.REQUEST_QR_CODE);
            }
        });

        if (s.length==3) {
            if ("2".equals(s[1]) || "2".equals(s[2])) {
                rlSearch.setVisibility(View.VISIBLE);
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TextUtils.isEmpty is false for whitespace-only text, so input such as "
                        // " passes and is sent as an empty sn after the trim.
                        if (TextUtils.isEmpty(searchDevice.getText())) {
                            showToast("请输入出库的设备！");
                        }else{
                            Intent intent = new Intent(EquipmentActivity.this, AddEquipmentActivity.class);
                            intent.putExtra("sn",searchDevice.getText().toString().trim());
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        setSmartRefreshLayout();
        setRecyclerView();
    }

    private void setSmartRefreshLayout() {
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Resetting pn first makes the page guard pass, and it lets the page-1 reply clear
                // the list.
                pn = 1;
                getData(EquipmentActivity.this.pn, refreshlayout);
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // pn is advanced before the request so that onFailure can tell whether it still
                // points at the failed page.
                pn = pn+1;
                getData(pn, refreshlayout);
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(EquipmentActivity.this, LinearLayoutManager.VERTICAL,false));
        mAdapter = new EquipmentRecyclerViewAdapter(list);
        mAdapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // First load; there is no refresh layout to finish yet.
        getData(pn, null);
    }

    private void getData(final int pnN, final RefreshLayout refreshlayout) {
        // A request goes out for page 1, or while pa exceeds ten items for each page before pn.
        // With pa 25, page 3 is fetched (25 - 20 = 5), but page 4 is not (25 - 30 < 0) and the
        // footer switches to no-more-data. The check reads the field pn, so callers pass pn as
        // pnN.
        if (pn == 1 || pa - (pn - 1) * 10> 0) {
            // Clears an earlier no-more-data state so that load-more works again after a refresh.
            if (pn == 1) smartRefreshLayout.setNoMoreData(false);
            Map<String, Object> parame = new HashMap<>(10);
            parame.put("pn", String.valueOf(pnN));
            // Page size 10, matching the factor 10 in the guard above.
            parame.put("ps", String.valueOf(10));

            myOkHttp.post().url(MyOkHttp.getProperties(EquipmentActivity.this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(EquipmentActivity.this, "device_list", parame))
                    .tag(EquipmentActivity.this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.e("device_list",""+response);
                            try {
                                judgeState(EquipmentActivity.this,response);
                                // A reply for a later page than the current one (a load-more
                                // overtaken by a refresh) is dropped.
                                if ("0".equals(response.getJSONObject("status").getString("code")) && pn >= pnN) {
                                    // A first-page reply clears the list before adding its
                                    // items.
                                    if (pnN == 1) {
                                        list.clear();
                                        mAdapter.update(list);
                                    }
                                    // Stored before the list is parsed, so the next load-more
                                    // guard uses the latest figure.
                                    pa = response.getJSONObject("device_list").getJSONObject("page").getInt("pa");
                                    String listStr = response.getJSONObject("device_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    // The list arrives as a JSON string. Gson parses it into
                                    // Equipment objects, which are appended after any earlier
                                    // pages.
                                    List<Equipment> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Equipment>>() {}.getType());
                                    list.addAll(listObject);
                                    mAdapter.update(list);
                                }
                            } catch (JSONException e) {
                                // A missing key leaves the list as it was, except that a page-1
                                // reply has already cleared it by this point.
                                showToast("数据错误："+e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // Steps pn back only if no newer refresh or load-more has moved it. A
                            // failed page 3 leaves pn at 2, so the next load-more asks for page 3
                            // again.
                            if (pnN > 1 && pn == pnN) pn = pnN - 1;
                            if ("fail status=500".equals(errorMsg)) {
                                showToast("数据错误！");
                            }
                        }
                    });

        }else{
            smartRefreshLayout.setNoMoreData(true);
        }
        // Runs as soon as the request is queued or refused, not when the reply arrives, so the
        // spinner stops before the list changes.
        if (refreshlayout != null) {
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code or missing data opens nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_QR_CODE && data != null) {
            // The scanned text is passed as sn as it is, without the trim applied to typed input.
            String result = data.getStringExtra("result");
            Intent intent = new Intent(this, AddEquipmentActivity.class);
            intent.putExtra("sn",result);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from page 1 when the user returns.
        pn = 1;
        getData(pn, null);
    }
}
