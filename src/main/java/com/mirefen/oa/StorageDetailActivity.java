/*
 * Shows one storage record, fetched by the "id" extra, and lets the user edit or delete it through
 * permission buttons supplied by the server. Start-up chains the requests: initView asks for the
 * purchase list, each successful purchase response fills procurementList and calls getDetails, and
 * getDetails fills the fields and then loads the permission buttons. getDetails must run after the
 * list is filled, because the purchase serial it shows is looked up there. In edit mode the
 * pickers and the QR scan store the choices in deviceTypeId, purchaseId and deviceNumber. A tap on
 * the toolbar subtitle sends them in a storage_update request.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.adapter.AuthRecyclerViewAdapter;
import com.mirefen.bean.Auth;
import com.mirefen.bean.Procurement;
import com.mirefen.bean.StorageInfo;
import com.mirefen.bean.YTDeviceType;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.ui.Utils;
import com.mirefen.utils.Constant;

import io.github.xudaojie.qrcodelib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageDetailActivity extends BaseAppCompatActivity {

    private AutoCompleteTextView serialNumber;
    private AutoCompleteTextView deviceModel;
    private AutoCompleteTextView auDeviceNumber;
    private AutoCompleteTextView count;
    private AutoCompleteTextView countAll;
    private AutoCompleteTextView deviceType;
    private AutoCompleteTextView createTime;
    private AutoCompleteTextView auPurchaseId;
    private ImageView scan;
    private LinearLayout llCount;
    private LinearLayout lOne;
    private LinearLayout lTwo;
    private LinearLayout lThree;
    private LinearLayout showProcurement;
    private TextView textPurchaseCount;
    private TextView textCreateTime;
    private TextView textDeviceType;
    private TextView textPurchaseId;
    private TextView textPrice;
    /**
     * Set by each storage_info response: true only when the count and count_all strings are equal.
     * The edit permission button checks it before entering edit mode.
     */
    private boolean judgeEdit = false;
    private MyOkHttp myOkHttp = new MyOkHttp();
    private AlertView mAlertView;
    private List<Auth> auths = new ArrayList<>();
    /**
     * Filled from the purchase_list response and used in two places: to show the purchase serial
     * of the loaded record, and as the choices in the purchase picker.
     */
    private List<Procurement> procurementList = new ArrayList<>();
    private AuthRecyclerViewAdapter adapter;
    private StorageInfo storageInfo;
    private RecyclerView recyclerView;
    /**
     * These three hold the user's edit choices; an empty string means unchanged, and updateStorage
     * then leaves that key out of the request.
     */
    private String deviceTypeId = "";
    private String purchaseId = "";
    private String deviceNumber = "";
    /**
     * Guards getPurchaseData so the purchase_list request is not sent again after a first
     * successful parse.
     */
    boolean isfirst = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_storage_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("库存详情");
        getSubTitle().setText("");
        initView();
    }

    private void initView() {
        serialNumber = findViewById(R.id.serial_number);
        deviceModel = findViewById(R.id.device_model);
        auDeviceNumber = findViewById(R.id.device_number);
        count = findViewById(R.id.count);
        countAll = findViewById(R.id.count_all);
        deviceType = findViewById(R.id.device_type);
        createTime = findViewById(R.id.create_time);
        auPurchaseId = findViewById(R.id.purchase_id);
        llCount = findViewById(R.id.ll_count);
        scan = findViewById(R.id.scan);
        lOne = findViewById(R.id.l_0);
        lTwo = findViewById(R.id.l_1);
        lThree = findViewById(R.id.l_2);
        textPrice = findViewById(R.id.text_price);
        showProcurement = findViewById(R.id.show_procurement);
        textPurchaseId = findViewById(R.id.text_purchase_id);
        textDeviceType = findViewById(R.id.text_device_type);
        textPurchaseCount = findViewById(R.id.text_purchase_count);
        textCreateTime = findViewById(R.id.text_create_time);
        // When the "show" extra is true, the permission buttons are hidden at the end of this
        // method, so neither edit nor delete can be reached.
        boolean show = getIntent().getBooleanExtra("show", false);
        // Starts read-only; the edit permission later calls updateEdit(true) through update("保存").
        updateEdit(false);

        setRecyclerView();
        // Page size 10 is only a first probe: the response reports the full size in "pa", and a
        // second request asks for that many.
        getPurchaseData(10);

        deviceModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertYTDeviceType(new YTDeviceType().getList());
            }
        });

        // The purchase field is never focusable (see updateEdit), so a click is its only input and
        // opens the purchase picker. That works only while edit mode has enabled it.
        auPurchaseId.setOnClickListener(showAlert);

        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subtitle always passes an empty name, which update treats as "save", so any
                // tap on it sends storage_update.
                update("");
            }
        });

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(StorageDetailActivity.this, CaptureActivity.class);
                // The request code identifies the scan result in onActivityResult.
                startActivityForResult(i, Constant.REQUEST_QR_CODE);
            }
        });

        if (show) {
            recyclerView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or any other request code, leaves the device number unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_QR_CODE) {
                if (data != null && data.getStringExtra("result") != null) {
                    // Only the first 8 characters of the scanned text (or all of a shorter one) are
                    // kept. This same value is shown in the field and sent as device_number on save.
                    String result = data.getStringExtra("result");
                    result = result.substring(0, Math.min(8, result.length()));
                    auDeviceNumber.setText(result);
                    deviceNumber = result;
                }
            }
        }
    }

    private void setRecyclerView() {
        recyclerView = findViewById(R.id.auths);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Horizontal, so the permission buttons sit in one row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the initial auths list; getStorageAuth later gives it a new list
        // through adapter.update, because it replaces the auths field.
        adapter = new AuthRecyclerViewAdapter(auths);
        adapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new AuthRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The permission code is a numeric string. Code 3 enters edit mode and 4 deletes;
                // any other code does nothing, and a non-numeric code makes parseInt throw
                // NumberFormatException.
                switch (Integer.parseInt(auths.get(position).getAuth())) {
                    case 3:
                        // Editing is only allowed when nothing has been taken from stock, that is
                        // when count equals count_all. For example, count "5" and count_all "5"
                        // sets judgeEdit to true, while "3" and "5" shows the toast instead.
                        if (judgeEdit) {
                            // Swaps the plain rows for the purchase preview block and the scan
                            // button. updateStorage reverses this on success.
                            showProcurement.setVisibility(View.VISIBLE);
                            lOne.setVisibility(View.GONE);
                            lTwo.setVisibility(View.GONE);
                            lThree.setVisibility(View.GONE);
                            scan.setVisibility(View.VISIBLE);
                            setTextView();
                            // Passing "保存" switches the fields to editable and turns the subtitle
                            // into the save action.
                            update("保存");
                        } else {
                            showToast("库存剩余与库存总量不同不可编辑");
                        }
                        break;
                    case 4:
                        // Sends storage_delete at once, with no confirmation dialog.
                        delete();
                        break;
                }
            }
        });
    }

    View.OnClickListener showAlert = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showAlertProcurement(procurementList);
        }
    };

    public void setTextView() {

    }

    public void getDetails() {
        Map<String, Object> parame;
        parame = new HashMap<>(10);
        parame.put("storage_id", getIntent().getStringExtra("id"));
        // The endpoint comes from the "serverUrl" property, and the operation name "storage_info"
        // is wrapped with the parameters by MyOkHttp.getParameter. Every request in this class
        // uses the same pattern.
        myOkHttp.post().url(MyOkHttp.getProperties(StorageDetailActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(StorageDetailActivity.this, "storage_info", parame))
                .tag(StorageDetailActivity.this)
                .enqueue(new JsonResponseHandler() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("storage_info", "" + response);
                        try {
                            judgeState(StorageDetailActivity.this, response);
                            // judgeState runs first on every response. Only status code "0" counts
                            // as success here; other codes leave the fields as they were.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                Gson gson = new Gson();
                                storageInfo = gson.fromJson(response.getJSONObject("storage_info").getString("data"), StorageInfo.class);

                                serialNumber.setText(storageInfo.getSerial_number());

                                // Device type codes "1" and "2" get their own labels; any other
                                // value shows the unknown-type label.
                                switch (storageInfo.getDevice_type()) {
                                    case "1":
                                        deviceType.setText("GPS");
                                        break;
                                    case "2":
                                        deviceType.setText("北斗");
                                        break;
                                    default:
                                        deviceType.setText("未知类型");
                                        break;
                                }

                                deviceModel.setText(storageInfo.getDevice_model());
                                auDeviceNumber.setText(storageInfo.getDevice_number());
                                count.setText(storageInfo.getCount());
                                countAll.setText(storageInfo.getCount_all());
                                // The purchase preview count starts as the stock total; picking a
                                // purchase replaces it with that purchase's count.
                                textPurchaseCount.setText(storageInfo.getCount_all());
                                showProcurement.setVisibility(View.GONE);
                                // The remaining-count row is hidden when it equals the total,
                                // since it would add nothing.
                                if (storageInfo.getCount_all().equals(storageInfo.getCount())) {
                                    llCount.setVisibility(View.GONE);
                                    judgeEdit = true;
                                } else {
                                    judgeEdit = false;
                                }
                                createTime.setText(Utils.formatDateTime(storageInfo.getCreate_time()));

                                // Matches purchase_id against the loaded purchases to show the
                                // purchase serial. If nothing matches, the field keeps its
                                // previous text; if several match, the last one wins.
                                for (Procurement item : procurementList) {
                                    if (item.getPurchase_id().equals(storageInfo.getPurchase_id())) {
                                        auPurchaseId.setText(item.getSerial_number());
                                    }
                                }

                            }
                        } catch (JSONException e) {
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
        // Called right after the request is queued, not from its callback, so the permission
        // buttons load alongside the details.
        getStorageAuth();

    }

    public void getStorageAuth() {
        Map<String, Object> parame;
        parame = new HashMap<>(10);
        parame.clear();
        parame.put("storage_id", getIntent().getStringExtra("id"));
        myOkHttp.post().url(MyOkHttp.getProperties(StorageDetailActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(StorageDetailActivity.this, "storage_auth", parame))
                .tag(StorageDetailActivity.this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("storage_auth", "" + response);
                        try {
                            judgeState(StorageDetailActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // This empties the list the adapter currently holds. The parsed
                                // list then replaces the field and is passed to the adapter.
                                auths.clear();
                                String listStr = response.getJSONObject("storage_auth").getJSONObject("data").getString("list");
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

    /**
     * serialNumber is always disabled. deviceModel, deviceType, auDeviceNumber and auPurchaseId
     * never take focus, so they show no cursor or keyboard, but edit enables them for clicks,
     * pickers and scan results. count, countAll and createTime become fully typeable when edit is
     * true.
     */
    void updateEdit(boolean edit) {
        serialNumber.setCursorVisible(false);
        serialNumber.setFocusable(false);
        serialNumber.setFocusableInTouchMode(false);
        serialNumber.setEnabled(false);

        deviceModel.setCursorVisible(false);
        deviceModel.setFocusable(false);
        deviceModel.setFocusableInTouchMode(false);
        deviceModel.setEnabled(edit);

        deviceType.setCursorVisible(false);
        deviceType.setFocusable(false);
        deviceType.setFocusableInTouchMode(false);
        deviceType.setEnabled(edit);

        auDeviceNumber.setCursorVisible(false);
        auDeviceNumber.setFocusable(false);
        auDeviceNumber.setFocusableInTouchMode(false);
        auDeviceNumber.setEnabled(edit);

        count.setCursorVisible(edit);
        count.setFocusable(edit);
        count.setFocusableInTouchMode(edit);
        count.setEnabled(edit);

        countAll.setCursorVisible(edit);
        countAll.setFocusable(edit);
        countAll.setFocusableInTouchMode(edit);
        countAll.setEnabled(edit);

        createTime.setCursorVisible(edit);
        createTime.setFocusable(edit);
        createTime.setFocusableInTouchMode(edit);
        createTime.setEnabled(edit);

        auPurchaseId.setCursorVisible(false);
        auPurchaseId.setFocusable(false);
        auPurchaseId.setFocusableInTouchMode(false);
        auPurchaseId.setEnabled(edit);
    }

    public void getPurchaseData(int ps) {
        if (isfirst) {
            Map<String, Object> parame;
            parame = new HashMap<>(10);
            // The request always asks for page 1, with type 0.
            parame.put("pn", String.valueOf(1));
            parame.put("ps", String.valueOf(ps));
            parame.put("type", String.valueOf(0));
            myOkHttp.post().url(MyOkHttp.getProperties(StorageDetailActivity.this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(StorageDetailActivity.this, "purchase_list", parame))
                    .tag(StorageDetailActivity.this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(StorageDetailActivity.this, response);
                                if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                    procurementList.clear();
                                    // "pa" is read before the isfirst check, so the second request
                                    // uses the total reported by this response. For example, pa =
                                    // 37 sends a second request with ps = 37.
                                    int pa = response.getJSONObject("purchase_list").getJSONObject("page").getInt("pa");
                                    // first response reports the total; request again with that page size
                                    if (isfirst) {
                                        getPurchaseData(pa);
                                    }
                                    String listStr = response.getJSONObject("purchase_list").getJSONObject("data").getString("list");

                                    Gson gson = new Gson();
                                    List<Procurement> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Procurement>>() {
                                    }.getType());
                                    // The second response also passes through here: it refills
                                    // procurementList with its own list and calls getDetails
                                    // again.
                                    procurementList.addAll(listObject);
                                    // isfirst is cleared only after a successful parse, so the
                                    // guard at the top of getPurchaseData stops any later call from
                                    // sending the request again.
                                    isfirst = false;

                                    // Details load only after the purchase list is filled, so the
                                    // purchase serial lookup in getDetails has data to match.
                                    getDetails();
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

    }

    private void showAlertYTDeviceType(List<YTDeviceType> list) {
        // Names come from getNameById by index, so a position in the dialog maps straight to a
        // device model id.
        String[] strs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            strs[i] = new YTDeviceType().getNameById(i);
        }
        mAlertView = new AlertView(null, null, "取消", null,
                strs, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position -1 is the cancel button.
                if (-1 == position) {
                    mAlertView.dismiss();
                } else {
                    deviceModel.setText(new YTDeviceType().getNameById(position));
                    // The chosen index, as a string, is what updateStorage sends as device_model.
                    // For example, the third entry sends "2".
                    deviceTypeId = position + "";
                    Toast.makeText(StorageDetailActivity.this, position + "", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAlertView.show();
    }

    private void showAlertProcurement(final List<Procurement> list) {
        String[] strs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each entry shows the purchase serial number and that purchase's count, so rows can
            // be told apart.
            strs[i] = "编码：" + list.get(i).getSerial_number() + "，总量：" + list.get(i).getCount();
        }
        mAlertView = new AlertView(null, null, "取消", null,
                strs, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onItemClick(Object o, int position) {
                if (-1 == position) {
                    mAlertView.dismiss();
                } else {
                    auPurchaseId.setText(list.get(position).getSerial_number());
                    // purchaseId is sent on save; the text views below only preview the chosen
                    // purchase.
                    purchaseId = list.get(position).getPurchase_id();
                    switch (list.get(position).getDevice_type()) {
                        case "1":
                            textDeviceType.setText("GPS");
                            break;
                        case "2":
                            textDeviceType.setText("北斗");
                            break;
                        default:
                            textDeviceType.setText("未知类型");
                            break;
                    }
                    textPrice.setText(list.get(position).getPrice() + "\t元");
                    textPurchaseCount.setText(list.get(position).getCount());
                    textPurchaseId.setText(list.get(position).getPurchase_id());
                    textCreateTime.setText(Utils.formatDateTime(list.get(position).getCreate_time()));
                }
            }
        });
        mAlertView.show();
    }


    public void update(String name) {
        // "保存" enters edit mode. Any other value sends the update, so the subtitle click, which
        // passes "", always saves.
        if ("保存".equals(name)) {
            updateEdit(true);
            recyclerView.setVisibility(View.GONE);
            getSubTitle().setText("保存");
        } else {
            updateStorage();

        }

    }

    private void updateStorage() {
        Map<String, Object> parame;
        parame = new HashMap<>(10);
        // storage_id comes from the last storage_info response, so storageInfo must be loaded
        // before a save.
        parame.put("storage_id", storageInfo.getStorage_id());
        if (!"".equals(purchaseId)) {
            parame.put("purchase_id", purchaseId);
        }
        if (!"".equals(deviceTypeId)) {
            parame.put("device_model", deviceTypeId);
        }
        if (!"".equals(deviceNumber)) {
            parame.put("device_number", deviceNumber);
        }
        // count_all is always sent, read as typed in the field. The other keys are sent only when
        // the user changed them.
        parame.put("count_all", countAll.getText().toString());
        myOkHttp.post().url(MyOkHttp.getProperties(StorageDetailActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(StorageDetailActivity.this, "storage_update", parame))
                .tag(StorageDetailActivity.this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(StorageDetailActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                Toast.makeText(StorageDetailActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                recyclerView.setVisibility(View.VISIBLE);
                                lOne.setVisibility(View.VISIBLE);
                                lTwo.setVisibility(View.VISIBLE);
                                lThree.setVisibility(View.VISIBLE);
                                scan.setVisibility(View.GONE);

                                // Clearing the subtitle and locking the fields restores the
                                // read-only view before removeActivity is called.
                                getSubTitle().setText("");
                                updateEdit(false);
                                removeActivity();

                            } else {
                                // The server's status message is shown as given when the update is
                                // rejected.
                                Toast.makeText(StorageDetailActivity.this, response.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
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


    public void delete() {
        Map<String, Object> parame;
        parame = new HashMap<>(10);
        // Like updateStorage, this reads the id from storageInfo, so it needs a completed
        // storage_info response.
        parame.put("storage_id", storageInfo.getStorage_id());
        myOkHttp.post().url(MyOkHttp.getProperties(StorageDetailActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(StorageDetailActivity.this, "storage_delete", parame))
                .tag(StorageDetailActivity.this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(StorageDetailActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                showToast("删除成功！");
                                // Called only after the server confirms the delete; a rejection
                                // shows the status message and keeps the screen open.
                                removeActivity();
                            } else {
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
    }
}
