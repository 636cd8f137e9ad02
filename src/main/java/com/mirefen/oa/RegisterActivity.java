/*
 * Collects a mobile number, password, repeated password, invite code and optional nickname, checks
 * them locally, and posts a register request. editVerification runs first and stops at the first
 * bad field, setting an error on it. Only when every check passes does attemptRegister hide the
 * form, show the progress bar and send the request. A status code of "0" shows a toast and moves
 * to LoginActivity, while any other code or a network failure brings the form back.
 */
package com.mirefen.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册活动页面
 */
public class RegisterActivity extends BaseAppCompatActivity {

    /**
     * Created in onCreate before initView, so it exists before the button can be tapped.
     */
    private MyOkHttp mMyOkhttp ;
    private ScrollView mLoginFormView;
    private ProgressBar mProgressView;
    private AlertView mAlertView;
    AutoCompleteTextView mobile;
    AutoCompleteTextView password;
    AutoCompleteTextView rePassWord;
    AutoCompleteTextView inviteCode;
    AutoCompleteTextView nickname;
    Button signInButton;


    @Override
    protected boolean isShowBacking() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyOkhttp = new MyOkHttp();
        setToolBar();
        initView();
    }

    private void setToolBar(){
        getToolbarTitle().setText("用户注册");
        getSubTitle().setText("注册");
        // The subtitle works as a link: tapping it calls removeActivity and opens LoginActivity.
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
                startActivity(new Intent().setClass(RegisterActivity.this, LoginActivity.class));
            }
        });
    }

    private void initView(){
        mProgressView = findViewById(R.id.login_progress);
        mLoginFormView = findViewById(R.id.login_form);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        rePassWord = findViewById(R.id.repassword);
        inviteCode = findViewById(R.id.invite_code);
        nickname = findViewById(R.id.nickname);
        signInButton  = findViewById(R.id.sign_in_button);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes.
                if(editVerification()){
                    // The checked fields are sent trimmed, as editVerification checked them.
                    attemptRegister(mobile.getText().toString().trim(), password.getText().toString().trim(), nickname.getText().toString(), inviteCode.getText().toString().trim());
                }
            }
        });
    }

    private boolean editVerification(){
        // Checks run in a fixed order and stop at the first failure, so only one field gets an
        // error per tap. The nickname is never checked.
        if (TextUtils.isEmpty(mobile.getText().toString().trim())) {
            mobile.setError(getString(R.string.error_mobile_isnull));
            return false;
        }else if(!isMobileValid(mobile.getText().toString().trim())){
            mobile.setError(getString(R.string.error_mobile));
            return false;
        }
        else if(TextUtils.isEmpty(password.getText().toString().trim())){
            password.setError(getString(R.string.error_password_isnull));
            return false;
        }
        else if(!isPasswordValid(password.getText().toString().trim())){
            password.setError(getString(R.string.error_password));
            return false;
        }else if(TextUtils.isEmpty(rePassWord.getText().toString().trim())){
            rePassWord.setError("重复密码不能为空");
            return false;
        }else if(!rePassWord.getText().toString().trim().equals(password.getText().toString().trim())){
            // Reached when the trimmed repeat differs from the trimmed password, so differences in
            // surrounding spaces alone never trigger it.
            rePassWord.setError("密码和重复密码不相同！");
            return false;
        }else if(TextUtils.isEmpty(inviteCode.getText().toString().trim())){
            inviteCode.setError("邀请码不能为空");
            return false;
        }
        return  true;
    }

    /**
     * 注册服务器连接
     * @param mobiles
     */
    private void attemptRegister(String mobiles, String passwords, String names, String invite_codes) {
        // Show a progress spinner, and kick off a background task to
        // perform the user register attempt.
        mLoginFormView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        Map<String, Object> parame = new HashMap<String, Object>(10);
        parame.put("account", mobiles);
        parame.put("password", passwords);
        // The name key is added only when the trimmed nickname is not empty. The value sent is the
        // untrimmed text passed in as names.
        if(!TextUtils.isEmpty(nickname.getText().toString().trim())){
            parame.put("name", names);
        }
        parame.put("invitation_code", invite_codes);
        mMyOkhttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl")).jsonParams(MyOkHttp.getParameter(this,"register",parame)).tag(this).enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("", "" + response);
                        try {
                            // Only status code "0" counts as success.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_LONG).show();
                                removeActivity();
                                startActivity(new Intent().setClass(RegisterActivity.this, LoginActivity.class));
                            }else{
                                // Any other code shows the server's msg in a cancelable alert and
                                // restores the form for another try.
                                mAlertView = new AlertView("提示", response.getJSONObject("status").getString("msg")+"", "确定", null, null, RegisterActivity.this, AlertView.Style.Alert, null).setCancelable(true);
                                mAlertView.show();
                                mLoginFormView.setVisibility(View.VISIBLE);
                                mProgressView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, final String result) {
                        // bring the form back so the user can retry
                        mLoginFormView.setVisibility(View.VISIBLE);
                        mProgressView.setVisibility(View.GONE);
                        // As with the other requests, only the exact message "fail status=500"
                        // produces a toast.
                        if("fail status=500".equals(result)){
                            showToast("数据错误！");
                        }
                    }
                });
    }

    //判断手机号是否有效。
    private boolean isMobileValid(String mobile) {
        // Checks length only, with no digit or prefix test. For example, the ten-digit
        // "1380013800" fails, and any eleven characters pass.
        return mobile.length() == 11;
    }
    //判断密码是否有效
    private boolean isPasswordValid(String password) {
        // Bounds are inclusive, six to twelve characters after trimming. "abc12" (5 characters)
        // fails, and "abcdef" (6 characters) passes.
        return password.length() >= 6 && password.length() <= 12;
    }

}
