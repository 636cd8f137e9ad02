/*
 * Collects a manufacturer's name, phone, address, bank and bank account and posts them as a
 * factory_create request when the toolbar subtitle is tapped. initView binds the fields and
 * attaches the click handler. getData reads the fields at tap time and sends them without
 * validation, closing the screen on code "0" and otherwise showing the server's message as a
 * toast.
 */
package com.mirefen.oa;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 添加厂家
 */

public class AddFactoryActivity extends BaseAppCompatActivity {
    private EditText name, phone, address, bank, bankAccount;
    private MyOkHttp myOkHttp = new MyOkHttp();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_factory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarTitle().setText("添加厂家");
        getSubTitle().setText("提交");
        // initView runs after the toolbar text is set and is where the submit listener is
        // attached.
        initView();

    }

    private void initView() {
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        bank = findViewById(R.id.bank);
        bankAccount = findViewById(R.id.bank_account);

        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
    }

    /**
     * Values are read untrimmed and unchecked, so empty fields are sent as empty strings.
     */
    private void getData() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("name", name.getText().toString());
        parame.put("phone", phone.getText().toString());
        parame.put("address", address.getText().toString());
        parame.put("bank", bank.getText().toString());
        parame.put("bank_account", bankAccount.getText().toString());
        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "factory_create", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    public void onSuccess(int statusCode, JSONObject status_response) {
                        try {
                            judgeState(AddFactoryActivity.this, status_response);
                            String code = status_response.getJSONObject("status").getString("code");
                            // Any non-zero code shows the server's status msg and leaves the form
                            // open for another attempt.
                            if ("0".equals(code)) {
                                showToast("添加厂家成功！");
                                removeActivity();
                            } else {
                                showToast(status_response.getJSONObject("status").getString("msg"));
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(int statusCode, String error_msg) {
                        // Only this exact failure text shows a toast; other failures are silent.
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }
}
