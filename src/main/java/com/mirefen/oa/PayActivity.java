/*
 * Shows a paged list of payments in one of three tabs, with pull-to-refresh and load-more. Tab
 * clicks, refresh, load-more, the first setup and onRestart all go through getdata, which posts a
 * pay_list request for page pn of the current type. The fields pn, pa, ps and type are shared by
 * these paths. Callers set pn and type first, and onSuccess sets pa, which decides whether a later
 * page is requested at all. Accepted replies are appended to list, or replace it for page 1, and
 * are then handed to the adapter.
 */
package com.mirefen.oa;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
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
import com.mirefen.adapter.PayRecyclerViewAdapter;
import com.mirefen.bean.Payy;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseAppCompatActivity {
    private MyOkHttp myOkHttp;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private PayRecyclerViewAdapter mAdapter;
    /**
     * pn is the page asked for next and type is the selected tab. ps is sent with each request and
     * is the per-page step in getdata's guard. pa is overwritten from each accepted reply. Before
     * any reply arrives, pa 11 with ps 10 lets page 2 through the guard, since 11 - 10 = 1 > 0.
     */
    private int ps = 10, pn = 1, pa = 11, type = 0;
    /**
     * onSuccess clears this list for page 1 and appends each page to it, then passes it to the
     * adapter.
     */
    private List<Payy> list = new ArrayList<>();

    private TextView type0, type1, type2;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("支付");
        String[] s = getIntent().getStringArrayExtra("s");
        // Two entries hide the subtitle, and three entries with "2" at index 1 or 2 set its text.
        // Any other shape leaves the subtitle as the base class set it.
        if (s.length == 2) {
            getSubTitle().setVisibility(View.GONE);
        } else if (s.length == 3 && ("2".equals(s[1]) || "2".equals(s[2]))) {
            getSubTitle().setText("添加");
        }
        initView();
    }

    private void initView() {
        type0 = findViewById(R.id.type0);
        type1 = findViewById(R.id.type1);
        type2 = findViewById(R.id.type2);
        // Each tab resets the paging fields to their starting values, highlights itself, greys the
        // other two and reloads page 1. The type field must change before getdata runs, so that
        // replies for the old tab fail the type check in onSuccess.
        type0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ps = 10;
                pn = 1;
                pa = 11;
                type = 0;
                type0.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.openbule));
                type1.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.content));
                type2.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.content));
                getdata(pn, type, null);
            }
        });
        type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ps = 10;
                pn = 1;
                pa = 11;
                type = 1;
                type0.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.content));
                type1.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.openbule));
                type2.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.content));
                getdata(pn, type, null);
            }
        });
        type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ps = 10;
                pn = 1;
                pa = 11;
                type = 2;
                type0.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.content));
                type1.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.content));
                type2.setTextColor(ContextCompat.getColor(PayActivity.this, R.color.openbule));
                getdata(pn, type, null);
            }
        });

        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // These lookups and myOkHttp must be set before setRecyclerView runs, because it calls
        // getdata, which uses smartRefreshLayout for page 1 and myOkHttp for the request.
        smartRefreshLayout = findViewById(R.id.pay_refreshLayout);
        recyclerView = findViewById(R.id.pay_recyclerView);
        myOkHttp = new MyOkHttp();
        setSmartRefreshLayout();
        setRecyclerView();

    }

    private void setSmartRefreshLayout() {
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads page 1, and onSuccess clears the list for it.
                pn = 1;
                getdata(pn, type, refreshlayout);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // pn is advanced before the request and rolled back on failure, not on the
                // no-more-data branch, so the next load-more asks for a failed page again.
                pn++;
                getdata(pn, type, refreshlayout);
            }
        });
    }

    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // 使用 LinearLayoutManager。
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter receives list here; later changes reach it through mAdapter.update with the
        // same list object.
        mAdapter = new PayRecyclerViewAdapter(list);
        mAdapter.setContext(this);
        // Item动画，添加、移除时的动画。
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置适配器
        recyclerView.setAdapter(mAdapter);
        getdata(pn, type, null);

    }

    /**
     * Requests page 1, and a later page when unread items remain. The guard checks whether the
     * count left after the previous pages is positive. With pa 23 and ps 10, page 3 sends because
     * 23 - 20 = 3, and page 4 is skipped because 23 - 30 < 0, setting no-more-data until page 1.
     */
    private void getdata(int pn, int type, RefreshLayout refreshlayout) {
        // 还有未加载的数据时才请求
        if (pn == 1 || pa - (pn - 1) * ps > 0) {
            // Page 1 re-enables load-more, which an earlier tab or an exhausted run of pages may
            // have turned off.
            if (pn == 1) smartRefreshLayout.setNoMoreData(false);
            Map<String, Object> parame = new HashMap<>(10);
            parame.put("pn", String.valueOf(pn));
            parame.put("ps", String.valueOf(ps));
            parame.put("type", String.valueOf(type));

            // The URL comes from the serverUrl property, and MyOkHttp.getParameter builds the JSON
            // body from the pay_list action name and the parameters.
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "pay_list", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.e("response", "" + response);

                            try {
                                judgeState(PayActivity.this, response);
                                // pn and type here are getdata's parameters, captured when the
                                // request was made, while PayActivity.this.pn and .type are the
                                // live fields. Example: while on page 3 a refresh sets the field
                                // pn to 1, so the late page-3 reply has 1 >= 3 false and is
                                // ignored.
                                String code = response.getJSONObject("status").getString("code");
                                // A reply for another tab, or for a later page than the current
                                // one (a load-more overtaken by a refresh), is dropped.
                                if ("0".equals(code) && type == PayActivity.this.type && PayActivity.this.pn >= pn) {
                                    if (pn == 1) {
                                        list.clear();
                                        mAdapter.update(list);
                                    }
                                    // The pa from this reply drives the next guard check in
                                    // getdata.
                                    pa = response.getJSONObject("pay_list").getJSONObject("page").getInt("pa");
                                    String listStr = response.getJSONObject("pay_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the element type
                                    // Payy, so Gson builds Payy objects rather than generic maps.
                                    List<Payy> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Payy>>() {
                                    }.getType());
                                    list.addAll(listObject);
                                    mAdapter.update(list);

                                }
                            } catch (JSONException e1) {
                                // A missing key lands here, and the reply is then only logged. For
                                // page 1 the list may already have been cleared by this point.
                                Log.e("JSONException", e1.getMessage());
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // Only a failed later page that is still current is rolled back. If
                            // page 3 fails while pn is 3, pn becomes 2 and the next load-more asks
                            // for 3 again. A failed page 1 is left as it is.
                            if (pn > 1 && PayActivity.this.pn == pn) PayActivity.this.pn = pn - 1;
                            // Only this exact failure text produces a toast; other failures are
                            // silent.
                            if ("fail status=500".equals(errorMsg)) showToast("数据错误！");

                        }
                    });
        } else smartRefreshLayout.setNoMoreData(true);
        // This runs on both branches right after the request is handed to enqueue, without waiting
        // for onSuccess or onFailure. The same layout object is passed for refresh and for
        // load-more, so both are finished.
        if (refreshlayout != null) {
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen reloads from page 1.
        pn = 1;
        getdata(pn, type, null);
    }
}
