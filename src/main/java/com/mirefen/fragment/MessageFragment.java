/*
 * Shows a paged message list fetched with the "message_list" action, ten items per page, and
 * reports the unread count to the host activity. Each successful page reply stores the server's
 * total in pa and then asks "message_unread" for the unread count, which is passed to the host
 * through CallBackValue. A local broadcast carrying a replacement list and read ids updates the
 * adapter and asks for the count again with those ids. Views, listeners and page 1 are set up in
 * onStart, while the broadcast receiver is registered from onCreateView until onDestroyView.
 */
package com.mirefen.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.mirefen.adapter.MessageRecyclerViewAdapter;
import com.mirefen.bean.Message;
import com.mirefen.oa.LoginActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {
    private View mView;
    /**
     * The only client here; it is created in setRecyclerView, which must run before getdata or
     * getUnreadCount.
     */
    private MyOkHttp mMyOkhttp;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Current page: set to 1 in onStart and on refresh, raised by load-more, and lowered again
     * when that page's request fails.
     */
    private int pn = 1;
    /**
     * Total message count from the last reply's page.pa, also sent as "all" to message_unread; the
     * starting 11 allows page 2 (11 - 10 = 1 > 0) but not page 3.
     */
    private int pa = 11;
    /**
     * Shared with the adapter; page 1 clears it and later pages append. getList returns this same
     * object.
     */
    private List<Message> list=new ArrayList<>();
    private MessageRecyclerViewAdapter mAdapter=null;
    /**
     * Recreated on each onCreateView; onDestroyView unregisters the instance registered last.
     */
    private LocalReceiver localReceiver;
    /**
     * The receiver reacts only to intents with exactly this action.
     */
    public static final String LOCAL_BROADCAST = "com.xfhy.casualweather.LOCAL_BROADCAST";
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_message, container, false);
        //注册本地广播监听器
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localReceiver = new LocalReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LOCAL_BROADCAST);
        // The receiver is registered on every view creation and unregistered when the view goes.
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        return mView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same receiver instance registered in onCreateView is removed, so broadcasts stop
        // once the view is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(localReceiver);
    }

    /**
     * The views and listeners are rebuilt, and page 1 reloaded, every time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        pn = 1;
        recyclerView = mView.findViewById(R.id.message_recyclerView);
        refreshLayout=mView.findViewById(R.id.message_refreshLayout);
        setRecyclerView();
        setRefreshLayout();
    }
    private void setRefreshLayout(){
        refreshLayout.setRefreshHeader(new ClassicsHeader(mView.getContext()));
        BallPulseFooter footer = new BallPulseFooter(mView.getContext());
        refreshLayout.setRefreshFooter(footer.setSpinnerStyle(SpinnerStyle.Scale));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Page 1 makes getdata clear the list before the new items are added.
                pn=1;
                getdata(pn, refreshlayout);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Moves back if the request fails, so that page is asked for again.
                pn+=1;
                getdata(pn, refreshlayout);
            }
        });
    }
    private void setRecyclerView(){
        mMyOkhttp=new MyOkHttp();
        recyclerView = mView.findViewById(R.id.message_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new MessageRecyclerViewAdapter(list,mView.getContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        getdata(this.pn,null);
    }

    private void getdata(int pn, final RefreshLayout refreshlayout) {
        final int ps = 10;
        //总数还有剩余时才请求该页
        if (pn == 1 || pa -(pn-1)*ps > 0) {
        // The page number and size are sent as strings under "pn" and "ps".
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("pn", String.valueOf(pn));
        parame.put("ps", String.valueOf(ps));
        mMyOkhttp.post()
                .url(MyOkHttp.getProperties(mView.getContext()).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(mView.getContext(), "message_list", parame)).tag(this).enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode,JSONObject response) {
                Log.e("JSONException",response.toString());
                try {
                    // A reply for a later page than the current one (a load-more overtaken by a
                    // refresh) is dropped.
                    if ("0".equals(response.getJSONObject("status").getString("code")) && MessageFragment.this.pn >= pn) {
                        // Page 1 clears the list so a refresh replaces items instead of
                        // duplicating them.
                        if (pn==1)list.clear();
                        pa=response.getJSONObject("message_list").getJSONObject("page").getInt("pa");
                        // The total from this reply goes straight to message_unread as "all", with
                        // no read ids.
                        getUnreadCount(""+pa,null);
                        JSONObject data = response.getJSONObject("message_list").getJSONObject("data");
                        String listStr = data.getString("list");
                        Gson gson = new Gson();
                        List<Message> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Message>>(){}.getType());
                        list.addAll(listObject);
                        mAdapter.update(list);
                    }else if (Constant.RE_LOGO_IN.equals(response.getJSONObject("status").getString("code"))) {
                        // On the re-login code the login screen opens, with no message shown.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } catch (JSONException e) {
                    Log.e("JSONException",e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A failed load-more puts pn back only if no later refresh or load-more has
                // changed it since.
                if (pn > 1 && MessageFragment.this.pn == pn) MessageFragment.this.pn = pn - 1;
                if("fail status=500".equals(errorMsg)){
                    Toast.makeText(mView.getContext(), "数据错误！", Toast.LENGTH_SHORT).show();}
            }
        });
    } else {
            // Only a page past the total gets here: no request is sent and the footer shows no
            // more data. Page 1 never does, so the field need not be set on the first load.
            refreshLayout.setNoMoreData(true);
        }
        // Spinners close as soon as the request is queued, without waiting for the reply.
        if(refreshlayout!=null){
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();}
    }
    /**
     * Returns the same list object the fragment fills and clears, not a copy.
     */
    public List<Message> getList(){
        return list;
    }
    /**
     * Shows mlist in the adapter and requests a fresh unread count with the current pa and the
     * given read ids, then returns mlist; the list field is not reassigned.
     */
    public List<Message> setList(List<Message> mlist, String[] readIds){
        mAdapter.update(mlist);
        getUnreadCount( pa+"",readIds);
        return mlist;
    };
    /**
     * Posts message_unread with msgNum under "all" and, when given, the read ids under
     * "read_id_list"; on code "0" the unread_count string is handed to the host.
     */
    private void getUnreadCount(String msgNum, String[] readIds){
        Map<String,Object> parame =new HashMap<>(10);
        parame.put("all", String.valueOf(msgNum));
        parame.put("all", String.valueOf(msgNum));
        if (readIds!=null){
            parame.put("read_id_list", readIds);
        }
        mMyOkhttp.post()
                .url(MyOkHttp.getProperties(mView.getContext()).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(mView.getContext(), "message_unread", parame)).tag(this).enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {

                    if ("0".equals(response.getJSONObject("status").getString("code"))) {
                        // callBackValue is set in onAttach, so the fragment must be attached to a
                        // host that implements CallBackValue.
                        callBackValue.sendMessageValue(response.getJSONObject("message_unread").getJSONObject("data").getString("unread_count"));
                    }
                } catch (JSONException e) {
                    Log.e("JSONException",e.getMessage());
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
    //定义接口回调
    public interface CallBackValue {
        /**
         * Receives the unread count as the server's string, without parsing.
         */
        public void sendMessageValue(String unRead);
    }
    CallBackValue callBackValue;
    //宿主Activity需实现CallBackValue
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException during attach if the host activity does not implement
        // CallBackValue.
        callBackValue = (CallBackValue) getActivity();
    }
    /**
     * 本地广播接收器
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only LOCAL_BROADCAST is handled: the sender supplies the ids marked read as a string
            // array under "readIds" and the replacement list as a Serializable under "list".
            String action = intent.getAction();
            switch (action) {
                case LOCAL_BROADCAST:
                    String[] readIds=intent.getStringArrayExtra("readIds");
                    List<Message> mlist=(List<Message>) intent.getSerializableExtra("list");
                    setList(mlist,readIds);
                    break;
                default:
            }
        }
    }

}
