/*
 * Shows the about screen: the base class's toolbar gets the "关于我们" title, and a label shows the
 * installed app's version name read through LocalVersion, after a tab.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.mirefen.oa.okhttp.util.LocalVersion;
import com.mirefen.tools.BaseAppCompatActivity;

public class AboutUsActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    //初始化布局
    @SuppressLint("SetTextI18n")
    private void initView() {
        getToolbarTitle().setText("关于我们");
        String apkversion = LocalVersion.getLocalVersionName(this);
        TextView appversion = findViewById(R.id.appversion);
        appversion.setText("软件版本：\t" + apkversion);
    }

    @Override
    protected int getLayoutId() {
        // Layout handed to the base class.
        return R.layout.activity_about_us;
    }
}
