/*
 * Shows a paged list of news items in a RecyclerView, with pull-to-refresh and load-more. Each
 * page is requested by posting pn and ps, with ps fixed at 10, to the configured server under the
 * news_list action. Gson parses the rows in the reply into the shared list that the adapter shows,
 * and the pa total in the reply decides whether another page may be requested. The page counter pn
 * is shared by the refresh, load-more, start and resume paths: refresh and resume set it to 1,
 * load-more raises it, and a failed load-more lowers it again.
 */
package com.mirefen.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mirefen.adapter.ActivityRecyclerViewAdapter;
import com.mirefen.bean.Activity;
import com.mirefen.oa.R;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends Fragment {

    private ActivityRecyclerViewAdapter mAdapter;
    private View                        mView;
    private MyOkHttp                    mMyOkhttp;
    private RefreshLayout               refreshLayout;
    /**
     * The last page requested; both the page check and the reply handlers read it.
     */
    private int                         pn   = 1;
    /**
     * The total row count from the last accepted reply. Its starting value of 11 lets pages 1 and
     * 2 through before any reply arrives, since 11 - 10 = 1 > 0 while 11 - 20 < 0.
     */
    private int                         pa   = 11;
    /**
     * The one list the adapter is built on; each reply appends to it, and a page 1 reply clears it
     * first.
     */
    private List<Activity>              list = new ArrayList<>();


    @Override
    public void onStart() {
        super.onStart();
        // Runs before setRefreshLayout, so the first request goes out before the refresh listeners
        // exist; every start creates a new client and a new adapter.
        setRecyclerView();
        setRefreshLayout();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_activity, container, false);
        return mView;
    }

    private void setRefreshLayout() {
        refreshLayout = mView.findViewById(R.id.activity_refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(mView.getContext()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(mView.getContext()).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pn = 1;
                getdata(pn, refreshlayout);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page number moves forward before the request; if the request fails, it moves
                // back, so that page is asked for again the next time.
                pn++;
                getdata(pn, refreshlayout);
            }
        });
    }

    private void setRecyclerView() {
        //初始化OkhttpUtil
        mMyOkhttp = new MyOkHttp();
        //初始化Recycler视图
        RecyclerView recyclerView = mView.findViewById(R.id.activity_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mAdapter = new ActivityRecyclerViewAdapter(list);
        mAdapter.setContext(getContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        getdata(pn, null);
    }

    /**
     * Requests page pnN of ps rows. The check uses the field pn, not pnN, and it is true for page 1
     * and while earlier pages have not covered pa. For example, with pa=25 and ps=10, pages 1 to 3
     * are requested and page 4 is not.
     */
    private void getdata(int pnN, RefreshLayout refreshlayout) {
        int ps = 10;
        if (pn == 1 || (pa - (pn - 1) * ps) > 0) {
            //封装请求参数
            Map<String, Object> parame = new HashMap<>(10);
            parame.put("pn", String.valueOf(pnN));
            parame.put("ps", String.valueOf(ps));
            mMyOkhttp.post()
                    .url(MyOkHttp.getProperties(mView.getContext()).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(mView.getContext(), "news_list", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                //判断状态码
                                // A reply for a later page than the current one (a load-more
                                // overtaken by a refresh) is dropped.
                                if ("0".equals(response.getJSONObject("status").getString("code")) && pn >= pnN) {
                                    // A page 1 reply replaces the rows instead of adding to them.
                                    if (pnN == 1) {
                                        list.clear();
                                    }
                                    // pa is refreshed from every accepted reply, so the next
                                    // getdata call checks against the latest total.
                                    pa = response.getJSONObject("news_list")
                                            .getJSONObject("page")
                                            .getInt("pa");
                                    String listStr = response.getJSONObject("news_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    // The TypeToken subclass keeps the element type Activity at
                                    // run time, which Gson needs in order to build Activity
                                    // objects instead of generic maps.
                                    List<Activity> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Activity>>() {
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
                            // pn is lowered only if it still equals the failed page, so if a
                            // refresh set it to 1 in the meantime it stays at 1, and page 1 is
                            // never rolled back. Example: a load-more for page 3 fails while pn is
                            // 3, and pn returns to 2.
                            if (pnN > 1 && pn == pnN) pn = pnN - 1;
                            // Only the exact message "fail status=500" shows a toast; any other
                            // failure is silent apart from the page rollback.
                            if ("fail status=500".equals(errorMsg)) {
                                Toast.makeText(mView.getContext(), "数据错误！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // Uses the refreshLayout field rather than the argument, which is null when the call
            // comes from start or resume.
            refreshLayout.setNoMoreData(true);
        }
        // These calls run right after the request is queued, not when its reply arrives, so the
        // spinners stop before the new rows appear; start and resume pass null and skip them.
        if (refreshlayout != null) {
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume empties the list and requests page 1 again, even though onStart has just
        // sent its own request.
        list.clear();
        pn = 1;
        getdata(1, null);
    }
}
