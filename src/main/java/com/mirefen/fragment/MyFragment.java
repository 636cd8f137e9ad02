/*
 * Shows the profile tab from the user record kept in the "user" preferences: a stored name decides
 * whether the tab offers login or the nickname, avatar and password screens, and the stored
 * mobile, name, role and avatar are displayed. onCreateView must run first, since onStart reads
 * every view through mView. onStart rebinds views and listeners and rebuilds the nickname dialog
 * on each start, so changes made in other screens show on return. Tapping the nickname row opens
 * an AlertView with an input box. Confirming a non-empty name posts it to the server and, on
 * status code "0", writes the returned user fields back into the preferences and the nickname
 * label.
 */
package com.mirefen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mirefen.oa.LoginActivity;
import com.mirefen.oa.R;
import com.mirefen.oa.SetHeadImgActivity;
import com.mirefen.oa.SettingsActivity;
import com.mirefen.oa.UpdatePasswordActivity;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; onStart, the dialog and the network callbacks all take
     * views and a Context from it.
     */
    private View mView;
    private TextView tvNickName, tvName;
    private MyOkHttp mMyOkhttp;
    /**
     * Bound to the "user" preferences file; onStart reads from it and the callback in updateName
     * writes to it.
     */
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Created anew in setAlert on each onStart; the dialog's listener compares the clicked object
     * with this field, so it must hold the dialog that was shown.
     */
    private AlertView mAlertViewExt;//窗口拓展例子
    /**
     * Input box inside the dialog's extra layout, replaced together with the dialog in setAlert.
     */
    private EditText etName;//昵称输入框
    /**
     * Set in setAlert; closeKeyboard and the focus listener use it, so neither may run before
     * setAlert.
     */
    private InputMethodManager imm;
    //前往登录页面
    View.OnClickListener goLogin = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
        }
    };
    //设置昵称
    View.OnClickListener setNickName = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //弹出昵称更改拓展窗口
            mAlertViewExt.show();
        }
    };
    //设置头像
    View.OnClickListener setHeadImg = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            startActivity(new Intent().setClass(getActivity(), SetHeadImgActivity.class));
        }
    };
    //修改/重置密码
    View.OnClickListener setUpdatePwd = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            startActivity(new Intent().setClass(getActivity(), UpdatePasswordActivity.class));
        }
    };
    //我的——设置
    View.OnClickListener goSettings = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            startActivity(new Intent().setClass(getActivity(), SettingsActivity.class));
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        //初始化控件
        // Looked up in the activity's layout, not in mView, so the activity must contain
        // rl_settings or this line throws.
        RelativeLayout mRlSettings = getActivity().findViewById(R.id.rl_settings);//我的——设置
        mRlSettings.setOnClickListener(goSettings);
        //初始化网络请求
        mMyOkhttp = new MyOkHttp();
        //获取SharedPreferences
        sharedPreferencesUtil = new SharedPreferencesUtil(mView.getContext(), "user");
        // Each read falls back to an empty string when the key is missing, so a first run with no
        // stored user takes the logged-out branch below.
        String mobile = (String) sharedPreferencesUtil.get("userMobile", "");
        String name = (String) sharedPreferencesUtil.get("name", "");
        String headImg = (String) sharedPreferencesUtil.get("headImg", "");
        String roleName = (String) sharedPreferencesUtil.get("roleName", "");
        tvNickName = mView.findViewById(R.id.tv_nickname);
        ImageView ivHead = mView.findViewById(R.id.iv_head);
        TextView mTvRoleName = mView.findViewById(R.id.tv_role_name);
        tvName = mView.findViewById(R.id.tv_name);
        mTvRoleName.setText(roleName);
        RelativeLayout rlName = mView.findViewById(R.id.rl_name);
        RelativeLayout rlUpdatePwd = mView.findViewById(R.id.rl_updatepwd);
        // An empty name or the placeholder "请登录" both count as logged out. The nickname, avatar
        // and password handlers are attached only in the logged-in branch, the login ones only in
        // the other, each branch taking off what the other attached.
        if ("请登录".equals(name) || "".equals(name)) {
            ivHead.setOnClickListener(goLogin);
            tvName.setOnClickListener(goLogin);
            rlName.setOnClickListener(null);
            rlUpdatePwd.setOnClickListener(null);
            // Example: with no stored name the upper label shows "请登录" and the nickname label
            // stays empty, since only mobile is replaced here.
            mobile = "请登录";
        } else { 
            tvName.setOnClickListener(null);
            //1、昵称
            rlName.setOnClickListener(setNickName);
            //2、头像
            ivHead.setOnClickListener(setHeadImg);
            //3、修改、重置密码
            rlUpdatePwd.setOnClickListener(setUpdatePwd);
        }

        tvName.setText(mobile);
        tvNickName.setText(name);
        // Loads into the same iv_head view as ivHead; an empty stored address falls back to the
        // bundled default image, and both are cropped to a circle.
        if (!"".equals(headImg)) {
            Glide.with(getActivity()).load(headImg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into((ImageView) mView.findViewById(R.id.iv_head));
        } else {
            Glide.with(getActivity()).load(R.drawable.ic_default_head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into((ImageView) mView.findViewById(R.id.iv_head));
        }
        // Rebuilds the nickname dialog on every start, after the views above are bound.
        setAlert();
    }

    private void setAlert() {
        /**
         * 设置拓展布局
         */
        imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // One cancel button plus a single extra button, so a confirm click reports a position
        // other than CANCELPOSITION.
        mAlertViewExt = new AlertView("修改昵称", null, "取消", null, new String[]{"完成"}, mView.getContext(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Runs before the checks so the keyboard is hidden on cancel as well.
                closeKeyboard();
                //判断是否是拓展窗口View，而且点击的不是取消
                if (o == mAlertViewExt && position != AlertView.CANCELPOSITION) {
                    String newName = etName.getText().toString();
                    // Only the empty string is rejected; text made of spaces is not trimmed and is
                    // sent as is.
                    if (!newName.isEmpty()) {
                        //调用上传昵称
                        updateName(newName);
                    }
                }
            }
        });
        // Inflated with no parent, then attached to the dialog by addExtView at the end of this
        // method.
        ViewGroup extView = (ViewGroup) LayoutInflater.from(mView.getContext()).inflate(R.layout.alertext_form, null);
        etName = extView.findViewById(R.id.etName);
        //解决弹出窗口挡住输入框的问题
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Example: gaining focus while the input method is active gives a bottom margin of
                // 120, lifting the dialog above the keyboard; losing focus resets it to 0.
                boolean isOpen = imm.isActive();
                mAlertViewExt.setMarginBottom(isOpen && hasFocus ? (120) : 0);
                System.out.println(isOpen);
            }
        });

        mAlertViewExt.addExtView(extView);
    }

    //更新用户昵称
    private void updateName(String name) {
        // Initial capacity 10 holds the single entry; getParameter receives the map together with
        // the "login_user_update" name.
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("name", name);

        // The server address comes from the "serverUrl" property, and the request is tagged with
        // this fragment.
        mMyOkhttp.post()
                .url(MyOkHttp.getProperties(mView.getContext()).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(mView.getContext(), "login_user_update", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("login_user_update", "" + response.toString());
                        try {
                            // A missing status or data object throws JSONException, which is only
                            // logged, so no fields are updated.
                            // Any non-"0" code is ignored silently with no toast.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // The returned user sits under login_user_update.data; if one of
                                // its four fields is missing, getString throws there, and the
                                // fields written before it stay stored.
                                JSONObject data = response.getJSONObject("login_user_update").getJSONObject("data");
                                //将登录结果写入SharedPreferences
                                sharedPreferencesUtil.put("name", data.getString("name"));//昵称
                                sharedPreferencesUtil.put("headImg", data.getString("head_img_url"));//头像地址
                                sharedPreferencesUtil.put("roleName", data.getString("role_name"));//角色
                                sharedPreferencesUtil.put("userSn", data.getString("user_sn"));//用户序列号
                                //更新成功,显示昵称
                                tvNickName.setText(sharedPreferencesUtil.get("name", "").toString());
                                Toast.makeText(mView.getContext(), "修改成功！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Only this exact message gets a toast; any other failure shows nothing to
                        // the user.
                        if ("fail status=500".equals(error_msg)) {
                            Toast.makeText(mView.getContext(), "数据错误！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 关闭软键盘
     */
    private void closeKeyboard() {
        // Relies on setAlert having set imm and etName; the margin reset undoes the lift set by
        // the focus listener.
        imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
        mAlertViewExt.setMarginBottom(0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_my, container, false);

        return mView;
    }
}
