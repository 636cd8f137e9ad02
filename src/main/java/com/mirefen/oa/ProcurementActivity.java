/*
 * Lists purchase orders through a paged purchase_list request, ten per page. onCreate reads the
 * "s" extra to set up the toolbar action, initView wires the refresh control and the adapter, and
 * setRecyclerView asks for page 1. Every load goes through getdata, which shares the page counter
 * pn, the server total pa and the list with the adapter: page 1 replaces the list, later pages
 * append. Refresh and onRestart restart at page 1, load-more advances pn and a failed load-more
 * steps it back.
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
import com.mirefen.adapter.ProcurementRecyclerViewAdapter;
import com.mirefen.bean.Procurement;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the purchase orders page by page, with pull-to-refresh, load-more and an optional "添加"
 * entry that opens AddProcurementActivity with no extras (add mode).
 */
public class ProcurementActivity extends BaseAppCompatActivity {

    private SmartRefreshLayout smartRefreshLayout; //下拉刷新控件
    private RecyclerView recyclerView;//RecyclerView控件
    private ProcurementRecyclerViewAdapter mAdapter; //RecyclerView适配器
    private MyOkHttp myOkHttp; //OKHttp封装类
    /**
     * pn is the page last asked for and pa the total row count from the last reply; pa starts at
     * 11 only until page 1 answers, because page 1 skips the check that reads it.
     */
    private int pn=1,pa=11;
    /**
     * The adapter holds this same list, so getdata changes it in place and then calls update.
     */
    private List<Procurement> list=new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_procurement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("采购");//设置标题
        // The extra must be present, since s.length on a null array throws; length 2 hides the
        // action, length 3 labels it 添加 when s[1] or s[2] is "2", and any other length leaves the
        // subtitle untouched.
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
        smartRefreshLayout = findViewById(R.id.procurement_refreshLayout);
        recyclerView = findViewById(R.id.procurement_recyclerView);

        //OkHttp封装类
        myOkHttp = new MyOkHttp();

        //添加采购单监听
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProcurementActivity.this,AddProcurementActivity.class));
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
                // Resetting pn first makes the reply clear the list and stops an older failed
                // load-more from rolling pn back.
                pn=1;
                getdata(pn,refreshlayout);//下拉刷新
            }
        });

        //上滑加载更多监听
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // pn moves ahead before the request; onFailure moves it back if the load fails.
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
        mAdapter = new ProcurementRecyclerViewAdapter(list);
        mAdapter.setContext(this);//设置Adapter上下文

        recyclerView.setItemAnimator(new DefaultItemAnimator());//加载默认动画
        recyclerView.setAdapter(mAdapter);//设置RecyclerView适配器

        // The first page is requested after the adapter is attached, so its reply has a list and
        // adapter to fill.
        getdata(pn,null);//获取第一页的采购单数据
    }

    /**
     * 网络请求获取采购单信息并处理响应体，同时处理下拉刷新和上拉加载更多
     * @param pnN 页面
     * @param refreshlayout 下拉刷新控件
     */
    private void getdata(int pnN,RefreshLayout refreshlayout){
        int ps=10;//每页显示数量
        // The gate reads the field pn, which equals pnN at every call here. With pa 25: page 2
        // gives 25-10=15 and loads, page 3 gives 5 and loads, page 4 gives -5 and marks no more
        // data without a request.
        if (pn == 1 || pa-(pn-1)*ps > 0) {//判断是否还有可显示的数据
            // Page 1 clears the no-more-data flag so load-more works again after a refresh.
            if (pn == 1) smartRefreshLayout.setNoMoreData(false);
            Map<String, Object> parame = new HashMap<>(10);
            parame.put("pn", String.valueOf(pnN));
            parame.put("ps", String.valueOf(ps));
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "purchase_list",parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(ProcurementActivity.this,response);//判断服务器状态
                                // A reply for a later page than the current one (a load-more
                                // overtaken by a refresh) is dropped.
                                if ("0".equals(response.getJSONObject("status").getString("code")) && pn >= pnN){
                                    if (pnN == 1){
                                        // The old rows are cleared only when page 1 succeeds, so a
                                        // failed refresh keeps them on screen.
                                        list.clear();
                                        mAdapter.update(list);
                                    }
                                    //获取数据总数
                                    pa = response.getJSONObject("purchase_list").getJSONObject("page").getInt("pa");
                                    //获取采购单信息列表，用于显示
                                    String listStr = response.getJSONObject("purchase_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    List<Procurement> listObject = gson.fromJson(
                                            listStr,
                                            new TypeToken<ArrayList<Procurement>>() {}.getType()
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
                            // Steps back only if no newer call has changed pn: a failed page 3
                            // sets pn to 2 so the next load-more asks for 3 again, while a refresh
                            // since then has set pn to 1 and is left alone.
                            if (pnN > 1 && pn == pnN) pn = pnN - 1;
                            // Only this message shows a toast; other failures are silent.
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
            // Both run as soon as the request is queued, not when the reply comes, so the spinner
            // stops before the data arrives.
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example after AddProcurementActivity, reloads from page
        // 1 so a new order appears.
        pn = 1;
        getdata(pn,null);//在添加采购单后刷新数据
    }
}
