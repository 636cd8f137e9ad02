package com.mirefen.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.bigkoo.alertview.AlertView;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseAppCompatActivity {

    private MyOkHttp mMyOkhttp;
    private AutoCompleteTextView mobile;
    private AutoCompleteTextView password;
    SharedPreferencesUtil sharedPreferencesUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    private void initView(){
        sharedPreferencesUtil = new SharedPreferencesUtil(this,"user");
        sharedPreferencesUtil.clear();
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        Button sign_in_button = findViewById(R.id.sign_in_button);
        sign_in_button.setOnClickListener(sign_in_OnClickListener);
        setToolBar();
        mMyOkhttp = new MyOkHttp();
    }

    private void setToolBar(){
        getToolbarTitle().setText("登陆");
        getSubTitle().setText("注册");
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
                startActivity(new Intent().setClass(LoginActivity.this,RegisterActivity.class));
            }
        });
    }

    View.OnClickListener sign_in_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(mobile.getText().toString().trim())){
                mobile.setError(getString(R.string.error_mobile_isnull));
            }else if(!isMobileValid(mobile.getText().toString().trim())){
                mobile.setError(getString(R.string.error_mobile));
            }else if(TextUtils.isEmpty(password.getText().toString().trim())) {
                password.setError(getString(R.string.error_password_isnull));
            }else if(!isPasswordValid(password.getText().toString().trim())){
                password.setError(getString(R.string.error_password));
            }else {
                // Sent trimmed, as checked above and as RegisterActivity registers them.
                attemptLogin(mobile.getText().toString().trim(), password.getText().toString().trim());
            }
        }
    };

    private void attemptLogin(final String mobile, String password){

        Map<String,Object> parame = new HashMap<>(10);
        parame.put("account",mobile);
        parame.put("password",password);

        mMyOkhttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl")).jsonParams(MyOkHttp.getParameter(this,"login",parame)).tag(this).enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("login",""+response);
                try {
                    // Any refusal shows the server's message; such a reply has no login data.
                    if (!"0".equals(response.getJSONObject("status").getString("code"))){
                        new AlertView("登陆错误",""+response.getJSONObject("status").getString("msg"),"确定",null,null,LoginActivity.this, AlertView.Style.Alert,null).setCancelable(true).show();
                    }
                    JSONObject result = response.getJSONObject("login").getJSONObject("data");
                    if ("0".equals(response.getJSONObject("status").getString("code"))) {
                        if (result.has("name"))
                            sharedPreferencesUtil.put("name",result.getString("name"));
                        else
                            sharedPreferencesUtil.put("name","");
                        if (result.has("head_img_url"))
                            sharedPreferencesUtil.put("headImg",result.getString("head_img_url"));
                        else
                            sharedPreferencesUtil.put("headImg","");
                        if (result.has("role_name"))
                            sharedPreferencesUtil.put("roleName",result.getString("role_name"));
                        else
                            sharedPreferencesUtil.put("roleName","");
                        if (result.has("user_sn"))
                            sharedPreferencesUtil.put("userSn",result.getString("user_sn"));
                        else
                            sharedPreferencesUtil.put("userSn","");
                        sharedPreferencesUtil.put("userMobile",mobile);
                        if ("0".equals(response.getJSONObject("status").getString("code"))) {
                            startActivity(new Intent(LoginActivity.this,MainActivity.class));
                        }
                    }
                } catch (JSONException e) {
                    Log.e("JSONException",e.getMessage());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                if ("fail status=500".equals(error_msg))
                    showToast("数据错误！");
            }
        });

    }

    private boolean isMobileValid(String mobile) {
        return mobile.length() == 11;
    }

    private boolean isPasswordValid(String password) {
        return password.length() >= 6 && password.length() <= 12;
    }

    @Override
    protected boolean isShowBacking() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            removeALLActivity();
        }
        return false;
    }
}
