/*
 * Lets the user change their password. The toolbar subtitle acts as the confirm button: it runs
 * checkEdit over the three fields, and updatePassWord is called only if every check passes.
 * updatePassWord posts the old and new values as a password_update request. A reply with status
 * code "0" clears the "user" preferences and closes the screen; any other code shows the server's
 * message.
 */
package com.mirefen.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @文件: com.mirefen.oa.UpdatePasswordActivity.java
 * @描述:修改密码页面
 */
public class UpdatePasswordActivity extends BaseAppCompatActivity {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText reNewPassword;
    private MyOkHttp myOkHttp = new MyOkHttp();
    /**
     * Bound to the preferences file named "user", which is wiped after a successful change.
     */
    private SharedPreferencesUtil sharedPreferencesUtil;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields must be bound here before the subtitle listener is set, because checkEdit and
        // updatePassWord read them on every click.
        initView();
        getToolbarTitle().setText("修改密码");

        getSubTitle().setText("确定");
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkEdit()){
                    updatePassWord();
                }

            }
        });
    }

    private void initView() {
        oldPassword = findViewById(R.id.old_password);
        newPassword = findViewById(R.id.new_password);
        reNewPassword = findViewById(R.id.re_new_password);
        sharedPreferencesUtil = new SharedPreferencesUtil(UpdatePasswordActivity.this,"user");
    }
    private void updatePassWord(){
        // Only the trimmed old and new passwords are sent; the repeated entry is compared locally
        // and never leaves the screen.
        Map<String, Object> parame = new HashMap<String, Object>(10);
        parame.put("old_password", oldPassword.getText().toString().trim());
        parame.put("password", newPassword.getText().toString().trim());
        myOkHttp.post()
                .url(MyOkHttp.getProperties(UpdatePasswordActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(UpdatePasswordActivity.this, "password_update", parame))
                .tag(UpdatePasswordActivity.this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("password_update",""+response);
                        try {
                            // A status code of "0" is the only success case; any other code falls
                            // to the else branch, which shows status.msg as a long toast.
                            if("0".equals(response.getJSONObject("status").getString("code"))){
                                Toast.makeText(UpdatePasswordActivity.this,"密码修改成功！",Toast.LENGTH_LONG).show();
                                // Stored "user" preferences are cleared before the screen is
                                // removed, so nothing saved under that name outlives the old
                                // password.
                                sharedPreferencesUtil.clear();
                                removeActivity();
                            }else{
                                Toast.makeText(UpdatePasswordActivity.this,response.getJSONObject("status").getString("msg"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply missing status, code or msg lands here and is only logged,
                            // so the user sees no message.
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // Only the exact text "fail status=500" produces a toast; every other
                        // failure leaves the screen unchanged.
                        if("fail status=500".equals(errorMsg)){
                            showToast("数据错误！");
                        }
                    }
                });
    }
    /**
     * Checks run top to bottom and stop at the first failure, marking only that field. Every value
     * is trimmed before it is tested. For example, "  abc12  " becomes "abc12", which has 5
     * characters and fails the length check. The repeat field gets no length check of its own
     * because it must equal a new password that has already passed one.
     */
    boolean checkEdit() {
        if (TextUtils.isEmpty(oldPassword.getText().toString().trim())) {
            oldPassword.setError("旧密码不可为空！");
            return false;
        }
        if (!isPasswordValid(oldPassword.getText().toString().trim())) {
            oldPassword.setError("旧密码长度不正确！");
            return false;
        }
        if (TextUtils.isEmpty(newPassword.getText().toString().trim())) {
            newPassword.setError("新密码不可为空！");
            return false;
        }
        if (!isPasswordValid(newPassword.getText().toString().trim())) {
            newPassword.setError("密码长度为6~12位！");
            return false;
        }
        if (TextUtils.isEmpty(reNewPassword.getText().toString().trim())) {
            reNewPassword.setError("重复密码不能为空");
            return false;
        }
        if (!newPassword.getText().toString().trim().equals(reNewPassword.getText().toString().trim())) {
            reNewPassword.setError("新密码和重复密码不相同！");
            return false;
        }

        return true;
    }

    private boolean isPasswordValid(String password) {

        // Both bounds are inclusive, so 6 and 12 characters pass while 5 and 13 fail.
        return password.length() >= 6 && password.length() <= 12;
    }
}
