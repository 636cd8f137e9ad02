/*
 * Shows the server's role list in a pull-to-refresh vertical list. onCreate sets the title and
 * sets the toolbar subtitle from the intent's "s" string array. initView then wires the refresh
 * layout so a pull calls getdata, and binds the adapter before the first request. getdata posts a
 * "role_list" request. When the status code is "0", it refills the shared list with the roles
 * parsed by Gson and hands the list to the adapter. onResume clears the list and requests it
 * again, so the data is reloaded each time the screen returns.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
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
import com.mirefen.adapter.RoleRecyclerViewAdapter;
import com.mirefen.bean.Role;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerView;
    private RoleRecyclerViewAdapter mAdapter;
    /**
     * One list instance, shared by the adapter and getdata; getdata empties and refills it in
     * place, so the reference given to the adapter stays the one being updated.
     */
    private List<Role> list = new ArrayList<>();
    private MyOkHttp myOkHttp;

    private SmartRefreshLayout smartRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_role;
    }

    /**
     * 界面初始化
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("角色");

        // A two-element array hides the subtitle. A three-element array labels it "添加" when
        // element 1 or 2 is exactly "2", e.g. {"a","1","2"}. Any other length leaves the subtitle
        // unchanged.
        String[] args = getIntent().getStringArrayExtra("s");
        if (args.length == 2) {
            getSubTitle().setVisibility(View.GONE);
        } else if (args.length == 3) {
            if ("2".equals(args[1]) || "2".equals(args[2])) {
                getSubTitle().setText("添加");
            }
        }

        initView();
    }

    private void initView() {

        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        smartRefreshLayout = findViewById(R.id.role_refreshLayout);
        recyclerView = findViewById(R.id.role_recyclerView);
        myOkHttp = new MyOkHttp();

        setSmartRefreshLayout();
        setRecyclerView();
    }

    /**
     * 设置下拉刷新控件
     */
    private void setSmartRefreshLayout() {

        //经典刷新头
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        // The footer is marked as having no more data, and the load-more listener below only ends
        // the load, so the roles are fetched as one whole page.
        smartRefreshLayout.setNoMoreData(true);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getdata(refreshlayout);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore();
            }
        });

    }

    /**
     * 加载RecyclerView
     */
    @SuppressLint("WrongConstant")
    private void setRecyclerView() {
        // 设置当前布局为LinearLayout，并包含list数据
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new RoleRecyclerViewAdapter(list);
        mAdapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The first load passes null because there is no refresh gesture to finish.
        getdata(null);
    }

    /**
     * 网络请求
     */
    private void getdata(final RefreshLayout refreshlayout) {
        Map<String, Object> parame = new HashMap<>(10);
        // The endpoint comes from the "serverUrl" property, and getParameter builds the JSON body
        // for the "role_list" action from the empty map.
        myOkHttp.post().url(myOkHttp.getProperties(this).getProperty("serverUrl")).jsonParams(myOkHttp.getParameter(this, "role_list", parame)).tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(RoleActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // Clearing before addAll makes a reload replace the rows instead
                                // of appending duplicates. A non-"0" code skips this block and
                                // keeps the previous rows.
                                list.clear();

                                // The role array sits at role_list.data.list and is read as a
                                // string; the TypeToken supplies the ArrayList<Role> type that
                                // generics erase at runtime.
                                String listStr = response.getJSONObject("role_list").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                List<Role> listObject = gson.fromJson(listStr,new TypeToken<ArrayList<Role>>() {
                                }.getType());
                                list.addAll(listObject);
                                mAdapter.update(list);
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // Only the exact error text "fail status=500" shows a toast; other
                        // failures are silent.
                        if ("fail status=500".equals(errorMsg)){
                            showToast("数据错误！");
                        }
                    }

                });
        // The indicators are finished as soon as the request is queued, not when the response
        // arrives. Calls with null, from the first load and from onResume, skip this.
        if (refreshlayout != null) {
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
        }
    }

    /**
     * 返回界面时重新加载数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so the first display sends this request in addition
        // to the one from setRecyclerView.
        list.clear();
        getdata(null);
    }
}
