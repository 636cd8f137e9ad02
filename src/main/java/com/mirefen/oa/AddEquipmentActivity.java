/*
 * Lets the user add a device against one of the stock entries returned for the serial number
 * passed in the launching intent. onCreate binds the views, wires the click handlers and then
 * posts a storage_find request. The response fills the detail views, picks a default storage id
 * and stores the entries that the serial-number picker later lists. Tapping the toolbar subtitle
 * calls deviceCreat, which posts the intent's sn, the current storageId and the typed device
 * number as device_create. storageId and lists are shared between the lookup callback, the picker
 * and the submit request, so what is submitted depends on which of them ran last.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.mirefen.bean.StorageFind;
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

/**
 * 描述： 设备添加弹出dialog
 */

public class AddEquipmentActivity extends BaseAppCompatActivity {
    /**
     * One field holds whichever dialog is current: the serial-number picker, the empty-stock
     * warning or the device-out notice.
     */
    private AlertView mAlertView;
    /**
     * Stock entries from the last successful storage_find response. The picker's row indexes map
     * one-to-one onto this list, and it starts empty, so the picker shows no rows until the lookup
     * succeeds.
     */
    private List<StorageFind.Lists> lists = new ArrayList<>();
    private TextView deviceType, deviceModel, deviceNumber, serialNumber, showDeviceNumber, alertSerialNumber;
    private TextView createTime, count, countAll;
    private EditText editDeviceNumber;
    private MyOkHttp myOkHttp = new MyOkHttp();
    private StorageFind storageFind;
    /**
     * Storage id sent with device_create. The lookup sets it to the last entry's id, and choosing
     * a row in the picker replaces it.
     */
    private String storageId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_equipment;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before alertClick attaches listeners to them.
        findView();

        getToolbarTitle().setText("添加");
        getSubTitle().setText("确定");
        getSubTitle().setTextColor(ContextCompat.getColor(this, R.color.white));
        getSubTitle().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        alertClick();
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        // The same sn extra is read again in deviceCreat for the submit request.
        String sn = bundle.getString("sn");
        storageFind(sn);
    }

    public void findView() {
        count = findViewById(R.id.count);
        countAll = findViewById(R.id.count_all);
        createTime = findViewById(R.id.create_time);
        deviceType = findViewById(R.id.device_type);
        deviceModel = findViewById(R.id.device_model);
        deviceNumber = findViewById(R.id.device_number);
        serialNumber = findViewById(R.id.serial_number);
        editDeviceNumber = findViewById(R.id.edit_device_number);
        showDeviceNumber = findViewById(R.id.show_device_number);
        alertSerialNumber = findViewById(R.id.alert_serial_number);

    }

    public void alertClick() {
        alertSerialNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows are built from lists on every click, so they reflect the most recent
                // lookup; row i shows the serial number of entry i.
                String[] strings = new String[lists.size()];
                for (int i = 0; i < lists.size(); i++) {
                    strings[i] = "库存单:" + lists.get(i).getSerial_number();
                }
                mAlertView = new AlertView(null, null, null, null,
                        strings,
                        AddEquipmentActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onItemClick(Object o, int position) {
                        alertSerialNumber.setText("" + lists.get(position).getSerial_number());
                        // position indexes the same list that built the rows, so the shown label
                        // and storageId come from the chosen entry.
                        storageId = lists.get(position).getStorage_id();
                    }
                });
                mAlertView.show();
            }
        });

        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceCreat();

            }
        });
    }

    /**
     * Looks up the stock entries for sn. The request runs asynchronously, and all view updates
     * happen in the callback.
     */
    public void storageFind(String sn) {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("sn", sn);
        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "storage_find", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @SuppressLint("SetTextI18n")
                    public void onSuccess(int statusCode, JSONObject status_response) {
                        try {
                            judgeState(AddEquipmentActivity.this, status_response);
                            String code = status_response.getJSONObject("status").getString("code");    //status的code
                            // Only code "0" is handled; any other code leaves the views unchanged
                            // and shows no message.
                            if ("0".equals(code)) {         //status的code
                                Gson gson = new Gson();
                                // The data object under storage_find is turned back into a JSON
                                // string so that Gson can map it onto StorageFind.
                                storageFind = gson.fromJson(String.valueOf(status_response.getJSONObject("storage_find").getJSONObject("data")), StorageFind.class);
                                if (storageFind.getList().size() == 0) {        // 长度是0 说明没有设备可以出库
                                    mAlertView = new AlertView("警告", "没有设备，请先入库再出库！", "确定", null, null,
                                            AddEquipmentActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                                        public void onItemClick(Object o, int position) {
                                            // The single button is passed as the cancel text, so
                                            // tapping it reports CANCELPOSITION and closes this
                                            // screen.
                                            if (position == AlertView.CANCELPOSITION) {
                                                removeActivity();
                                            }
                                        }
                                    });
                                    mAlertView.show();
                                } else {
                                    // The type label comes from the first entry only: "1" and "2"
                                    // map to fixed labels and anything else to the unknown-type
                                    // label. A null type throws here, because a switch on a String
                                    // dereferences it.
                                    switch (storageFind.getList().get(0).getDevice_type()) {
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
                                    lists.clear();
                                    // lists now refers to the response's own list, which the
                                    // picker reads on its next click.
                                    lists = storageFind.getList();
                                    // Each pass writes to the same views, so after the loop they
                                    // show the last entry, and storageId holds that entry's id.
                                    // For example, with two entries the values of entry 1 remain.
                                    for (int i = 0; i < lists.size(); i++) {
                                        showDeviceNumber.setText(sn);
                                        count.setText(storageFind.getList().get(i).getCount());
                                        countAll.setText(storageFind.getList().get(i).getCount_all());
                                        storageId = storageFind.getList().get(i).getStorage_id();
                                        deviceModel.setText(storageFind.getList().get(i).getDevice_model());
                                        deviceNumber.setText(storageFind.getList().get(i).getDevice_number());
                                        serialNumber.setText(storageFind.getList().get(i).getSerial_number());
                                        alertSerialNumber.setText(storageFind.getList().get(i).getSerial_number());
                                        // The raw create time is passed through
                                        // Utils.formatDateTime before it is shown.
                                        createTime.setText(Utils.formatDateTime(storageFind.getList().get(i).getCreate_time()));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(int statusCode, String error_msg) {
                        // Only this exact error text shows a toast; other failures are silent.
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    @SuppressLint("NewApi")
    public void deviceCreat() {
        Map<String, Object> parame = new HashMap<>(10);
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        parame.put("sn", bundle.getString("sn"));
        parame.put("storage_id", storageId);
        // The text is trimmed, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(editDeviceNumber.getText().toString().trim())) {
            editDeviceNumber.setHint("必填项");
            editDeviceNumber.setHintTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            parame.put("device_number", editDeviceNumber.getText().toString().trim());
            myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "device_create", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        public void onSuccess(int statusCode, JSONObject status_response) {
                            try {
                                judgeState(AddEquipmentActivity.this, status_response);
                                // Code "0" shows a success toast and closes the screen.
                                if ("0".equals(status_response.getJSONObject("status").getString("code"))) {         //status的code
                                    showToast("设备添加成功！");
                                    removeActivity();
                                }
                                // A separate check, not an else: when the code equals
                                // Constant.DEVICE_OUT, the server's msg becomes the dialog title,
                                // and its only button closes the screen.
                                if (Constant.DEVICE_OUT.equals(status_response.getJSONObject("status").getString("code"))) {         //status的code
                                    mAlertView = new AlertView(status_response.getJSONObject("status").getString("msg"), null, "确定", null, null,
                                            AddEquipmentActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                                        public void onItemClick(Object o, int position) {
                                            if (position == AlertView.CANCELPOSITION) {
                                                // The dialog is dismissed before the activity is
                                                // removed.
                                                mAlertView.dismiss();
                                                removeActivity();
                                            }
                                        }
                                    });
                                    mAlertView.show();
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        public void onFailure(int statusCode, String error_msg) {
                            if ("fail status=500".equals(error_msg)) {
                                showToast("数据错误！");
                            }
                        }
                    });
        }
    }
}
