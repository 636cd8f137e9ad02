/*
 * Shows a paged stock list that fills from the server with pull-to-refresh and load-more. The page
 * number pn and the total pa are fields shared between the refresh listeners, getdata and its
 * asynchronous callbacks. Each request posts a page number and a page size of 10; a successful
 * reply on page 1 replaces the list, and later pages are appended to it. The intent's string array
 * decides whether the toolbar's "添加" action is offered, and coming back to this screen reloads
 * from page 1.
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
import com.mirefen.adapter.StorageRecyclerViewAdapter;
import com.mirefen.bean.Storage;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageActivity extends BaseAppCompatActivity {

    private SmartRefreshLayout smartRefreshLayout; //下拉刷新控件
    private RecyclerView recyclerView;//RecyclerView控件
    private StorageRecyclerViewAdapter mAdapter; //RecyclerView适配器
    private MyOkHttp myOkHttp; //OKHttp封装类
    /**
     * pn is the page last asked for, and it is changed before each request. pa is the item total
     * that getdata compares against, and successful replies overwrite it.
     */
    private int pn=1,pa=11;
    /**
     * The adapter is built on this same list object, so clearing or appending here is what the
     * RecyclerView shows after update().
     */
    private List<Storage> list=new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_storage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("库存");//设置标题
        // With two elements the add action is hidden. With three it is labelled "添加" when the
        // second or third element is "2". Any other length leaves the subtitle as the base layout
        // sets it.
        String[] s = getIntent().getStringArrayExtra("s");
        //根据传入参数决定右边标题是隐藏还是显示“添加”
        if (s.length == 2){
            getSubTitle().setVisibility(View.GONE);
        }else if (s.length == 3){
            if ("2".equals(s[1]) || "2".equals(s[2])){
                getSubTitle().setText("添加");
            }
        }
        initView();//初始化界面
    }

    /**
     * 初始化界面和配置网络服务
     */
    private void initView() {
        smartRefreshLayout = findViewById(R.id.storage_refreshLayout);
        recyclerView = findViewById(R.id.storage_recyclerView);

        //OkHttp封装类
        myOkHttp = new MyOkHttp();

        //添加库存监听
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddStorageActivity is started on top of this one, so returning from it triggers
                // onRestart and a reload.
                startActivity(new Intent(StorageActivity.this,AddStorageActivity.class));
            }
        });
        setSmartRefreshLayout();//设置下拉刷新控件
        setRecyclerView();//设置RecyclerView控件
    }

    /**
     * 设置下拉刷新
     */
    private void setSmartRefreshLayout(){
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

        //下拉刷新监听
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh always starts again from page 1, and that request clears the list when
                // it succeeds.
                pn=1;
                getdata(pn,refreshlayout);//下拉刷新
            }
        });

        //上滑加载更多监听
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request. onFailure steps it back if that page
                // cannot be loaded.
                pn++;
                getdata(pn,refreshlayout);//上拉加载更多
            }
        });
    }

    /**
     * 设置RecyclerView
     */
    @SuppressLint("WrongConstant")
    private void setRecyclerView(){
        //RecyclerView设置
        recyclerView.setHasFixedSize(true);//提高RecyclerView的显示效率，数据的变化不会改变RecyclerView的宽高
        recyclerView.setNestedScrollingEnabled(false);//关闭嵌套滑动
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mAdapter = new StorageRecyclerViewAdapter(list);
        // The adapter is given this activity as its context.
        mAdapter.setContext(this);//设置Adapter上下文

        recyclerView.setItemAnimator(new DefaultItemAnimator());//加载默认动画
        recyclerView.setAdapter(mAdapter);//设置RecyclerView适配器

        // The first load passes no RefreshLayout because no gesture started it, so there are no
        // indicators to finish.
        getdata(pn,null);//获取第一页的库存数据
    }

    /**
     * 网络请求获取库存信息并处理响应体，同时处理下拉刷新和上拉加载更多
     * @param pnN 页面
     * @param refreshlayout 下拉刷新控件
     */
    private void getdata(int pnN,RefreshLayout refreshlayout){
        int ps=10;//每页显示数量
        // The check uses the field pn against the latest pa. For example, with pa=25 and ps=10,
        // page 3 gives 25-20=5 and is requested. Page 4 gives 25-30<0, so the footer switches to
        // no more data.
        if (pn == 1 || pa-(pn-1)*ps > 0) {//判断是否还有可显示的数据
            // A fresh first page clears an earlier no-more-data state so load-more works again.
            if (pn == 1) smartRefreshLayout.setNoMoreData(false);
            Map<String, Object> parame = new HashMap<>(10);
            parame.put("pn", String.valueOf(pnN));
            parame.put("ps", String.valueOf(ps));
            // The body comes from getParameter with the action name "storage_list" and the page
            // map. Tagging with this activity groups the call under that tag.
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "storage_list",parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(StorageActivity.this,response);//判断服务器状态
                                // Only code "0" changes the list. It also replaces pa with the
                                // server's total, which governs later page checks.
                                // A reply for a later page than the current one (a load-more
                                // overtaken by a refresh) is dropped.
                                if ("0".equals(response.getJSONObject("status").getString("code")) && pn >= pnN){
                                    if (pnN == 1){
                                        // Page 1 replaces the contents rather than adding to the
                                        // previous rows.
                                        list.clear();
                                        mAdapter.update(list);
                                    }
                                    //获取数据总数
                                    pa = response.getJSONObject("storage_list").getJSONObject("page").getInt("pa");
                                    //获取库存信息列表，用于显示
                                    String listStr = response.getJSONObject("storage_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    // The list arrives as a JSON string and Gson turns it into
                                    // Storage objects.
                                    List<Storage> listObject = gson.fromJson(
                                            listStr,
                                            new TypeToken<ArrayList<Storage>>() {}.getType()
                                    );
                                    list.addAll(listObject);
                                    mAdapter.update(list);//通知RecyclerView数据改变
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException",e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // The page is rolled back only when a load-more failed and no refresh
                            // or later load has changed pn since. For example, if page 3 fails
                            // while pn is still 3, pn becomes 2 and the next load-more asks for
                            // page 3 again.
                            if (pnN > 1 && pn == pnN) pn = pnN - 1;
                            // Only this exact message produces a toast; other failures are silent.
                            if ("fail status=500".equals(errorMsg)){
                                showToast("数据错误！");
                            }
                        }
                    });
        }else {
            smartRefreshLayout.setNoMoreData(true);
        }
        //首次加载和重新进入页面时refreshlayout为null，所以要判断
        if (refreshlayout != null){
            // Both indicators are stopped as soon as the request is queued or skipped, not when
            // its reply arrives.
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another activity rebuilds the list from page 1.
        pn = 1;
        // The refresh layout is not involved here, so null is passed and no indicator is finished.
        getdata(pn,null);//在添加库存后刷新数据
    }
}
