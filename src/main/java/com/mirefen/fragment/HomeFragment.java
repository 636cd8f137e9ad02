/*
 * Shows a home screen built from four server calls: a summary of task counts and settled amount,
 * an ad banner that opens a web page, a four-column grid of modules, and a paged backlog list.
 * Each call posts an action name ("home_info", "ad_info", "home_module", "home_list") with its
 * parameters to the URL in the "serverUrl" property. Each reply is applied only when status.code
 * is "0". The backlog is fetched ten items at a time into the shared list field, with pn holding
 * the current page and pa the total reported by the server. Pull-to-refresh reloads all four
 * parts, while load-more only asks for the next backlog page.
 */
package com.mirefen.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mirefen.adapter.HomeGvRecyclerViewAdapter;
import com.mirefen.adapter.HomeRecyclerViewAdapter;
import com.mirefen.bean.Backlog;
import com.mirefen.oa.LoginActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.WebViewActivity;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.utils.Constant;
import com.mirefen.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; every findViewById and most Context lookups go through
     * it, so no helper may run before it is set.
     */
    private View mView;
    /**
     * Client for the backlog and grid requests; created in onCreateView before setRecyclerView,
     * whose first getdata call needs it.
     */
    private MyOkHttp myOkHttp;
    /**
     * Client for the summary and ad requests; it is created only inside setRecyclerView and
     * setGVRecyclerView, so one of those must run before setadInfo or getHomeInfo.
     */
    private MyOkHttp mMyOkhttp;
    private RefreshLayout refreshLayout;
    /**
     * Backlog page currently shown, starting at 1; refresh resets it, load-more increments it, and
     * a failed load-more steps it back.
     */
    private int pn = 1;
    /**
     * Total item count from the last home_list reply's page.pa; before any reply, 11 allows page 2
     * (11 - 10 = 1 > 0) but not page 3 (11 - 20 < 0).
     */
    private int pa = 11;
    /**
     * Backlog items shared with mAdapter; a page 1 reply clears it and later pages append to it.
     */
    private List<Backlog> list = new ArrayList<>();
    private HomeRecyclerViewAdapter mAdapter;
    private HomeGvRecyclerViewAdapter gvAdapter;
    private TextView tvTaskUnCount;
    private TextView tvTaskCompleteCount;
    private TextView tvPriceComplete;
    private RelativeLayout rlAdInfo;
    private ImageView adInfoImg;
    private TextView adInfoTitle;
    /**
     * Grid entries, each the comma-split pieces of one string from the home_module reply; shared
     * with gvAdapter.
     */
    private List<String[]> gvlist = new ArrayList<>();
    SharedPreferencesUtil sharedPreferencesUtil ;
    /**
     * The backlog list is set up first because setRecyclerView creates mMyOkhttp, which setadInfo
     * and getHomeInfo use; each setup call also sends its first request.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        sharedPreferencesUtil=new SharedPreferencesUtil(mView.getContext(),"user");
        myOkHttp = new MyOkHttp();
        setRecyclerView();
        setGVRecyclerView();
        setRefreshLayout();
        setadInfo();
        getHomeInfo();
        return mView;
    }

    /**
     * Looks up the three summary TextViews again on each call, then fills them from the home_info
     * reply as labelled text, with the amount followed by a tab and a currency label.
     */
    private void getHomeInfo() {
        tvTaskUnCount = mView.findViewById(R.id.tv_task_un_count);
        tvTaskCompleteCount = mView.findViewById(R.id.tv_task_complete_count);
        tvPriceComplete = mView.findViewById(R.id.tv_price_complete);
        // home_info takes no extra parameters, so the map is sent empty.
        Map<String, Object> parame = new HashMap<>(10);
        mMyOkhttp.post()
                .url(MyOkHttp.getProperties(mView.getContext()).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(mView.getContext(), "home_info", parame)).tag(this).enqueue(new JsonResponseHandler() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Values are read as strings from home_info.data in order; a missing key
                    // throws JSONException at that point, so only the fields already set are
                    // updated and the error is logged.
                    if ("0".equals(response.getJSONObject("status").getString("code"))) {
                        JSONObject data = response.getJSONObject("home_info").getJSONObject("data");
                        tvTaskUnCount.setText("未完成任务：" + data.getString("task_un_count"));
                        tvTaskCompleteCount.setText("已完成任务：" + data.getString("task_complete_count"));
                        tvPriceComplete.setText("总结算金额：" + data.getString("price_complete") + "\t元");
                    }else if (Constant.RE_LOGO_IN.equals(response.getJSONObject("status").getString("code"))) {
                        // For the re-login code, the server's status.msg is shown and
                        // LoginActivity is opened; any other code leaves the views unchanged.
                        Toast.makeText(getActivity(), response.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } catch (JSONException e) {
                    Log.e("ad_info",e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Only the exact message "fail status=500" produces a toast; every other failure
                // is dropped without notice.
                if("fail status=500".equals(errorMsg)){
                    Toast.makeText(mView.getContext(), "数据错误！", Toast.LENGTH_SHORT).show();}
            }
        });
    }

    /**
     * Fetches the ad and binds its image, title and a click handler to the banner; the banner has
     * no click action until a successful reply arrives.
     */
    private void setadInfo() {
        rlAdInfo = mView.findViewById(R.id.rl_ad_info);
        adInfoImg = mView.findViewById(R.id.ad_info_img);
        adInfoTitle = mView.findViewById(R.id.ad_info_title);
        Map<String, Object> parame = new HashMap<>(10);
        mMyOkhttp.post()
                .url(MyOkHttp.getProperties(mView.getContext()).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(mView.getContext(), "ad_info", parame)).tag(this).enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // Once the fragment has left its activity, there is nothing to load the
                            // image for.
                            if ("0".equals(response.getJSONObject("status").getString("code")) && getActivity() != null) {
                                final JSONObject data = response.getJSONObject("ad_info").getJSONObject("data");
                                Glide.with(getActivity())
                                        .load(data.getString("img_url"))
                                        .into(adInfoImg);
                                adInfoTitle.setText(data.getString("title"));
                                // The handler keeps the reply's data object and reads title and
                                // content_url only when clicked, passing them to WebViewActivity
                                // as the "title" and "contentUrl" extras.
                                rlAdInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            startActivity(new Intent().setClass(mView.getContext(), WebViewActivity.class)
                                                    .putExtra("title",data.getString("title"))
                                                    .putExtra("contentUrl",data.getString("content_url")));
                                        }catch (JSONException e){
                                            // If a key is missing from the ad data, the error is
                                            // logged and the click opens nothing.
                                            Log.e("点击广告",e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            Log.e("ad_info",e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if("fail status=500".equals(errorMsg)){
                            Toast.makeText(mView.getContext(), "数据错误！", Toast.LENGTH_SHORT).show();}
                    }
                });
    }

    /**
     * Installs the header, the footer and both listeners; onResume calls this again, and each call
     * replaces the header, footer and listeners set before.
     */
    @SuppressLint("NewApi")
    private void setRefreshLayout() {
        refreshLayout = mView.findViewById(R.id.home_refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        BallPulseFooter footer = new BallPulseFooter(getContext());
        refreshLayout.setRefreshFooter(footer.setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Going back to page 1 makes getdata clear the list. The grid, ad and summary are
                // reloaded alongside it.
                pn = 1;
                getdata(pn, refreshlayout);
                getgvdata();
                setadInfo();
                getHomeInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The field is advanced before the request so getdata's pn and the field agree; if
                // pa shows no items left, no request is sent and the footer shows no more data.
                pn += 1;
                getdata(pn, refreshlayout);
            }
        });
    }


    /**
     * Recreates mMyOkhttp, sets up the four-column grid over gvlist and asks for its contents.
     */
    private void setGVRecyclerView() {
        mMyOkhttp = new MyOkHttp();
        final RecyclerView recyclerView = mView.findViewById(R.id.gv_home_recyclerView);
        recyclerView.setHasFixedSize(true);
        // Scrolling is left to the enclosing layout, not to this list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
        gvAdapter = new HomeGvRecyclerViewAdapter(gvlist, mView.getContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(gvAdapter);
        getgvdata();
    }

    /**
     * Sets up the vertical backlog list over list and loads page pn with no refresh layout, so no
     * spinner is closed.
     */
    private void setRecyclerView() {
        mMyOkhttp = new MyOkHttp();
        final RecyclerView recyclerView = mView.findViewById(R.id.home_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new HomeRecyclerViewAdapter(list, mView.getContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        getdata(pn, null);
    }

    /**
     * Asks for page 1, and a later page pn (10 items) only while items remain. With pa = 25: pages
     * 2-3 are requested (15, 5 > 0) and page 4 gives 25 - 30 < 0, so no-more-data is set.
     */
    private void getdata(int pn, final RefreshLayout refreshlayout) {
        // ps is both the page size sent to the server and the step used in the remaining-items
        // check.
        final int ps = 10;
        //总数还有剩余时才请求该页
        if (pn == 1 || pa - (pn - 1) * ps > 0) {
            Map<String, Object> parame = new HashMap<>(10);
            parame.put("pn", String.valueOf(pn));
            parame.put("ps", String.valueOf(ps));
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(mView.getContext()).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(mView.getContext(), "home_list", parame)).tag(this).enqueue(new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        if ("0".equals(response.getJSONObject("status").getString("code"))) {
                            // A reply for a later page than the current one (a load-more overtaken
                            // by a refresh) is dropped.
                            if (HomeFragment.this.pn < pn) return;
                            // Page 1 replaces the list instead of adding to it, so a refresh does
                            // not duplicate items.
                            if (pn == 1) list.clear();
                            // pa is taken from every successful reply, so the next load-more check
                            // uses the server's latest total.
                            pa = response.getJSONObject("home_list").getJSONObject("page").getInt("pa");
                            JSONObject data = response.getJSONObject("home_list").getJSONObject("data");
                            // The list is read as a string and parsed separately by Gson into
                            // Backlog objects.
                            String listStr = data.getString("list");
                            Gson gson = new Gson();
                            List<Backlog> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Backlog>>() {
                            }.getType());
                            list.addAll(listObject);
                            // The adapter receives the whole accumulated list, not only the new
                            // page.
                            mAdapter.update(list);
                        }
                    } catch (JSONException e) {
                        // A malformed reply shows the exception message as a toast.
                        Toast.makeText(mView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // The failed page is asked for again by the next load-more.
                    if (pn > 1 && HomeFragment.this.pn == pn) HomeFragment.this.pn = pn - 1;
                    if("fail status=500".equals(errorMsg)){
                        Toast.makeText(mView.getContext(), "数据错误！", Toast.LENGTH_SHORT).show();}
                }
            });
        } else {
            // Reached only for pn above 1 whose first item lies past pa, e.g. pa 11 and pn 3: 11 -
            // 20 = -9. It uses the field, which setRefreshLayout sets before load-more can run.
            refreshLayout.setNoMoreData(true);
        }
        // The spinners close right after the request is queued, not when its reply arrives;
        // finishRefresh(1000) closes the header after a 1000 ms delay.
        if (refreshlayout != null) {
            refreshlayout.finishRefresh(1000);
            refreshlayout.finishLoadMore();
        }
    }

    /**
     * Loads the grid modules. The reply's list is an array of strings, and each string is split on
     * commas, e.g. "a,b,c" becomes {"a", "b", "c"}.
     */
    private void getgvdata() {
        Map<String, Object> parame = new HashMap<>(10);
        myOkHttp.post()
                .url(MyOkHttp.getProperties(mView.getContext()).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(mView.getContext(), "home_module", parame)).tag(this).enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if ("0".equals(response.getJSONObject("status").getString("code"))) {
                        JSONObject data = response.getJSONObject("home_module").getJSONObject("data");
                        String jsonList = data.getString("list");
                        Gson gson = new Gson();
                        List<String> listObject = gson.fromJson(jsonList, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        // The grid list is cleared first, so a refresh replaces the grid instead
                        // of appending to it.
                        gvlist.clear();
                        for (int i = 0; i < listObject.size(); i++) {
                            gvlist.add(listObject.get(i).split(","));
                        }
                        gvAdapter.update(gvlist);
                    }
                } catch (JSONException e) {
                    Toast.makeText(mView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if("fail status=500".equals(errorMsg)){
                    Toast.makeText(mView.getContext(), "数据错误！", Toast.LENGTH_SHORT).show();}
            }
        });
    }

    /**
     * Every resume builds new adapters, reattaches the listeners and starts all four requests
     * again, the backlog from page 1. Together with onCreateView, the first display sends each
     * request twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        // pn is reset before setRecyclerView so its getdata call asks for page 1 and clears list.
        pn = 1;
        // setRecyclerView runs before setadInfo and getHomeInfo because it recreates mMyOkhttp,
        // which those two use.
        setRecyclerView();
        setRefreshLayout();
        setadInfo();
        getHomeInfo();
        setGVRecyclerView();
    }
}
