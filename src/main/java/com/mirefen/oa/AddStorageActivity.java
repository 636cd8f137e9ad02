/*
 * Adds a stock record by tying a scanned or typed device code to a purchase order that the server
 * reports as not yet linked. initView fetches those orders into procurementList. Tapping the order
 * field opens a picker, and the choice fills the read-only detail fields and sets purchaseId and
 * count_all. The scan button launches a QR capture screen, and onActivityResult writes the
 * shortened result into the device number field. addData sends device_number, purchase_id,
 * count_all and, when given, device_model, then closes the screen when the status code is "0".
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.bean.Procurement;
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

public class AddStorageActivity extends BaseAppCompatActivity {

    private TextView serialNumber;
    private MyOkHttp myOkHttp = new MyOkHttp();
    /**
     * Holds the unlinked purchase orders from getPurchaseData. It is empty until that reply
     * arrives, and while it is empty the order field shows an alert instead of a picker.
     */
    private List<Procurement> procurementList = new ArrayList<>();

    private TextView count;
    private TextView price;
    private TextView countAll;
    private EditText edPurchaseId;
    private TextView createTime;
    private EditText deviceModel;
    private TextView deviceType;
    private EditText deviceNumber;

    /**
     * Sent as purchase_id. It stays empty until an order is picked in showAlertProcurement, and
     * addData sends it as it is.
     */
    private String purchaseId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_storage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSubTitle().setText("提交");
        getToolbarTitle().setText("添加库存");
        initView();

    }

    private void initView() {
        ImageView scan = findViewById(R.id.scan);
        count = findViewById(R.id.count);
        price = findViewById(R.id.price);
        countAll = findViewById(R.id.count_all);
        edPurchaseId = findViewById(R.id.purchase_id);
        createTime = findViewById(R.id.create_time);
        deviceModel = findViewById(R.id.device_model);
        deviceType = findViewById(R.id.device_type);
        deviceNumber = findViewById(R.id.device_number);
        serialNumber = findViewById(R.id.serial_number);
        // The order field can't be typed into; its value comes only from the picker.
        edPurchaseId.setFocusable(false);
        edPurchaseId.setCursorVisible(false);
        edPurchaseId.setFocusableInTouchMode(false);
        //获取未被关联采购数据
        getPurchaseData();

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDeviceNumber();
            }
        });
        //提交数据
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addData();
            }
        });
        //显示采购选择框
        edPurchaseId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (procurementList.size() != 0) {
                    showAlertProcurement(procurementList);
                } else {
                    new AlertView("采购单", "无未被关联采购单", "确定", null, null, AddStorageActivity.this, AlertView.Style.Alert, null).setCancelable(true).show();
                }


            }
        });

    }

    public void addData() {
        Map<String, Object> parame = new HashMap<String, Object>(10);

        // The model is optional and is added only when the field has text.
        if (!"".equals(deviceModel.getText().toString()) || !TextUtils.isEmpty(deviceModel.getText().toString())) {
            parame.put("device_model", deviceModel.getText().toString());
        }

        // An empty device number blocks submission: no request is sent, and the hint is reset and
        // turned red to prompt a scan or entry.
        if ("".equals(deviceNumber.getText().toString()) || TextUtils.isEmpty(deviceNumber.getText().toString())) {
            deviceNumber.setHint("请扫码/填写设备公共码");
            deviceNumber.setHintTextColor(ContextCompat.getColor(AddStorageActivity.this, R.color.red));
        } else {
            // Only the device number is trimmed; the other values are sent as entered.
            parame.put("device_number", deviceNumber.getText().toString().trim());
            parame.put("purchase_id", purchaseId);
            // count_all is the text of countAll, which the picker sets to the order's bare count,
            // unlike the count field, which carries the unit.
            parame.put("count_all", countAll.getText().toString());
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "storage_create", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(AddStorageActivity.this, response);

                                // A non-"0" code leaves the screen open, and this handler shows no
                                // toast for it.
                                if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                    showToast("添加成功！");
                                    removeActivity();
                                }
                            } catch (JSONException e) {
                                // Unlike the other handlers, a JSON error here is shown to the
                                // user together with its message.
                                showToast("数据错误:" + e.getMessage());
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

    //  扫码获取设备公共码
    public void getDeviceNumber() {
        Intent i = new Intent(this, CaptureActivity.class);
        // The request code is matched in onActivityResult.
        startActivityForResult(i, Constant.REQUEST_QR_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass. A cancelled scan, a different request code or a missing
        // result leaves the field unchanged.
        if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_QR_CODE && data != null && data.getStringExtra("result") != null) {
            // Keeps the first 8 characters of the scanned text, or all of a shorter one.
            String result = data.getStringExtra("result");
            result = result.substring(0, Math.min(8, result.length()));
            deviceNumber.setText(result);
        }
    }


    /**
     * 获取未被关联采购单
     */
    public void getPurchaseData() {
        // The request is sent with an empty parameter map; the orders come back in the reply's
        // purchase_find.data.list.
        Map<String, Object> parame = new HashMap<String, Object>(10);

        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "purchase_find", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(AddStorageActivity.this, response);

                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // The list is replaced, not appended to, on each successful reply.
                                procurementList.clear();
                                String listStr = response.getJSONObject("purchase_find").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                List<Procurement> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Procurement>>() {
                                }.getType());
                                procurementList.addAll(listObject);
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
     * 未被关联采购单选择框
     */
    private void showAlertProcurement(final List<Procurement> list) {
        String[] groupNames = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each label joins the serial number, the formatted creation date and the count.
            // Labels follow list order, so the picked position indexes the same list.
            groupNames[i] = "编号:" + list.get(i).getSerial_number() + ",时间:" + Utils.formatDate(list.get(i).getCreate_time()) + ",数量:" + list.get(i).getCount();
        }
        // No cancel button is given, and the handler treats every reported position as an index
        // into list.
        new AlertView(null, null, null, null, groupNames, this, AlertView.Style.Alert, new OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(Object o, int position) {
                // Picking an order sets the type label to 北斗 whatever the order holds, and fills
                // count and price with their unit suffixes.
                deviceType.setText("北斗");
                count.setText(list.get(position).getCount() + "	台");
                countAll.setText(list.get(position).getCount());
                // purchaseId and countAll hold the values that addData later sends; the other
                // fields are display only.
                purchaseId = list.get(position).getPurchase_id();
                price.setText(list.get(position).getPrice() + "	元");
                edPurchaseId.setText(list.get(position).getSerial_number());
                serialNumber.setText(list.get(position).getSerial_number());
                createTime.setText(Utils.formatDateTime(list.get(position).getCreate_time()));

            }
        }).show();
    }
}
