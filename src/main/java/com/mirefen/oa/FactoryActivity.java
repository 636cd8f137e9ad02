/*
 * Lists factories ten at a time with pull-to-refresh and load-more, and opens AddFactoryActivity
 * from the toolbar subtitle. The first load in setRecyclerView, refresh, load-more and onRestart
 * all go through getData. getData checks the page counter pn against the server's pa value and
 * posts a "factory_list" request. Its callback either replaces or extends the shared list,
 * depending on which page replied and whether pn has moved since.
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mirefen.adapter.FactoryRecyclerViewAdapter;
import com.mirefen.bean.Factory;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryActivity extends BaseAppCompatActivity {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private FactoryRecyclerViewAdapter mAdapter;
    private MyOkHttp myOkHttp;
    /**
     * Page last requested: refresh sets it to 1, load-more adds 1, and a failed load-more steps it
     * back.
     */
    private int pn = 1;
    /**
     * Taken from the page object of the last factory_list reply and compared with pn before each
     * request.
     */
    private int pa = 11;
    private List<Factory> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_factory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("厂家");
        // Read only here. A length of 2 hides the subtitle, and a length of 3 with "2" at index 1
        // or 2 labels it as the add action.
        String[] s = getIntent().getStringArrayExtra("s");
        if (s.length==2) {
            getSubTitle().setVisibility(View.GONE);
        }else if (s.length==3) {
            if ("2".equals(s[1]) || "2".equals(s[2])) {
                getSubTitle().setText("添加");
            }
        }
        initView();
    }

    private void initView() {
        // Set whatever s holds; a subtitle set to GONE cannot be tapped.
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FactoryActivity.this,AddFactoryActivity.class));
            }
        });

        smartRefreshLayout = findViewById(R.id.factory_refreshLayout);
        recyclerView = findViewById(R.id.factory_recyclerView);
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
                // Resetting pn first makes the guard in getData pass, and it lets the page-1 reply
                // clear the list.
                pn = 1;
                getData(FactoryActivity.this.pn, refreshlayout);
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Advanced before the request so that onFailure can tell whether pn still points
                // at the failed page.
                pn = pn+1;
                getData(pn, refreshlayout);
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(FactoryActivity.this, LinearLayoutManager.VERTICAL,false));
        mAdapter = new FactoryRecyclerViewAdapter(list);
        mAdapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // First load, with no refresh layout to finish.
        getData(pn, null);
    }

    private void getData(final int pnN, final RefreshLayout refreshlayout) {
        // With ten items per page, a page is fetched only while pa exceeds the items before it.
        // With pa 11, page 2 passes (11 - 10 = 1) and page 3 does not (11 - 20 < 0), which marks
        // no more data. The check reads the field pn, so callers pass pn as pnN.
        if (pn == 1 || pa - (pn - 1) * 10> 0) {
            // Clears an earlier no-more-data state so that load-more works again after a refresh.
            if (pn == 1) smartRefreshLayout.setNoMoreData(false);
            Map<String, Object> parame = new HashMap<>(10);
            parame.put("pn", String.valueOf(pnN));
            parame.put("ps", String.valueOf(10));

            myOkHttp.post().url(MyOkHttp.getProperties(FactoryActivity.this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(FactoryActivity.this, "factory_list", parame))
                    .tag(FactoryActivity.this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(FactoryActivity.this,response);
                                // A reply for a later page than the current one (a load-more
                                // overtaken by a refresh) is dropped.
                                if ("0".equals(response.getJSONObject("status").getString("code")) && pn >= pnN) {
                                    // The list is cleared only by a page-1 reply.
                                    if (pnN == 1) {
                                        list.clear();
                                        mAdapter.update(list);
                                    }
                                    // Stored before the list is parsed, so the next load-more
                                    // guard uses the latest figure.
                                    pa = response.getJSONObject("factory_list").getJSONObject("page").getInt("pa");
                                    String listStr = response.getJSONObject("factory_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    // The list arrives as a JSON string. Gson parses it into
                                    // Factory objects, which are appended after earlier pages.
                                    List<Factory> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Factory>>() {}.getType());
                                    list.addAll(listObject);
                                    mAdapter.update(list);
                                }
                            } catch (JSONException e) {
                                // Only logged, with no toast; a page-1 reply has already cleared
                                // the list by this point.
                                Log.e("JSONException",e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // Steps back only if pn still equals the failed page. A failed page 3
                            // leaves pn at 2, so the next load-more retries page 3.
                            if (pnN > 1 && pn == pnN) pn = pnN - 1;
                            if ("fail status=500".equals(errorMsg)) {
                                showToast("数据错误！");
                            }
                        }
                    });

        }else{
            smartRefreshLayout.setNoMoreData(true);
        }
        // Finishes the spinner right after queueing or refusing the request, before any reply
        // arrives.
        if (refreshlayout != null) {
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from page 1 on return, for example after adding a factory.
        pn = 1;
        // The literal 1 equals the pn just set, so the guard and the reply's page checks agree.
        getData(1,null);
    }
}
