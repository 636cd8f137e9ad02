/*
 * Lists installation records page by page, split into three tabs by a type value, with
 * pull-to-refresh, load-more and a search box that filters the loaded rows by car number. onCreate
 * adjusts the subtitle from the "s" extra and calls initView, which wires the tabs, creates the
 * HTTP client and then calls setRecyclerView, whose last step starts the first getdata. The fields
 * ps, pn, pa and type hold the paging state. They are shared by the tab handlers, the refresh
 * listeners, onRestart and the reply handlers, and getdata both reads them and rolls pn back.
 * Replies arrive asynchronously and are checked against the current tab and page before they touch
 * the list.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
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
import com.mirefen.adapter.InstallRecyclerViewAdapter;
import com.mirefen.bean.Install;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallActivity extends BaseAppCompatActivity {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private TextView type0, type1, type2;
    private InstallRecyclerViewAdapter mAdapter;
    private MyOkHttp myOkHttp;
    /**
     * ps is the page size, pn the current page, type the tab sent to the server, and pa the item
     * total last reported by the server. Starting pa at ps + 1 = 11 lets page 2 pass the range
     * check in getdata (11 - 10 = 1 > 0) before any reply has set it.
     */
    private int ps = 10, pn = 1, pa = ps + 1, type = 0;
    private List<Install> list = new ArrayList<>();
    private SearchView mSearchView;

    @Override protected int getLayoutId() {
        return R.layout.activity_install;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarTitle().setText("安装");
        String[] s = getIntent().getStringArrayExtra("s");
        if (s != null) {
            // A two-element array hides the subtitle; three elements set its text to "添加" when the
            // second or third one is "2"; a null array or any other length leaves the subtitle
            // unchanged.
            switch (s.length) {
                case 2:
                    getSubTitle().setVisibility(View.GONE);
                    break;
                case 3:
                    if ("2".equals(s[1]) || "2".equals(s[2])) {
                        getSubTitle().setText("添加");
                    }
                    break;
            }
        }
        // The listener is attached in every case, but a GONE view takes no taps.
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                startActivity(new Intent(InstallActivity.this, AddInstallActivity.class));
            }
        });

        initView();
    }

    private void initView() {
        smartRefreshLayout = findViewById(R.id.equipment_refreshLayout);
        recyclerView = findViewById(R.id.equipment_recyclerView);
        type0 = findViewById(R.id.type0);
        type1 = findViewById(R.id.type1);
        type2 = findViewById(R.id.type2);

        type0.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Each tab resets the paging state to its start values, so a load-more on the new
                // tab is checked against 11 and not the old tab's total. The list itself is
                // cleared only when the page-1 reply arrives.
                ps = 10;
                pn = 1;
                pa = ps + 1;
                type = 0;

                type0.setTextColor(ContextCompat.getColor(InstallActivity.this, R.color.openbule));
                type1.setTextColor(ContextCompat.getColor(InstallActivity.this, R.color.content));
                type2.setTextColor(ContextCompat.getColor(InstallActivity.this, R.color.content));

                // No RefreshLayout is passed, so no indicator needs closing.
                getdata(pn, type, null);
            }
        });
        type1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ps = 10;
                pn = 1;
                pa = ps + 1;
                type = 1;

                type0.setTextColor(ContextCompat.getColor(InstallActivity.this, R.color.content));
                type1.setTextColor(ContextCompat.getColor(InstallActivity.this, R.color.openbule));
                type2.setTextColor(ContextCompat.getColor(InstallActivity.this, R.color.content));

                getdata(pn, type, null);
            }
        });
        type2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ps = 10;
                pn = 1;
                pa = ps + 1;
                type = 2;

                type0.setTextColor(ContextCompat.getColor(InstallActivity.this, R.color.content));
                type1.setTextColor(ContextCompat.getColor(InstallActivity.this, R.color.content));
                type2.setTextColor(ContextCompat.getColor(InstallActivity.this, R.color.openbule));

                getdata(pn, type, null);
            }
        });

        // Must exist before setRecyclerView runs, because that call ends with getdata, which posts
        // through myOkHttp.
        myOkHttp = new MyOkHttp();

        setSmartRefreshLayout();
        setRecyclerView();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint("搜索车牌号");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String s) {
                return false;
            }

            // Filters on every keystroke, searching only rows already loaded; an empty query
            // matches every row because any string contains "". Returning false leaves the
            // SearchView's own handling in place.
            @Override public boolean onQueryTextChange(String s) {
                ArrayList<Install> filterList = filter(list, s);
                mAdapter.setFilter(filterList);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private ArrayList<Install> filter(List<Install> lists, String s) {
        // Both the query and each car number are lowercased, so matching ignores case; matches
        // keep the order of the loaded list.
        s = s.toLowerCase();
        final ArrayList<Install> filterList = new ArrayList<>();

        for (int i = 0; i < lists.size(); i++) {
            final String text = lists.get(i).getCar_number().toLowerCase();
            if (text.contains(s)) {
                filterList.add(lists.get(i));
            }
        }
        return filterList;
    }

    private void setSmartRefreshLayout() {
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout
                .setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Resets only the page number; getdata asks for page 1 whatever pa is.
                pn = 1;
                getdata(pn, type, refreshlayout);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // pn is advanced before the request and rolled back on failure, so a failed page is
                // asked for again on the next attempt.
                pn += 1;
                getdata(pn, type, refreshlayout);
            }
        });
    }

    @SuppressLint("WrongConstant") private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new InstallRecyclerViewAdapter(list);
        mAdapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // First load, placed after setAdapter because the reply handler updates mAdapter.
        getdata(pn, type, null);
    }

    @Override protected void onRestart() {
        super.onRestart();

        // Coming back to this screen, for example from AddInstallActivity, reloads page 1 of the
        // current tab; pa keeps its last value, which page 1 does not need.
        pn = 1;
        getdata(pn, type, null);
    }

    /**
     * The pn and type parameters hide the fields of the same names; the response handler compares
     * them with the fields, which may have changed while the request was in flight.
     */
    private void getdata(int pn, int type, final RefreshLayout refreshlayout) {
        // Requests page 1, and a later page only while it starts inside pa. With pa = 25 and
        // ps = 10, page 3 checks 25 - 20 = 5 > 0 and is fetched, while page 4 gives -5 and only
        // sets no-more-data, which page 1 clears again.
        if (pn == 1 || pa - (pn - 1) * ps > 0) {
            // Clearing no-more-data on page 1 reopens load-more after an earlier last page.
            if (pn == 1) smartRefreshLayout.setNoMoreData(false);
            Map<String, Object> parame = new HashMap<>(10);
            parame.put("pn", String.valueOf(pn));
            parame.put("ps", String.valueOf(ps));
            parame.put("type", String.valueOf(type));
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "setup_list", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.e("setup_list", response + "");
                            try {
                                judgeState(InstallActivity.this, response);

                                // A reply for another tab, or for a later page than the current
                                // one (a load-more overtaken by a refresh), is dropped.
                                if ("0".equals(response.getJSONObject("status").getString("code"))
                                        && type == InstallActivity.this.type && InstallActivity.this.pn >= pn) {
                                    // Page 1 empties the list and the view first, so a refresh or
                                    // a tab switch replaces the rows instead of appending to them.
                                    if (pn == 1) {
                                        list.clear();
                                        mAdapter.update(list);
                                    }

                                    // pa is taken from each accepted reply and decides whether the
                                    // next load-more is sent at all.
                                    pa = response.getJSONObject("setup_list").getJSONObject("page").getInt("pa");
                                    String listStr = response.getJSONObject("setup_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    // Gson parses the JSON text of list with a TypeToken so the
                                    // elements come back as Install objects.
                                    List<Install> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Install>>(){}.getType());
                                    list.addAll(listObject);

                                    mAdapter.update(list);
                                }

                            } catch (JSONException e) {
                                // A JSON error is only logged; pn is not rolled back here, unlike
                                // in onFailure.
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            // Rolls back only when the failed page is still the current one and is
                            // not page 1: if a refresh has reset pn to 1 before a page-3 request
                            // fails, pn stays 1.
                            if (pn > 1 && InstallActivity.this.pn == pn) InstallActivity.this.pn = pn - 1;
                            if ("fail status=500".equals(error_msg)) {
                                showToast("数据错误！");
                            }
                        }
                    });
        } else {
            smartRefreshLayout.setNoMoreData(true);
        }
        // The indicators are closed as soon as the request is queued or skipped, not when the
        // reply arrives.
        if (refreshlayout != null) {
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
        }

    }

    /**
     * Calls the base class's showToast and then shows a short Toast here as well, so onFailure's
     * message goes through both.
     */
    @Override
    public void showToast(String s) {
        super.showToast(s);
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
