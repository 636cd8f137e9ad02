/*
 * Builds a form to add or edit an installation record and submits it as a JSON POST to the server
 * URL held in the app's properties. Edit mode starts when the launching intent carries a non-empty
 * setup_id: getData loads the record into the fields and into setupCreate, and a submit then calls
 * update instead of add. The pickers for installation type and staff write their chosen codes and
 * ids into the shared setupCreate. The client is picked in ClientActivity and returns through
 * onNewIntent and onRestart as clientId. checkEdit must pass before either request is sent.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.bean.Client;
import com.mirefen.bean.IntallDetails;
import com.mirefen.bean.SetupCreate;
import com.mirefen.bean.UserSetup;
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

public class AddInstallActivity extends BaseAppCompatActivity {
    private AutoCompleteTextView carNumber;
    private AutoCompleteTextView contactName;
    private AutoCompleteTextView remark;
    private AutoCompleteTextView phone;
    private AlertView mAlertView;
    private int type = 0;
    private MyOkHttp myOkHttp;
    private TextView company;
    /**
     * Id of the record being edited; it stays "" in add mode and is sent as setup_id by getData
     * and update.
     */
    private String stupId;
    private TextView setupUserId, verifyUserId, installationType;
    /**
     * Client id sent with add and update; it stays "" until the record is loaded, or a client
     * comes back in onRestart, and checkEdit refuses to submit while it is empty.
     */
    private String clientId = "";
    /**
     * Both values are captured once in onCreate, so a later setIntent in onNewIntent does not
     * change whether a submit adds or updates.
     */
    private Bundle intentExtra;
    private List<Client> clientList;
    /**
     * Shared form state: checkEdit copies the text fields into it, the pickers set is_new and the
     * staff ids, and getData replaces the whole object with the loaded record.
     */
    private SetupCreate setupCreate;
    private String intentString;
    /**
     * Staff list from the last user_setup_find reply; showAlert builds its choices from it.
     */
    private List<UserSetup> setupList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_install;
    }

    /**
     * The fields are set up here, before onCreate runs, so the lists and setupCreate are never
     * null when the first click or reply arrives.
     */
    public AddInstallActivity() {
        myOkHttp = new MyOkHttp();
        stupId = "";
        clientList = new ArrayList<>();
        setupCreate = new SetupCreate();
        setupList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         *设置文字 并添加监听事件
         */
        getSubTitle().setText("提交");
        // Edit mode needs both extras and a setup_id other than ""; for example, setup_id "12"
        // shows the edit title and loads record 12, while no extras or an empty id keep the add
        // title.
        if (getIntent().getExtras() != null) {
            if (!"".equals(getIntent().getStringExtra("setup_id"))) {
                stupId = getIntent().getStringExtra("setup_id");
                getToolbarTitle().setText("编辑");
                // getData only sends the request here; the views it fills are looked up in
                // inivView below, before the reply is handled.
                getData();
            } else {
                getToolbarTitle().setText("添加安装");
            }
        } else {
            getToolbarTitle().setText("添加安装");
        }

        /**
         * 添加/修改逻辑
         */
        intentString = getIntent().getStringExtra("setup_id");
        intentExtra = getIntent().getExtras();
        // The submit text in the toolbar posts the form, but only once checkEdit has passed.
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check has already shown its own toast, so nothing is sent.
                if (checkEdit()) {
                    if (intentExtra != null) {
                        if (!"".equals(intentString)) {
                            update();
                        } else {
                            add();
                        }
                    } else {
                        add();
                    }
                }
            }
        });
        inivView();
        // On the first load clientId is usually still "", so this call only fetches the list;
        // getData calls it again once the record's client id is known.
        getClientList();
    }

    /**
     * Copies the trimmed text of the four text fields into setupCreate, then checks the required
     * values in a fixed order and returns false at the first gap. For example, with no client and
     * no phone only the client toast appears. Car number, contact name and remark may be empty.
     * add and update rely on this copy, so they send trimmed values.
     */
    private boolean checkEdit() {
        setupCreate.setCar_number(carNumber.getText().toString().trim());
        setupCreate.setContact_name(contactName.getText().toString().trim());
        setupCreate.setPhone(phone.getText().toString().trim());
        setupCreate.setRemark(remark.getText().toString().trim());
        Log.e("checkEdit", setupCreate.toString());
        if (TextUtils.isEmpty(clientId)) {
            myToast("请选择客户");
            return false;
        } else if (TextUtils.isEmpty(setupCreate.getIs_new())) {
            myToast("请选择安装类型");
            return false;
        } else if (TextUtils.isEmpty(setupCreate.getVerify_user_id())) {
            myToast("请选择验收员");
            return false;
        } else if (TextUtils.isEmpty(setupCreate.getSetup_user_id())) {
            myToast("请选择安装员");
            return false;
        } else if (TextUtils.isEmpty(setupCreate.getPhone())) {
            myToast("联系电话不可为空");
            return false;
        } else if (!Utils.isMobileNO(setupCreate.getPhone())) {
            myToast("联系电话格式不正确");
            return false;
        }
        return true;
    }

    /**
     * Shows a short toast on this activity; the network callbacks also use the inherited
     * showToast.
     */
    void myToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 控件加载
     */
    private void inivView() {
        company = findViewById(R.id.company);
        phone = findViewById(R.id.phone);
        carNumber = findViewById(R.id.car_number);
        contactName = findViewById(R.id.contact_name);
        remark = findViewById(R.id.remark);
        setupUserId = findViewById(R.id.setup_user_id);
        verifyUserId = findViewById(R.id.verify_user_id);
        installationType = findViewById(R.id.installation_type);
        // The list position becomes is_new as a string, so the second choice stores "1"; getData
        // maps these same codes back to labels.
        installationType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertView("安装类型", null, null, null,
                        new String[]{"维护", "新装", "新调"}, AddInstallActivity.this,
                        AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        setupCreate.setIs_new(String.valueOf(position));
                        switch (position) {
                            case 0:
                                installationType.setText("维护");
                                break;
                            case 1:
                                installationType.setText("新装");
                                break;
                            case 2:
                                installationType.setText("新调");
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            }
        });
        // Opens the client list with an AddInstall marker extra; the chosen client is read back in
        // onRestart rather than through a result callback.
        company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent clientIntent = new Intent(AddInstallActivity.this, ClientActivity.class);
                clientIntent.putExtra("AddInstall", "AddInstall");
                startActivity(clientIntent);
            }
        });

        setupUserId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type must be set before getSetupUsers, because the request sends it and showAlert
                // reads it again when an item is tapped. 0 fills the setup user and 1 fills the
                // verify user.
                setupList.clear();
                type = 0;
                getSetupUsers();
            }
        });

        verifyUserId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupList.clear();
                type = 1;
                getSetupUsers();
            }
        });
    }

    /**
     * 获取客户列表
     */
    private void getClientList() {
        // The client list request sends no parameters of its own; 10 is only the initial map
        // capacity.
        Map<String, Object> parame = new HashMap<>(10);

        // Each request posts to serverUrl with an action name ("client_list" here) and the
        // parameter map, both wrapped by MyOkHttp.getParameter, and is tagged with this activity.
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this)
                        .getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "client_list", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(AddInstallActivity.this, response);
                            // A status.code of "0" means success; for any other code this handler
                            // does nothing more.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // The payload sits under a key named after the action:
                                // client_list.data.list holds the JSON array that Gson turns into
                                // Client objects.
                                String clientListStr = response.getJSONObject("client_list").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                clientList = gson.fromJson(clientListStr, new TypeToken<ArrayList<Client>>() {
                                }.getType());

                                // Every client whose id matches clientId sets the company text, so
                                // with duplicate ids the last match wins.
                                for (Client client : clientList) {
                                    if (client.getClient_id().equals(clientId)) {
                                        company.setText(client.getName());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int error_code, String error_msg) {
                        // The reply "fail status=500" gets a fixed data error toast; any other
                        // failure message is shown as it is.
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                        } else {
                            showToast(error_msg);
                        }
                    }
                });
    }

    /**
     * 获取安装/验收人员
     */
    private void getSetupUsers() {
        Map<String, Object> parame = new HashMap<>(10);
        // The type filter goes as "0" or "1", taken from type at the moment of the click.
        parame.put("type", String.valueOf(type));

        myOkHttp.post()
                .url(MyOkHttp.getProperties(this)
                        .getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "user_setup_find", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(AddInstallActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // The staff array is read from user_setup_find.data.list, replaces
                                // setupList and opens the picker at once.
                                String listStr = response.getJSONObject("user_setup_find").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                setupList = gson.fromJson(listStr, new TypeToken<ArrayList<UserSetup>>() {
                                }.getType());
                                showAlert(setupList);
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int error_code, String error_msg) {
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                        } else {
                            showToast(error_msg);
                        }
                    }
                });
    }

    /**
     * 选择安装或验收人员
     */
    private void showAlert(List<UserSetup> list) {
        // An empty list opens a one-button notice asking for staff to be added first, and no id is
        // set.
        if (list.size() != 0) {
            // The names array keeps the order of the list, so a tapped position indexes straight
            // back into list to get the matching user_id.
            String[] strs = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strs[i] = list.get(i).getName();
            }
            mAlertView = new AlertView(null, null, null, null, strs, this,
                    AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (type == 0) {
                        setupCreate.setSetup_user_id(list.get(position).getUser_id());
                        setupUserId.setText(list.get(position).getName());
                        // A chosen value is drawn in the back_btn color at size 18 to set it apart
                        // from the untouched prompt text.
                        setupUserId.setTextColor(ContextCompat.getColor(AddInstallActivity.this, R.color.back_btn));
                        setupUserId.setTextSize(18);
                    } else {
                        setupCreate.setVerify_user_id(list.get(position).getUser_id());
                        verifyUserId.setText(list.get(position).getName());
                        verifyUserId.setTextColor(ContextCompat.getColor(AddInstallActivity.this, R.color.back_btn));
                        verifyUserId.setTextSize(18);
                    }
                }
            });

            mAlertView.show();
        } else {
            mAlertView = new AlertView("缺少人员，请先添加！",
                    null, "知道了", null,
                    null, this, AlertView.Style.Alert, null);
            mAlertView.show();
        }

    }

    /**
     * 添加安装
     */
    private void add() {
        // Sends every form value under setup_create; these values come from setupCreate after
        // checkEdit has just refreshed it.
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("client_id", clientId);
        parame.put("phone", setupCreate.getPhone());
        parame.put("car_number", setupCreate.getCar_number());
        parame.put("contact_name", setupCreate.getContact_name());
        parame.put("remark", setupCreate.getRemark());
        parame.put("setup_user_id", setupCreate.getSetup_user_id());
        parame.put("verify_user_id", setupCreate.getVerify_user_id());
        parame.put("is_new", setupCreate.getIs_new());
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this)
                        .getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "setup_create", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("setup_create", "" + response);

                        try {
                            judgeState(AddInstallActivity.this, response);
                            // On a success code the toast is shown and the activity closes one
                            // second later; on any other code it stays open with the form as it
                            // is.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                myToast("安装添加成功！");
                                // The Handler is built on the thread running this callback and
                                // calls finish after 1000 ms.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        finish();
                                    }

                                }, 1000);
                            }
                        } catch (JSONException e) {
                            // A reply missing an expected key shows the parse message in a toast
                            // here, while the other handlers only log it.
                            showToast("数据错误：" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // A 500 shows a data error; other failures show their own message.
                    @Override
                    public void onFailure(int error_code, String error_msg) {
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                        } else {
                            showToast(error_msg);
                        }
                    }
                });
    }

    /**
     * Sends the same fields as add plus setup_id, under the setup_update action, so the server can
     * tell which record to change.
     */
    private void update() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("phone", setupCreate.getPhone());
        parame.put("car_number", setupCreate.getCar_number());
        parame.put("contact_name", setupCreate.getContact_name());
        parame.put("remark", setupCreate.getRemark());
        parame.put("setup_user_id", setupCreate.getSetup_user_id());
        parame.put("verify_user_id", setupCreate.getVerify_user_id());
        parame.put("client_id", clientId);
        parame.put("is_new", setupCreate.getIs_new());
        parame.put("setup_id", stupId);

        myOkHttp.post()
                .url(MyOkHttp.getProperties(this)
                        .getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "setup_update", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("setup_update", "" + response);
                        try {
                            judgeState(AddInstallActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                myToast("安装修改成功！");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        finish();
                                    }

                                }, 1000);
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // Only the 500 reply shows a toast here; other failure messages are not shown.
                    @Override
                    public void onFailure(int error_code, String error_msg) {
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    /**
     * Loads one record by setup_id and copies it into setupCreate and the visible fields. On a
     * non-zero status it shows the server's message in a dialog instead.
     */
    public void getData() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("setup_id", stupId);

        myOkHttp.post()
                .url(MyOkHttp.getProperties(this)
                        .getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "setup_info", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(AddInstallActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                Gson gson = new Gson();
                                // The record is the JSON object under setup_info.data, turned into
                                // IntallDetails by Gson.
                                IntallDetails intallDetails = gson.fromJson(response.getJSONObject("setup_info").getString("data"), IntallDetails.class);
                                // Rebuilding setupCreate from the record lets checkEdit pass and
                                // update resend the loaded staff ids and type even if no picker is
                                // touched.
                                setupCreate = new SetupCreate(intallDetails.getIs_new(),
                                        intallDetails.getClient_id(),
                                        intallDetails.getPhone(),
                                        intallDetails.getVerify_user_id(),
                                        intallDetails.getSetup_user_id(),
                                        intallDetails.getCar_number(),
                                        intallDetails.getContact_name(),
                                        intallDetails.getRemark());
                                // Code "0" shows 维护, "1" 新装 and "2" 新调, as in the picker; any
                                // other code leaves the field as laid out. The type is still kept
                                // in setupCreate.
                                if ("1".equals(intallDetails.getIs_new())) {
                                    installationType.setText("新装");
                                } else if ("2".equals(intallDetails.getIs_new())) {
                                    installationType.setText("新调");
                                } else if ("0".equals(intallDetails.getIs_new())) {
                                    installationType.setText("维护");
                                }

                                // Setting clientId here, before the second getClientList call,
                                // lets that reply find the client and show its company name.
                                clientId = intallDetails.getClient_id();
                                carNumber.setText(intallDetails.getCar_number());
                                contactName.setText(intallDetails.getContact_name());
                                remark.setText(intallDetails.getRemark());
                                // The staff fields show names, while their ids were already stored
                                // in setupCreate above.
                                setupUserId.setText(intallDetails.getSetup_user_name());
                                verifyUserId.setText(intallDetails.getVerify_user_name());
                                phone.setText(intallDetails.getPhone());
                                getClientList();
                            } else {
                                // A non-zero status shows status.msg in a one-button dialog; its
                                // click handler is empty, so this code takes no further step after
                                // a tap.
                                AlertView alertView = new AlertView("提醒", response.getJSONObject("status").getString("msg"), null,
                                        new String[]{"确定"}, null, AddInstallActivity.this,
                                        AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {

                                    }
                                });
                                alertView.show();
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int error_code, String error_msg) {
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    /**
     * Storing the new intent makes later getIntent calls, such as the one in onRestart, read the
     * extras it delivered rather than the ones that first started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * When the activity comes back to the front, a returned id and name replace the selected
     * client. For example, extras id "7" and name "A" set clientId to "7" and show "A".
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Without an id extra the current client is kept, so returning from the client list
        // without a choice changes nothing.
        if (getIntent().getStringExtra("id") != null) {
            clientId = getIntent().getStringExtra("id");
            company.setText(getIntent().getStringExtra("name"));
        }
    }

}
