/*
 * Shows one installation order, whose id comes in as the "id" intent extra, together with its
 * client, payment, device and the action buttons the server allows for it. Every request is a JSON
 * POST to the single "serverUrl" property, and each is told which action to perform by name.
 * onCreate binds the views and then calls getDetails. getDetails posts "setup_info" and, in the
 * same call, getAuth posts "setup_auth". Only when setup_info succeeds is clientId known, so
 * getClientList is chained from that reply. Tapping an action button can open another screen or,
 * after confirmation, call submitAuth. A successful submitAuth closes the page. Pull-to-refresh
 * and onRestart both re-run getDetails.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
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
import com.mirefen.bean.IntallDetails;
import com.mirefen.bean.device;
import com.mirefen.bean.pay;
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

public class InstallDetailsActivity extends BaseAppCompatActivity {

    /**
     * One client instance serves every request on this page, and each request is tagged with this
     * activity.
     */
    private MyOkHttp myOkHttp = new MyOkHttp();
    /**
     * Backs the action-button row. getAuth clears this field and then points it at a freshly
     * parsed list. The item click handler reads positions from this field, so it has to stay the
     * same list that was last passed to adapter.update.
     */
    private List<Auth> auths = new ArrayList<>();
    private AuthRecyclerViewAdapter adapter;
    private TextView isNew;
    private TextView remark;
    private TextView clientImage;
    private TextView deviceModel;
    private TextView deviceNumber;
    private TextView deviceSn;
    private TextView clientPhone;
    private TextView clientPhone1;
    private TextView clientName;
    private TextView contactName;
    private TextView moveUserId;
    private TextView setupUserId;
    private TextView verifyUserId;
    private TextView financeUserId;
    private TextView serialNumber;
    private TextView carNumber;
    private TextView isCompany;
    private TextView installPhone;
    private TextView sim;
    private TextView vin;
    private TextView clientCreateTime;
    private TextView deviceCreateTime;
    private TextView installCreateTime;
    private TextView installCompleteTime;
    private LinearLayout deviceLinearLayout;
    private LinearLayout payLinearLayout;
    private TextView payCreateTime;
    private TextView paySerialNumber;
    private TextView price;
    private TextView priceReal;
    private TextView payType;
    private TextView payPrice;
    private TextView payStatusName;
    private ScrollView scrollView;
    private AlertView mAlertView;
    /**
     * Set from the setup_info reply, not from the intent. Until that reply arrives it is null, so
     * the history and install-image buttons would send a null "setup_id" extra if tapped too
     * early.
     */
    private String setupId;
    /**
     * Filled from setup_info before getClientList is called, which depends on it. Also sent by the
     * client-image button.
     */
    private String clientId;
    private TextView historyRecords;
    private TextView imageMessage;
    /**
     * Nested pay and device objects from the latest setup_info reply. They are overwritten on
     * every refresh.
     */
    private pay payInfo;
    private device deviceInfo;
    private TextView deviceType;
    private SmartRefreshLayout smartRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before getDetails, because the response handlers write into the text
        // views and into the adapter that initView sets up.
        super.onCreate(savedInstanceState);
        initView();
        getDetails();
    }

    private void initView(){
        // findView has to come first, since the three setup methods after it use the fields it
        // fills.
        findView();
        clickEvent();
        setRecyclerView();
        setSmartRefreshLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_install_details;
    }


    /**
     * Wires the three navigation links. History and install images pass the server-side setup id.
     * Client images passes clientId under "client_id".
     */
    public void clickEvent() {
        historyRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstallDetailsActivity.this, HistoryRecords.class).putExtra("setup_id",setupId));
            }
        });
        imageMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstallDetailsActivity.this, InstallImagesActivity.class).putExtra("setup_id", setupId));
            }
        });
        clientImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstallDetailsActivity.this, ClientImagesActivity.class).putExtra("client_id", clientId));
            }
        });
    }

    /**
     * Binds every view field by resource id. Any field used by the response handlers must be
     * assigned here, or its setText call would hit null.
     */
    public void findView() {
        sim = findViewById(R.id.sim);
        vin = findViewById(R.id.vin);
        price = findViewById(R.id.price);
        isNew = findViewById(R.id.is_new);
        remark = findViewById(R.id.remark);
        scrollView = findViewById(R.id.scrollView);
        payType = findViewById(R.id.pay_type);
        payPrice = findViewById(R.id.pay_price);
        deviceSn = findViewById(R.id.device_sn);
        priceReal = findViewById(R.id.price_real);
        isCompany = findViewById(R.id.is_company);
        carNumber = findViewById(R.id.car_number);
        deviceType = findViewById(R.id.device_type);
        clientName = findViewById(R.id.client_name);
        deviceModel = findViewById(R.id.device_model);
        clientPhone = findViewById(R.id.client_phone);
        moveUserId = findViewById(R.id.move_user_id);
        contactName = findViewById(R.id.contact_name);
        clientImage = findViewById(R.id.client_image);
        deviceNumber = findViewById(R.id.device_number);
        imageMessage = findViewById(R.id.image_Message);
        serialNumber = findViewById(R.id.serial_number);
        clientPhone1 = findViewById(R.id.client_phone1);
        installPhone = findViewById(R.id.install_phone);
        setupUserId = findViewById(R.id.setup_user_id);
        verifyUserId = findViewById(R.id.verify_user_id);
        financeUserId = findViewById(R.id.finance_user_id);
        payStatusName = findViewById(R.id.pay_status_name);
        payCreateTime = findViewById(R.id.pay_create_time);
        historyRecords = findViewById(R.id.history_records);
        payLinearLayout = findViewById(R.id.pay_LinearLayout);
        paySerialNumber = findViewById(R.id.pay_serial_number);
        clientCreateTime = findViewById(R.id.client_create_time);
        deviceCreateTime = findViewById(R.id.device_create_time);
        installCreateTime = findViewById(R.id.install_create_time);
        deviceLinearLayout = findViewById(R.id.device_LinearLayout);
        installCompleteTime = findViewById(R.id.install_complete_time);
        // Pull-to-refresh container that wraps the details page.
        smartRefreshLayout = findViewById(R.id.install_details_refreshLayout);

    }

    /**
     * Sets a classic header and a scaling ball-pulse footer on the refresh layout.
     */
    private void setSmartRefreshLayout() {

        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // getDetails only queues its requests. finishRefresh and finishLoadMore therefore
                // close the spinner right away, before any data has come back.
                getDetails();
                refreshlayout.finishRefresh();
                refreshlayout.finishLoadMore();
            }
        });
    }
    /**
     * Horizontal list of action buttons built from auths. Its click listener picks one of three
     * paths for the tapped Auth.
     */
    private void setRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.auths);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Horizontal orientation, not reversed, so the buttons run left to right in server order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        adapter = new AuthRecyclerViewAdapter(auths);
        adapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());//设置动画
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new AuthRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A null or empty append_list means the action needs no further choices and is
                // handled on this page.
                if (auths.get(position).getAppend_list() == null || auths.get(position).getAppend_list().size() == 0) {
                    // Auth code "3" is the edit action. For example, an Auth with auth "3" and no
                    // append_list opens AddInstallActivity with the original intent id, with no
                    // confirmation asked.
                    if ("3".equals(auths.get(position).getAuth())) {
                        Intent intentEdit = new Intent(InstallDetailsActivity.this, AddInstallActivity.class);
                        intentEdit.putExtra("setup_id", getIntent().getStringExtra("id"));
                        startActivity(intentEdit);
                    } else {
                        // Any other direct action asks for confirmation first. The title is the
                        // action name, and the message is that name followed by the order noun and
                        // a question mark.
                        mAlertView = new AlertView(auths.get(position).getName(), auths.get(position).getName() + "安装单？", null, new String[]{"确定", "取消"}, null, InstallDetailsActivity.this, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int i) {
                                // Index 0 is the first button, "确定", so only that choice submits
                                // the action. "取消" just closes the dialog.
                                if (i == 0) {
                                    submitAuth(auths.get(position).getAuth(), auths.get(position).getName());
                                }
                            }
                        });
                        mAlertView.show();
                    }
                } else {
                    //2.当权限数量大于0的时候需要跳转到带有spinner的页面
                    Intent intentEdit = new Intent(InstallDetailsActivity.this, AutoActivity.class);
                    // The whole Auth, append_list included, is serialized with Gson so the next
                    // screen can rebuild it. "from" tells that screen the request came from an
                    // install order.
                    intentEdit.putExtra("auth",new Gson().toJson(auths.get(position)));
                    intentEdit.putExtra("from","install");
                    intentEdit.putExtra("setup_id",getIntent().getStringExtra("id"));
                    startActivity(intentEdit);
                    // This page is removed after opening the selection screen, as it is after a
                    // successful submitAuth.
                    removeActivity();
                }
            }
        });
    }

    /**
     * Loads the client section for clientId by posting "client_info". It is only called from the
     * setup_info success path, so clientId is already set by the time it runs.
     */
    private void getClientList() {

        Map<String, Object> parame = new HashMap<>(10);
        parame.put("client_id", clientId);
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "client_info", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("reposde", response + "");
                        try {

                            // The response goes through judgeState before the status code is read.
                            judgeState(InstallDetailsActivity.this, response);

                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                JSONObject clientInfo = response.getJSONObject("client_info").getJSONObject("data");
                                // is_company "1" shows company and "0" shows individual. Any other
                                // value leaves the previous text in place.
                                if ("1".equals(clientInfo.getString("is_company"))) {
                                    isCompany.setText("公司");
                                } else if ("0".equals(clientInfo.getString("is_company"))) {
                                    isCompany.setText("个人");
                                }
                                clientName.setText(clientInfo.getString("name"));
                                clientPhone.setText(clientInfo.getString("phone"));
                                clientPhone1.setText(clientInfo.getString("phone1"));
                                clientCreateTime.setText(Utils.formatDateTime(clientInfo.getString("create_time")));
                            } else if (Constant.NO_DATA_ROW.equals(response.getJSONObject("status").getString("code"))) {
                                showToast(response.getJSONObject("status").getString("msg"));
                                scrollView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e1) {
                            // Malformed JSON is only logged. The fields already filled keep their
                            // values.
                            Log.e("JSONException", e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // Only the exact "fail status=500" message produces a toast. Other
                        // failures pass silently.
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    /**
     * Reloads the whole page. It reads the setup id from the intent on each call, so a refresh
     * always asks for the same order.
     */
    public void getDetails() {

        Map<String, Object> parame = new HashMap<>(10);
        parame.put("setup_id", getIntent().getStringExtra("id"));
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "setup_info", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {

                            judgeState(InstallDetailsActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {

                                Gson gson = new Gson();
                                // The "data" member is read as a string and parsed by Gson into
                                // IntallDetails. Nested pay and device objects come along as part
                                // of it.
                                IntallDetails intallDetails = gson.fromJson(response.getJSONObject("setup_info").getString("data"), IntallDetails.class);
                                getToolbarTitle().setText("安装状态:" + intallDetails.getStatus_name());
                                // clientId must be stored before getClientList is called, because
                                // that request reads it.
                                clientId = intallDetails.getClient_id();
                                getClientList();
                                // The is_new codes "0", "1" and "2" map to maintenance, new
                                // install and re-adjustment. Any other code keeps whatever the
                                // view showed before.
                                switch (intallDetails.getIs_new()){
                                    case "0":
                                        isNew.setText("维护");
                                        break;
                                    case "1":
                                        isNew.setText("新装");
                                        break;
                                    case "2":
                                        isNew.setText("新调");
                                        break;
                                        default:
                                            break;
                                }

                                // Optional text fields fall back to "无" with a leading tab when
                                // null, so a missing SIM or VIN still fills its row.
                                if (intallDetails.getSim() != null) {
                                    sim.setText(intallDetails.getSim());
                                } else {
                                    sim.setText("	无");
                                }
                                if (intallDetails.getVin() != null) {
                                    vin.setText(intallDetails.getVin());
                                } else {
                                    vin.setText("	无");
                                }

                                setupId = intallDetails.getSetup_id();
                                remark.setText(intallDetails.getRemark());
                                installPhone.setText(intallDetails.getPhone());
                                carNumber.setText(intallDetails.getCar_number());
                                contactName.setText(intallDetails.getContact_name());
                                if (intallDetails.getMove_user_name() != null) {
                                    moveUserId.setText(intallDetails.getMove_user_name());
                                } else {
                                    moveUserId.setText("	无");
                                }
                                serialNumber.setText(intallDetails.getSerial_number());
                                setupUserId.setText(intallDetails.getSetup_user_name());
                                verifyUserId.setText(intallDetails.getVerify_user_name());
                                if (intallDetails.getFinance_user_name() != null) {
                                    financeUserId.setText(intallDetails.getFinance_user_name());
                                } else {
                                    financeUserId.setText("	无");
                                }
                                // A null complete time means the order is not finished, and a "not
                                // completed yet" text is shown instead of a date.
                                if (intallDetails.getComplete_time() != null) {
                                    installCompleteTime.setText(Utils.formatDateTime(intallDetails.getComplete_time()));
                                } else {
                                    installCompleteTime.setText("	当前未完成");
                                }
                                installCreateTime.setText(Utils.formatDateTime(intallDetails.getCreate_time()));
                                if (intallDetails.getPrice() != null) {
                                    // Prices are wrapped in tabs with the yuan unit. For example,
                                    // a price of "120" is shown as tab, 120, tab, 元. A null price
                                    // shows "无" with no tabs.
                                    price.setText("	" + intallDetails.getPrice() + "	元");
                                } else {
                                    price.setText("无");
                                }
                                if (intallDetails.getPrice_real() != null) {
                                    priceReal.setText("	" + intallDetails.getPrice_real() + "	元");
                                } else {
                                    priceReal.setText("无");
                                }
                                payInfo = intallDetails.getPay();
                                deviceInfo = intallDetails.getDevice();
                                // With no payment, the pay section is hidden. The section is made
                                // visible again explicitly, because an earlier refresh may have
                                // hidden it.
                                if (intallDetails.getPay() == null) {
                                    payLinearLayout.setVisibility(View.GONE);
                                } else {
                                    payLinearLayout.setVisibility(View.VISIBLE);
                                    // Payment type "0" is cash and "1" is WeChat QR payment. Any
                                    // other code, for example "2", gets the generic "other payment
                                    // method" label.
                                    switch (payInfo.getType()) {
                                        case "0":
                                            payType.setText("现金支付");
                                            break;
                                        case "1":
                                            payType.setText("微信扫码支付");
                                            break;
                                        default:
                                            payType.setText("其他支付方式");
                                            break;
                                    }
                                    payPrice.setText(payInfo.getPrice() + "	元");
                                    payStatusName.setText(payInfo.getStatus_name());
                                    paySerialNumber.setText(payInfo.getSerial_number());
                                    payCreateTime.setText(Utils.formatDateTime(payInfo.getCreate_time()));
                                }


                                // The device section follows the same hide and show rule as the
                                // pay section. The device type label is fixed here rather than
                                // taken from the reply.
                                if (intallDetails.getDevice() == null) {
                                    deviceLinearLayout.setVisibility(View.GONE);
                                } else {
                                    deviceLinearLayout.setVisibility(View.VISIBLE);
                                    deviceType.setText("北斗");
                                    deviceSn.setText(deviceInfo.getSn());
                                    deviceModel.setText(deviceInfo.getDevice_model());
                                    deviceNumber.setText(deviceInfo.getDevice_number());
                                    deviceCreateTime.setText(Utils.formatDateTime(deviceInfo.getCreate_time()));
                                }


                            }

                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
        // Called right after the setup_info request is queued, not from its callback. The two
        // requests therefore run side by side, and the buttons load even when setup_info fails.
        getAuth();
    }

    /**
     * Fetches the actions allowed on this order by posting "setup_auth". It refreshes the button
     * row only when the status code is "0".
     */
    public void getAuth() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.clear();
        parame.put("setup_id", getIntent().getStringExtra("id"));
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "setup_auth", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(InstallDetailsActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // The old list is emptied before the new one is parsed. Other
                                // codes and JSON errors leave the previous buttons as they were.
                                auths.clear();
                                Log.e("append_list", "___________________________________" + response);
                                String listStr = response.getJSONObject("setup_auth").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                // A TypeToken keeps the generic element type, so Gson builds Auth
                                // objects rather than maps. For example, a "list" with two entries
                                // produces two buttons.
                                auths = gson.fromJson(listStr, new TypeToken<ArrayList<Auth>>() {
                                }.getType());
                                // The adapter is handed the new list object, which keeps it in
                                // step with the auths field read by the click handler.
                                adapter.update(auths);
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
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

    /**
     * Carries out a confirmed action. The branch is chosen by the display name, not the auth code:
     * the name "删除" always posts "setup_delete" with only the setup id, whatever auth holds. Every
     * other name posts "setup_operate" with both setup id and auth.
     */
    public void submitAuth(final String auth, final String name) {
        Map<String, Object> parame = new HashMap<>(10);
        if ("删除".equals(name)) {
            parame.put("setup_id", getIntent().getStringExtra("id"));
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "setup_delete", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(InstallDetailsActivity.this, response);
                                if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                    // On success the page shows the action name plus a success
                                    // word, then closes, because the order it shows may now be
                                    // changed or gone.
                                    showToast(name + "成功！");
                                    removeActivity();
                                } else {
                                    // A non-zero code shows the server's own message and keeps the
                                    // page open.
                                    showToast(response.getJSONObject("status").getString("msg"));
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            if ("fail status=500".equals(errorMsg)) {
                                showToast("数据错误！");
                            }
                        }
                    });
        } else {
            parame.clear();
            parame.put("setup_id", getIntent().getStringExtra("id"));
            // The auth code tells the server which operation to run on the order identified by
            // setup_id.
            parame.put("auth", auth);
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "setup_operate", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(InstallDetailsActivity.this, response);
                                if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                    // Same success handling as the delete branch: toast, then
                                    // close the page.
                                    showToast(name + "成功！");
                                    removeActivity();
                                } else {
                                    // On failure the page stays open and shows the server's
                                    // message, as in the delete branch.
                                    showToast(response.getJSONObject("status").getString("msg"));
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // As in the other requests, only a 500 failure is reported to the
                            // user.
                            if ("fail status=500".equals(errorMsg)) {
                                showToast("数据错误！");
                            }
                        }
                    });
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads details, client info and buttons whenever the activity comes back to the
        // foreground, for example after returning from AddInstallActivity. Changes made on another
        // screen are then shown here.
        getDetails();
    }
}
