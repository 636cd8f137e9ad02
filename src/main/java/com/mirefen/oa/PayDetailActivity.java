/*
 * Shows one payment, identified by the "id" intent extra, together with the actions the server
 * allows on it. initView looks up the views and calls getDetails, which posts pay_info and then
 * pay_auth without waiting. It then builds the horizontal action list, whose adapter the pay_auth
 * reply updates. Tapping an action either opens AutoActivity when the action carries an
 * append_list, or calls submitAuth, directly or after a confirmation dialog. submitAuth posts
 * pay_delete for auth "4" and pay_operate for any other code, and on success shows a toast and
 * calls removeActivity.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.adapter.AuthRecyclerViewAdapter;
import com.mirefen.bean.Auth;
import com.mirefen.bean.PayyInfo;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.ui.Utils;
import com.mirefen.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDetailActivity extends BaseAppCompatActivity {
    private MyOkHttp myOkHttp;
    /**
     * These are filled only from the pay_info reply; price is also read back when the cash dialog
     * is built.
     */
    private TextView type, price, statusName, createTime, serialNumber, completeTime;
    private LinearLayout llCompleteTime;
    private ImageView imgUrl;
    /**
     * Each pay_auth reply replaces this list rather than changing it. The click listener reads
     * this field at click time, so it indexes the list last given to the adapter.
     */
    private List<Auth> auths;
    private AuthRecyclerViewAdapter adapter;
    /**
     * Holds the last dialog shown; each cash or delete tap builds a new one.
     */
    private AlertView mAlertView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myOkHttp = new MyOkHttp();
        // auths must exist before setRecyclerView hands it to the adapter.
        auths = new ArrayList<>();
        getToolbarTitle().setText("支付详情");

        // The subtitle is blanked, and no click handler is set for it here.
        getSubTitle().setText("");
        initView();

    }

    private void initView() {
        type = findViewById(R.id.type);
        price = findViewById(R.id.price);
        imgUrl = findViewById(R.id.img_url);
        statusName = findViewById(R.id.status_name);
        createTime = findViewById(R.id.create_time);
        serialNumber = findViewById(R.id.serial_number);
        completeTime = findViewById(R.id.complete_time);
        llCompleteTime = findViewById(R.id.ll_complete_time);
        // getDetails also starts the pay_auth request, whose reply calls adapter.update. adapter
        // is assigned in setRecyclerView on the next line, so that call must stay ahead of any
        // reply being handled.
        getDetails();
        setRecyclerView();

    }

    private void setRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.auths);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // 使用 LinearLayoutManager。
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The adapter starts with the empty auths list, and pay_auth later supplies the real one
        // through update.
        adapter = new AuthRecyclerViewAdapter(auths);
        adapter.setContext(this);
        // Item动画，添加、移除时的动画。
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置适配器
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new AuthRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Actions with no append_list act here by auth code. "5" asks for confirmation
                // showing the price, "8" submits at once, "4" asks to confirm the delete, and any
                // other code does nothing. Actions that have entries go to AutoActivity instead.
                if (auths.get(position).getAppend_list() == null
                        || auths.get(position).getAppend_list().size() == 0) {
                    switch (auths.get(position).getAuth()) {
                        case "5":
                            // The price text is read at tap time, so it shows what the pay_info
                            // reply wrote: the amount with its unit suffix. The outer position is
                            // captured by the dialog callback and used when a button is chosen.
                            mAlertView = new AlertView("现金支付", "请将现金" + price.getText().toString() + "交给财务人员", null, new String[]{"确定", "取消"}, null, PayDetailActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position1) {
                                    // Index 0 is the first of the two buttons; any other index
                                    // sends nothing.
                                    if (position1 == 0) {
                                        //确定
                                        submitAuth(auths.get(position).getAuth(), auths.get(position).getName());
                                    }
                                }
                            });
                            mAlertView.show();
                            break;

                        case "8":
                            // Code "8" goes to pay_operate with no confirmation.
                            submitAuth(auths.get(position).getAuth(), auths.get(position).getName());
                            break;
                        case "4":
                            //删除
                            mAlertView = new AlertView("确认删除", "确认删除支付订单？", null, new String[]{"确定", "取消"}, null, PayDetailActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position1) {
                                    if (position1 == 0) {
                                        //确定
                                        submitAuth(auths.get(position).getAuth(), auths.get(position).getName());
                                    }
                                }
                            });
                            mAlertView.show();
                            break;
                    }
                } else {
                    //进入选择
                    Intent intentEdit = new Intent(PayDetailActivity.this, AutoActivity.class);
                    // The whole action is passed as a JSON string, along with the source "pay" and
                    // this payment's id.
                    intentEdit.putExtra("auth", new Gson().toJson(auths.get(position)));
                    intentEdit.putExtra("from", "pay");
                    intentEdit.putExtra("pay_id", getIntent().getStringExtra("id"));
                    startActivity(intentEdit);
                }
            }
        });
    }


    public void getDetails() {
        Map<String, Object> parame = new HashMap<>(10);
        // Each request in this class sends the id extra as pay_id.
        parame.put("pay_id", getIntent().getStringExtra("id"));

        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "pay_info", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onSuccess(int statusCode, JSONObject response) {

                        try {
                            // judgeState runs on every reply before the status code is checked.
                            judgeState(PayDetailActivity.this, response);
                            String code = response.getJSONObject("status").getString("code");

                            if ("0".equals(code)) {
                                Gson gson = new Gson();
                                // The pay_info.data value is read as a string and mapped to
                                // PayyInfo by Gson.
                                PayyInfo payyInfo = gson.fromJson(response.getJSONObject("pay_info").getString("data"), PayyInfo.class);
                                // Glide loads the image URL into imgUrl, cropped to a circle.
                                Glide.with(PayDetailActivity.this).load(payyInfo.getImg_url()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgUrl);
                                serialNumber.setText(payyInfo.getSerial_number());
                                statusName.setText(payyInfo.getStatus_name());
                                // The SuppressLint on onSuccess covers concatenations like this
                                // one, which appends a unit suffix to the price.
                                price.setText(payyInfo.getPrice() + "元");

                                // Types "0" and "1" each get their own label, and every other
                                // value shows the generic label.
                                switch (payyInfo.getType()) {
                                    case "0":
                                        type.setText("现金支付");

                                        break;
                                    case "1":
                                        type.setText("微信扫码支付");
                                        break;

                                    default:
                                        type.setText("其他方式支付");
                                        break;
                                }
                                createTime.setText(Utils.formatDateTime(payyInfo.getCreate_time()));
                                // A null complete time hides the whole row rather than leaving an
                                // empty value.
                                if (payyInfo.getComplete_time() == null) llCompleteTime.setVisibility(View.GONE);
                                else completeTime.setText(Utils.formatDateTime(payyInfo.getComplete_time()));
                            }
                        } catch (JSONException e1) {
                            // Parsing errors are only logged, and the views keep whatever they
                            // held before.
                            Log.e("JSONException", e1.getMessage());
                            e1.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }

                    }
                });
        // This is issued right after pay_info is queued, not from its callback, so the action list
        // does not depend on the detail reply.
        getPayAuth();


    }

    public void getPayAuth() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.clear();
        parame.put("pay_id", getIntent().getStringExtra("id"));
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "pay_auth", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(PayDetailActivity.this, response);
                            String code = response.getJSONObject("status").getString("code");
                            if ("0".equals(code)) {
                                // Clearing the old list and then assigning Gson's new list means
                                // adapter.update always receives a fresh object.
                                auths.clear();
                                String listStr = response.getJSONObject("pay_auth").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                auths = gson.fromJson(listStr, new TypeToken<ArrayList<Auth>>() {
                                }.getType());
                                adapter.update(auths);

                            }
                        } catch (JSONException e1) {
                            Log.e("JSONException", e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }

                    }
                });
    }

    public void submitAuth(String auth, String name) {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("pay_id", getIntent().getStringExtra("id"));

        // Delete goes to pay_delete without an auth parameter. Other codes go to pay_operate, with
        // auth added in the else branch.
        if ("4".equals(auth)) {
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "pay_delete", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(PayDetailActivity.this, response);
                                String code = response.getJSONObject("status").getString("code");
                                // Code "0" shows name followed by a success suffix and calls
                                // removeActivity. The re-login code opens LoginActivity, and
                                // anything else shows status.msg from the reply.
                                switch (code) {
                                    case "0":
                                        showToast(name + "成功！");
                                        removeActivity();
                                        break;
                                    // This works as a case label only because Constant.RE_LOGO_IN
                                    // is a compile-time String constant.
                                    case Constant.RE_LOGO_IN:
                                        startActivity(new Intent(PayDetailActivity.this, LoginActivity.class));
                                        break;
                                    default:
                                        showToast(response.getJSONObject("status").getString("msg"));
                                        break;
                                }
                            } catch (JSONException e1) {
                                Log.e("JSONException", e1.getMessage());
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            if ("fail status=500".equals(errorMsg)) showToast("数据错误！");
                        }
                    });
        } else {
            // auth tells pay_operate which action was chosen.
            parame.put("auth", auth);
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "pay_operate", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(PayDetailActivity.this, response);
                                String code = response.getJSONObject("status").getString("code");
                                // Handled the same way as the pay_delete reply above.
                                switch (code) {
                                    case "0":
                                        showToast(name + "成功！");
                                        removeActivity();
                                        break;
                                    case Constant.RE_LOGO_IN:
                                        startActivity(new Intent(PayDetailActivity.this, LoginActivity.class));
                                        break;
                                    default:
                                        showToast(response.getJSONObject("status").getString("msg"));
                                        break;
                                }
                            } catch (JSONException e1) {
                                Log.e("JSONException", e1.getMessage());
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // As elsewhere in this class, only this failure text produces a toast.
                            if ("fail status=500".equals(errorMsg)) {
                                showToast("数据错误！");
                            }

                        }
                    });
        }
    }
}
