package com.mirefen.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mirefen.oa.LoginActivity;
import com.mirefen.oa.R;
import com.mirefen.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every screen: sets the layout from getLayoutId(), makes the layout's toolbar the action
 * bar with a centred title and a right-hand text action (the subtitle), keeps the list of open
 * screens for exit, and sends the user to the login screen when the server ends the session.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /** The open screens, oldest first. */
    private static final List<Activity> activityList = new ArrayList<>();
    private TextView toolbarTitle;
    private TextView toolbarSubTitle;

    /**
     * @return 界面布局id
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarSubTitle = findViewById(R.id.toolbar_subtitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (isShowBacking()) {
            //显示返回键，点击关闭当前界面
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        activityList.add(this);
    }

    /**
     * @return whether the toolbar shows a back arrow; screens without a way back return false
     */
    protected boolean isShowBacking() {
        return true;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    /**
     * @return the text action at the right of the toolbar, empty until a screen sets it
     */
    public TextView getSubTitle() {
        return toolbarSubTitle;
    }

    /**
     * 关闭当前界面
     */
    public void removeActivity() {
        activityList.remove(this);
        finish();
    }

    /**
     * 关闭所有界面（退出APP）
     */
    public void removeALLActivity() {
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks a reply's status: on "1011" (log in again) or "2013" (logged in elsewhere) it shows
     * the server's message and opens the login screen. The caller stays open and goes on with the
     * reply.
     *
     * @param activity 当前界面
     * @param response 服务器响应体
     */
    public void judgeState(Activity activity, JSONObject response) throws JSONException {
        JSONObject status = response.getJSONObject(Constant.STATUS);
        String code = status.getString(Constant.CODE);
        if (Constant.RE_LOGO_IN.equals(code) || Constant.DEVICE_OUT.equals(code)) {
            showToast(status.optString("msg"));
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
    }
}
