/*
 * Collects a feedback message and posts it to the server as the "feedback" action. The subtitle
 * "提交" runs notIsNull first and sends only when the text passes. A success code opens a dialog
 * whose confirm button closes the page.
 */
package com.mirefen.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseAppCompatActivity {

    /**
     * The only input; its untrimmed text is both validated and sent as content.
     */
    private EditText editSms;
    /**
     * Created in initView, which onCreate runs before the submit listener is attached, so feedback
     * never sees it null.
     */
    private MyOkHttp myOkHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        getToolbarTitle().setText("反馈");
        getSubTitle().setText("提交");
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notIsNull()) {
                    feedback();
                }
            }
        });
    }

    private void initView() {
        myOkHttp = new MyOkHttp();
        editSms = findViewById(R.id.editSms);


    }

    /**
     * Returns true only for text that is not blank and at most 320 characters long; each failure
     * shows its own alert and returns false.
     */
    private boolean notIsNull() {
        if (TextUtils.isEmpty(editSms.getText().toString().trim())) {
            new AlertView("提示", "反馈内容不可为空！", null, new String[]{"确定"},
                    null, this, AlertView.Style.Alert, null).show();
            return false;
        } else if (!(editSms.getText().toString().length() <= 320 && editSms.getText().toString().length() >= 1)) {
            new AlertView("提示", "您的反馈内容长度不正确，长度为1~320位！", null, new String[]{"确定"},
                    null, this, AlertView.Style.Alert, null).show();
            return false;
        }
        return true;
    }

    private void feedback() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("content", editSms.getText().toString());

        myOkHttp.post().url(MyOkHttp.getProperties(FeedBackActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(FeedBackActivity.this, "feedback", parame)).tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("feedback", "" + response);
                        try {
                            judgeState(FeedBackActivity.this, response);
                            // Only status code "0" opens the success dialog; other codes show
                            // nothing here.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                new AlertView("提示", "反馈提交成功！", null, new String[]{"确定"},
                                        null, FeedBackActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        Log.e(o.toString(), "position"+position);
                                        // Index 0 is the single "确定" button, which closes the
                                        // page.
                                        if (position == 0) {
                                            removeActivity();
                                        }
                                    }
                                }).show();
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // Only the exact "fail status=500" message shows a toast; other failures
                        // are silent.
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    @Override
    protected boolean isShowBacking() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }
}
