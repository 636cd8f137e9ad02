/*
 * Shows a paged user list in a pull-to-refresh RecyclerView, asking the server for ten rows per
 * user_list request. The page counter pn, the value pa and the list are shared by the first load,
 * refresh, load-more and onRestart. Refresh and restart set pn to 1, so the next good reply
 * replaces the list; load-more advances pn, so the reply is appended. The intent's "s" array
 * decides whether the toolbar subtitle is hidden or labelled "添加", and tapping it opens
 * AddUserActivity.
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
import com.mirefen.adapter.UserRecyclerViewAdapter;
import com.mirefen.bean.User;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseAppCompatActivity {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView; //列表

    private MyOkHttp myOkHttp;

    /**
     * The 1-based page last requested; getdata's check and both reply callbacks read this field,
     * not their own argument.
     */
    private int pn = 1;
    /**
     * Overwritten by page.pa from each accepted reply. Its starting value of 11 lets page 2 pass
     * getdata's check (11 − 10 = 1 > 0) before any reply has set it.
     */
    private int pa = 11;

    private UserRecyclerViewAdapter mAdapter;

    /**
     * The same list object is handed to the adapter; replies clear it or append to it, then pass
     * it to mAdapter.update.
     */
    private List<User> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("用户");
        String[] s = getIntent().getStringArrayExtra("s");
        // With two entries the subtitle is hidden. With three, it becomes "添加" only if s[1] or
        // s[2] is "2".
        if (s.length==2){
            getSubTitle().setVisibility(View.GONE);
        }else if (s.length==3){
            if ("2".equals(s[1])||"2".equals(s[2])){
                getSubTitle().setText("添加");
            }
        }
        initView();
    }
    private void initView() {
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserActivity.this,AddUserActivity.class));
            }
        });
        smartRefreshLayout = findViewById(R.id.user_refreshLayout);
        recyclerView = findViewById(R.id.user_recyclerView);
        myOkHttp = new MyOkHttp();
        setSmartRefreshLayout();
    }
    private void setSmartRefreshLayout(){
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Restarting at page 1 makes the reply clear the list, and it also re-enables
                // load-more in getdata.
                pn = 1;
                getdata(pn,refreshlayout);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // pn is advanced before the request and rolled back if the request fails.
                pn++;
                getdata(pn,refreshlayout);
            }
        });
        setRecyclerView();
    }

    @SuppressLint("WrongConstant")
    private void setRecyclerView(){

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The suppressed lint warning on this method covers the orientation constant passed here.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));

        mAdapter = new UserRecyclerViewAdapter(list);
        mAdapter.setContext(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The first load passes null because no refresh spinner is running yet.
        getdata(pn,null);
    }
    /**
     * pnN is the page being requested now, while pn may change before the reply arrives; the
     * callbacks compare the two.
     */
    private void getdata(int pnN, final RefreshLayout refreshlayout){
        int ps = 10;
        // Pages past the first are requested only while pa − (pn − 1) × 10 > 0. With pa = 25, page
        // 3 is fetched (25 − 20 = 5) but page 4 is not (25 − 30 = −5), so the footer shows no more
        // data instead.
        if (pn == 1 || (pa-(pn-1)*ps)>0) {
            // Clears a no-more-data state left by an earlier end of list, so that load-more works
            // again after a refresh.
            if (pn == 1) smartRefreshLayout.setNoMoreData(false);
            Map<String, Object> parame = new HashMap<String, Object>(10);

            parame.put("pn", String.valueOf(pnN));
            parame.put("ps", String.valueOf(ps));

            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "user_list", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.e("response", "" + response);
                            try {
                                judgeState(UserActivity.this,response);
                                // A reply for a later page than the current one (a load-more
                                // overtaken by a refresh) is dropped.
                                if ("0".equals(response.getJSONObject("status").getString("code")) && pn >= pnN) {
                                    // A page-1 reply replaces the rows; any later page is appended
                                    // to them.
                                    if (pnN == 1) {
                                        list.clear();
                                    }
                                    // Read before the rows are parsed, so pa is updated even if
                                    // the later list parsing throws.
                                    pa = response.getJSONObject("user_list").getJSONObject("page").getInt("pa");

                                    String listStr = response.getJSONObject("user_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    List<User> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<User>>() {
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
                            // Undoes load-more's increment only while pn still equals the failed
                            // page; a refresh that has meanwhile set pn to 1 is left alone.
                            if (pnN > 1 && pn == pnN) pn = pnN - 1;
                            if ("fail status=500".equals(errorMsg)) {
                                showToast("数据错误！");
                            }
                        }
                    });
        }else{
            smartRefreshLayout.setNoMoreData(true);
        }
        // Both indicators are stopped right after the request is queued or skipped, not when the
        // reply arrives.
        if (refreshlayout != null) {
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from page 1 on return, replacing the list.
        pn = 1;
        getdata(pn,null);
    }
}
