/*
 * Settings screen with feedback, about, a notification switch, cache clearing and logout. The
 * click and switch listeners are fields and are attached in initView. Turning the switch off opens
 * a confirmation dialog, and choosing cancel there turns it back on through onItemClick. Clearing
 * the cache starts a rotation, runs the cleanup, and one second later resets the size label.
 * Logout posts a "logout" request; on a recognised code it clears the stored user data and opens
 * the login screen.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.utils.Constant;
import com.mirefen.utils.FileCacheUtil;
import com.mirefen.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseAppCompatActivity implements OnItemClickListener {

    private AlertView mAlertView;
    private Switch noticeSwitch;
    /**
     * Created when the activity is constructed, so logout can use it without waiting for initView.
     */
    private MyOkHttp myOkHttp = new MyOkHttp();
    private TextView appCache;
    private ImageView icRefresh;

    /**
     * 意见反馈
     */
    View.OnClickListener goFeedBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent().setClass(SettingsActivity.this, FeedBackActivity.class));
        }
    };

    /**
     * 关于我们
     */
    View.OnClickListener goAboutUs = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent().setClass(SettingsActivity.this, AboutUsActivity.class));
        }
    };

    /**
     * 是否接收通知
     */
    CompoundButton.OnCheckedChangeListener switchChacked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Only switching off asks for confirmation. Switching on does nothing, including the
            // setChecked(true) from onItemClick, so restoring the switch does not reopen the
            // dialog.
            if (!b){
                mAlertView.show();
            }
        }
    };
    /**
     * Backed by the "user" preferences, which logout wipes completely.
     */
    private SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * 退出登录
     */
    View.OnClickListener loginOut = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            logout();
        }
    };

    /**
     * 应用缓存
     */
    View.OnClickListener fileCache = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Animation circleAnim = AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.anim_round_rotate);
            LinearInterpolator interpolator = new LinearInterpolator();  //设置动画匀速运动
            circleAnim.setInterpolator(interpolator);
            icRefresh.startAnimation(circleAnim);
            Toast.makeText(SettingsActivity.this,"开始缓存清理！",Toast.LENGTH_SHORT).show();
            // After 1000 ms the delayed task shows the completion toast, sets the label to "0.00B"
            // without re-measuring it, and stops the rotation.
            FileCacheUtil.cleanInternalCache(SettingsActivity.this);
            new Handler().postDelayed(new Runnable(){
                @SuppressLint("SetTextI18n")
                public void run() {
                    Toast.makeText(SettingsActivity.this,"缓存清理完成！",Toast.LENGTH_SHORT).show();
                    appCache.setText("0.00B");
                    icRefresh.clearAnimation();
                }
            }, 1000);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    /**
     * 界面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getToolbarTitle().setText("设置");
        getSubTitle().setText("");
    }

    private void initView() {
        sharedPreferencesUtil = new SharedPreferencesUtil(this,"user");
        appCache = findViewById(R.id.app_cache);
        icRefresh = findViewById(R.id.ic_refresh);
        noticeSwitch = findViewById(R.id.noticeSwitch);
        Button loginOOut = findViewById(R.id.login_out);
        RelativeLayout aboutUs = findViewById(R.id.about_us);
        RelativeLayout rlFeedBack = findViewById(R.id.rl_feed_back);
        RelativeLayout rlAppCache = findViewById(R.id.rl_app_cache);
        rlFeedBack.setOnClickListener(goFeedBack);
        noticeSwitch.setOnCheckedChangeListener(switchChacked);
        aboutUs.setOnClickListener(goAboutUs);
        rlAppCache.setOnClickListener(fileCache);
        loginOOut.setOnClickListener(loginOut);

        //关闭通知的确认弹窗，回调详见onItemClick()
        mAlertView = new AlertView("提示", "关闭通知后您将不能及时接收消息,确定要关闭吗？", "取消", new String[]{"确定"}, null, this, AlertView.Style.Alert,this).setCancelable(true);
        // The size shown on entry is read from FileCacheUtil once, here.
        appCache.setText(new FileCacheUtil(this).initCacheSize());
    }

    /**
     * 退出登录
     */
    private void logout() {
        Map<String, Object> parame = new HashMap<>(10);
        myOkHttp.post().url(myOkHttp.getProperties(this).getProperty("serverUrl")).jsonParams(myOkHttp.getParameter(this, "logout", parame)).tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("logout", "" + response);
                        try {

                            // Both status "0" and Constant.RE_LOGO_IN count as logged out. The
                            // stored user data is cleared, removeActivity is called, and
                            // LoginActivity is started. Any other code shows the server's status
                            // message.
                            if ("0".equals(response.getJSONObject("status").getString("code"))||Constant.RE_LOGO_IN.equals(response.getJSONObject("status").getString("code"))) {
                                showToast("已退出登陆账号！");
                                sharedPreferencesUtil.clear();
                                removeActivity();
                                startActivity(new Intent(SettingsActivity.this,LoginActivity.class));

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
                        if ("fail status=500".equals(errorMsg)){
                            showToast("数据错误！");
                        }
                    }

                });
    }

    /**
     * 显示顶部工具栏的返回按钮
     */
    @Override
    protected boolean isShowBacking() {
        return true;
    }

    /**
     * 弹窗结果反馈点击事件,当点击取消时
     * 将switch状态改为true
     * @param o
     * @param position
     */
    @Override
    public void onItemClick(Object o, int position) {
        // The activity is the listener for this dialog, so the source is compared first. Only the
        // cancel position acts, putting the switch back on.
        if (o == mAlertView) {
            if (position == AlertView.CANCELPOSITION) { //取消
                noticeSwitch.setChecked(true);
            }
        }
    }
}
