/*
 * Shows one purchase order, fetched by the id passed in the launching intent, along with the
 * actions the server offers on it. getDetails sends a purchase_info request that fills the text
 * views and stores purchaseInfo, then at once sends purchase_auth, whose list replaces auths and
 * goes into the horizontal action row. Tapping an action does one of three things: it opens
 * AutoActivity when the action carries an append list, opens AddProcurementActivity prefilled from
 * purchaseInfo for auth "3", or asks for confirmation and calls submitAuth, which posts
 * purchase_delete or purchase_operate. Both loads run again on pull-to-refresh and whenever the
 * activity restarts, so changes made on screens opened from here appear on return.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mirefen.adapter.AuthRecyclerViewAdapter;
import com.mirefen.bean.Auth;
import com.mirefen.bean.PurchaseInfo;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.ui.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcurementDetailsActivity extends BaseAppCompatActivity {
    /**
     * One client, created in the constructor, sends every request this screen makes.
     */
    private MyOkHttp myOkHttp;
    private TextView count, price, deviceType, remark, allPrice, createTime, completeTime, serialNumber, factorySerialNumber;
    private TextView factoryName, factoryPhone, factoryAddress, initiateUserName, verifyUserName;
    private AlertView mAlertView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Starts empty and is replaced in initView by the intent's "id" extra. Every request except
     * purchase_auth reads the id from this field.
     */
    private String purchaseId = "";
    /**
     * Null until a purchase_info reply with status code "0" is parsed. The edit action returns
     * early while it is still null.
     */
    private PurchaseInfo purchaseInfo;
    /**
     * Created in the constructor so the adapter can be built before any reply arrives. Each
     * successful purchase_auth reply points this field at a newly parsed list, and that list is
     * the one the click handler indexes.
     */
    private List<Auth> auths;
    private AuthRecyclerViewAdapter adapter;

    public ProcurementDetailsActivity() {
        this.myOkHttp = new MyOkHttp();
        this.auths = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_procurement_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("采购详情");
        getSubTitle().setText("");

        initView();
    }

    private void initView() {
        this.count = findViewById(R.id.count);
        this.price = findViewById(R.id.price);
        this.remark = findViewById(R.id.remark);
        this.allPrice = findViewById(R.id.all_price);
        this.createTime = findViewById(R.id.create_time);
        this.deviceType = findViewById(R.id.device_type);
        this.factoryName = findViewById(R.id.factory_name);
        this.factoryPhone = findViewById(R.id.factory_phone);
        this.completeTime = findViewById(R.id.complete_time);
        this.serialNumber = findViewById(R.id.serial_number);
        this.factoryAddress = findViewById(R.id.factory_address);
        // Kept as a local because it is only needed for the click listener set below.
        TextView historyRecords = findViewById(R.id.history_records);
        this.verifyUserName = findViewById(R.id.verify_user_name);
        this.initiateUserName = findViewById(R.id.initiate_user_name);
        this.factorySerialNumber = findViewById(R.id.factory_serial_number);
        this.smartRefreshLayout = findViewById(R.id.install_details_refreshLayout);

        // Read after the views are found but before getDetails runs, because both the requests and
        // the history listener use it.
        this.purchaseId = getIntent().getStringExtra("id");
        setRecyclerView();
        setSmartRefreshLayout();

        historyRecords.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The history screen receives the id under the key "purchase_id", not "id".
                ProcurementDetailsActivity.this.startActivity(new Intent(ProcurementDetailsActivity.this, HistoryRecords.class).putExtra("purchase_id", ProcurementDetailsActivity.this.purchaseId));
            }
        });
        getDetails();
    }

    private void setRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.auths);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The actions lay out in a single row. Nested
        // scrolling is off so the row does not take scroll gestures from the enclosing page.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with the same empty list object as auths. Later lists reach it
        // through update.
        this.adapter = new AuthRecyclerViewAdapter(this.auths);
        this.adapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.adapter);
        this.adapter.setItemClickListener(new AuthRecyclerViewAdapter.OnItemClickListener() {
            // The edit branch reads purchaseInfo, which is only set after a successful purchase_info
            // response. An edit tapped before that response arrives has no order data to use.
            public void onItemClick(final int position) {
                // A null append list counts as empty. An action with a non-empty append list skips
                // both branches below and falls through to AutoActivity.
                if (ProcurementDetailsActivity.this.auths.get(position).getAppend_list() == null || ProcurementDetailsActivity.this.auths.get(position).getAppend_list().size() == 0) {
                    // Auth "3" reopens the order form in update mode, prefilled with the current
                    // factory, device type, count, price and remark.
                    if ("3".equals(ProcurementDetailsActivity.this.auths.get(position).getAuth())) {
                        if (ProcurementDetailsActivity.this.purchaseInfo == null) {
                            return;
                        }
                        Intent intent = new Intent(ProcurementDetailsActivity.this, AddProcurementActivity.class);
                        intent.putExtra("purchase_update", "purchase_update");
                        intent.putExtra("purchase_id", ProcurementDetailsActivity.this.purchaseInfo.getPurchase_id());
                        intent.putExtra("factory_name", ProcurementDetailsActivity.this.purchaseInfo.getFactory().getName());
                        intent.putExtra("factory_id", ProcurementDetailsActivity.this.purchaseInfo.getFactory_id());
                        intent.putExtra("device_type", ProcurementDetailsActivity.this.purchaseInfo.getDevice_type());
                        intent.putExtra("count", ProcurementDetailsActivity.this.purchaseInfo.getCount());
                        intent.putExtra("price", ProcurementDetailsActivity.this.purchaseInfo.getPrice());
                        intent.putExtra("remark", ProcurementDetailsActivity.this.purchaseInfo.getRemark());
                        ProcurementDetailsActivity.this.startActivity(intent);
                        return;
                    } else {
                        // Any other action without an append list must be confirmed first. Title
                        // and message are built from the action name, e.g. name "X" gives "确认X"
                        // and "确认X采购单？".
                        ProcurementDetailsActivity.this.mAlertView = new AlertView("确认" + ProcurementDetailsActivity.this.auths.get(position).getName(), "确认" + ProcurementDetailsActivity.this.auths.get(position).getName() + "采购单？", null, new String[]{"确定", "取消"}, null, ProcurementDetailsActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                            public void onItemClick(Object object, int i) {
                                // Index 0 is the first button, "确定". Any other index sends
                                // nothing.
                                if (i == 0) {
                                    ProcurementDetailsActivity.this.submitAuth(ProcurementDetailsActivity.this.auths.get(position).getAuth(), ProcurementDetailsActivity.this.auths.get(position).getName());
                                }
                            }
                        });
                        ProcurementDetailsActivity.this.mAlertView.show();
                        return;
                    }
                }
                // The whole action object is passed as JSON, with "from" set to "purchase" and the
                // order id alongside it.
                Intent intent = new Intent(ProcurementDetailsActivity.this, AutoActivity.class);
                intent.putExtra("auth", new Gson().toJson(ProcurementDetailsActivity.this.auths.get(position)));
                intent.putExtra("from", "purchase");
                intent.putExtra("purchase_id", ProcurementDetailsActivity.this.purchaseId);
                ProcurementDetailsActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Sets a classic header and a ball-pulse footer. Only a refresh listener is attached, so
     * pulling down reloads the page.
     */
    private void setSmartRefreshLayout() {
        this.smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        this.smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        this.smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(@NonNull RefreshLayout refresh) {
                // Reloads both the order details and the action list.
                ProcurementDetailsActivity.this.getDetails();
                // The indicator is closed as soon as the requests are queued, not when their
                // replies come back.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }
        });
    }

    public void getDetails() {
        Map<String, Object> parame = new HashMap<>(10);

        parame.put("purchase_id", this.purchaseId);
        // The URL comes from the "serverUrl" property. The body is built by MyOkHttp.getParameter
        // from the action name "purchase_info" and this map.
        this.myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl")).jsonParams(MyOkHttp.getParameter(this, "purchase_info", parame)).tag(this).enqueue(new JsonResponseHandler() {
            @SuppressLint("SetTextI18n")
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // judgeState receives every reply before the status code is checked.
                    judgeState(ProcurementDetailsActivity.this, response);
                    // Only status code "0" updates the screen. Any other code leaves the previous
                    // values in place.
                    if ("0".equals(response.getJSONObject("status").getString("code"))) {
                        // The order itself is the JSON string stored under purchase_info.data.
                        ProcurementDetailsActivity.this.purchaseInfo = new Gson().fromJson(response.getJSONObject("purchase_info").getString("data"), PurchaseInfo.class);
                        Log.e("onSuccess", "purchaseInfo: " + ProcurementDetailsActivity.this.purchaseInfo);
                        // Count and price get unit suffixes after a tab, e.g. a count of 5 shows
                        // as "5\t台".
                        ProcurementDetailsActivity.this.count.setText(ProcurementDetailsActivity.this.purchaseInfo.getCount() + "\t台");
                        ProcurementDetailsActivity.this.price.setText(ProcurementDetailsActivity.this.purchaseInfo.getPrice() + "\t元");
                        // A null remark is replaced by the placeholder "\t无".
                        if (ProcurementDetailsActivity.this.purchaseInfo.getRemark() != null) {
                            ProcurementDetailsActivity.this.remark.setText(ProcurementDetailsActivity.this.purchaseInfo.getRemark());
                        } else {
                            ProcurementDetailsActivity.this.remark.setText("\t无");
                        }
                        // The total is shown as the server sends it in all_price; it is not
                        // computed here from count times price.
                        ProcurementDetailsActivity.this.allPrice.setText("\t" + ProcurementDetailsActivity.this.purchaseInfo.getAll_price() + "\t元");
                        // The device type shows fixed text and is not read from purchaseInfo.
                        ProcurementDetailsActivity.this.deviceType.setText("\t北斗");
                        ProcurementDetailsActivity.this.serialNumber.setText("\t" + ProcurementDetailsActivity.this.purchaseInfo.getSerial_number());
                        ProcurementDetailsActivity.this.verifyUserName.setText("\t" + ProcurementDetailsActivity.this.purchaseInfo.getVerify_user_name());
                        ProcurementDetailsActivity.this.initiateUserName.setText("\t" + ProcurementDetailsActivity.this.purchaseInfo.getInitiate_user_name());
                        ProcurementDetailsActivity.this.createTime.setText("\t" + Utils.formatDateTime(ProcurementDetailsActivity.this.purchaseInfo.getCreate_time()));
                        // A null completion time means the order is still open, so a status text
                        // takes the place of a date.
                        if (ProcurementDetailsActivity.this.purchaseInfo.getComplete_time() != null) {
                            ProcurementDetailsActivity.this.completeTime.setText("\t" + Utils.formatDateTime(ProcurementDetailsActivity.this.purchaseInfo.getComplete_time()));
                        } else {
                            ProcurementDetailsActivity.this.completeTime.setText("\t当前未完成状态");
                        }
                        // These four lines call getFactory() without a null check, so they rely on
                        // the reply including a factory object.
                        ProcurementDetailsActivity.this.factorySerialNumber.setText("\t" + ProcurementDetailsActivity.this.purchaseInfo.getFactory().getSerial_number());
                        ProcurementDetailsActivity.this.factoryName.setText("\t" + ProcurementDetailsActivity.this.purchaseInfo.getFactory().getName());
                        ProcurementDetailsActivity.this.factoryPhone.setText("\t" + ProcurementDetailsActivity.this.purchaseInfo.getFactory().getPhone());
                        ProcurementDetailsActivity.this.factoryAddress.setText("\t" + ProcurementDetailsActivity.this.purchaseInfo.getFactory().getAddress());
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the views keep their earlier text.
                    Log.e("JSONException", e.getMessage());
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, String errorMsg) {
                // Only the exact failure message "fail status=500" produces a toast. Other
                // failures pass without any message.
                if ("fail status=500".equals(errorMsg)) {
                    ProcurementDetailsActivity.this.showToast("数据错误！");
                }
            }
        });
        // Sent without waiting for purchase_info, so the two replies may arrive in either order.
        getPurchaseAuth();
    }

    public void getPurchaseAuth() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.clear();
        // The id is read from the intent again here. It is the same value that initView stored in
        // purchaseId.
        parame.put("purchase_id", getIntent().getStringExtra("id"));

        this.myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl")).jsonParams(MyOkHttp.getParameter(this, "purchase_auth", parame)).tag(this).enqueue(new JsonResponseHandler() {
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("response", "" + response);
                try {
                    judgeState(ProcurementDetailsActivity.this, response);
                    if ("0".equals(response.getJSONObject("status").getString("code"))) {
                        ProcurementDetailsActivity.this.auths.clear();
                        String listStr = response.getJSONObject("purchase_auth").getJSONObject("data").getString("list");
                        // Gson needs a TypeToken to build a typed ArrayList of Auth from the JSON
                        // array string found under purchase_auth.data.list.
                        ProcurementDetailsActivity.this.auths = new Gson().fromJson(listStr, new TypeToken<ArrayList<Auth>>() {
                        }.getType());
                        // The adapter receives the same new list object that the click handler
                        // reads, so positions in the row match indexes into auths.
                        ProcurementDetailsActivity.this.adapter.update(ProcurementDetailsActivity.this.auths);
                    }
                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, String errorMsg) {
                if ("fail status=500".equals(errorMsg)) {
                    ProcurementDetailsActivity.this.showToast("数据错误！");
                }
            }
        });
    }

    /**
     * Confirmed actions end up here. The name chooses the endpoint, and auth is sent only on the
     * operate path.
     */
    public void submitAuth(final String auth, final String name) {
        Map<String, Object> parame = new HashMap<>(10);

        // The action named "删除" posts purchase_delete with the order id alone and ignores auth.
        if ("删除".equals(name)) {
            parame.put("purchase_id", this.purchaseId);
            this.myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl")).jsonParams(MyOkHttp.getParameter(this, "purchase_delete", parame)).tag(this).enqueue(new JsonResponseHandler() {
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        judgeState(ProcurementDetailsActivity.this, response);
                        if ("0".equals(response.getJSONObject("status").getString("code"))) {
                            // On success the toast joins the action name with "成功！" before
                            // removeActivity is called. On a nonzero code the server's status msg
                            // is shown instead.
                            ProcurementDetailsActivity.this.showToast(name + "成功！");
                            ProcurementDetailsActivity.this.removeActivity();
                            return;
                        }
                        ProcurementDetailsActivity.this.showToast(response.getJSONObject("status").getString("msg"));
                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());
                        e.printStackTrace();
                    }
                }

                public void onFailure(int statusCode, String errorMsg) {
                    if ("fail status=500".equals(errorMsg)) {
                        ProcurementDetailsActivity.this.showToast("数据错误！");
                    }
                }
            });
            // This return keeps the delete path from also posting purchase_operate.
            return;
        }

        parame.clear();
        parame.put("purchase_id", this.purchaseId);
        // Any other action sends both the order id and its auth value to purchase_operate.
        parame.put("auth", auth);
        this.myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl")).jsonParams(MyOkHttp.getParameter(this, "purchase_operate", parame)).tag(this).enqueue(new JsonResponseHandler() {
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    judgeState(ProcurementDetailsActivity.this, response);
                    if ("0".equals(response.getJSONObject("status").getString("code"))) {
                        ProcurementDetailsActivity.this.showToast(name + "成功！");
                        ProcurementDetailsActivity.this.removeActivity();
                        return;
                    }
                    ProcurementDetailsActivity.this.showToast(response.getJSONObject("status").getString("msg"));
                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, String errorMsg) {
                if ("fail status=500".equals(errorMsg)) {
                    ProcurementDetailsActivity.this.showToast("数据错误！");
                }
            }
        });
    }

    /**
     * Returning from the edit, history or AutoActivity screens reloads the order and its actions,
     * so changes made there are shown.
     */
    protected void onRestart() {
        super.onRestart();
        getDetails();
    }
}
