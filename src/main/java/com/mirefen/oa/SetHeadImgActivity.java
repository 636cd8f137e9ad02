/*
 * Lets the user change their avatar. The stored avatar is shown circle-cropped, and tapping it
 * offers camera or gallery, both with a square crop. The TakePhoto library returns a compressed
 * file, which is Base64-encoded and posted as "login_user_update". On success the returned profile
 * fields are written to the "user" preferences and the avatar is reloaded. Activity lifecycle
 * callbacks are forwarded to TakePhoto. Permission requests go through invoke, which saves the
 * pending InvokeParam, and onRequestPermissionsResult, which passes it back to the library.
 */
package com.mirefen.oa;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.utils.Base64Utils;
import com.mirefen.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHeadImgActivity extends BaseAppCompatActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Log lines from this screen are tagged with the name of the library's TakePhotoActivity
     * class.
     */
    private static final String TAG = TakePhotoActivity.class.getName();
    private ImageView ivHead;
    private CropOptions cropOptions;
    private Uri uri;
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;
    private MyOkHttp mMyOkhttp;
    private SharedPreferencesUtil sharedPreferencesUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_head_img;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creates the TakePhoto instance and lets it restore its state before the base onCreate
        // runs. The click handler in initView uses the takePhoto field directly, so it relies on
        // this call having run first.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 控件及数据初始化
     */
    private void initView() {
        mMyOkhttp = new MyOkHttp();
        sharedPreferencesUtil = new SharedPreferencesUtil(this,"user");
        ivHead = findViewById(R.id.iv_head);
        // An empty string, the default, means no avatar is stored, and the bundled default
        // drawable is shown instead. Both paths crop to a circle.
        String headImg = (String) sharedPreferencesUtil.get("headImg","");
        if (!"".equals(headImg)){
            Glide.with(this).load(headImg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivHead);
        }else {
            Glide.with(this).load(R.drawable.ic_default_head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivHead);
        }
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap makes a new timestamped PNG path in the external cache directory, used
                // as the output target for the image.
                File file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");
                uri = Uri.fromFile(file);

                //修改输出图片大小
                int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources()
                        .getDisplayMetrics().heightPixels);
                cropOptions = new CropOptions.Builder().setOutputX(size).setOutputY(size).setWithOwnCrop(false).create();

                // Position 0 captures a photo and position 1 picks from the gallery, both cropped
                // with cropOptions into uri. Any other position, such as cancel, does nothing.
                AlertView mAlertView = new AlertView("上传头像", null, "取消", null,  new String[]{"拍照", "从相册中选择"}, SetHeadImgActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0){
                            takePhoto.onPickFromCaptureWithCrop(uri, cropOptions);
                        }else if (position == 1){
                            takePhoto.onPickFromGalleryWithCrop(uri, cropOptions);
                        }
                    }
                });
                mAlertView.show();

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto write its own state into the bundle alongside the activity's.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the camera, gallery and crop screens go to TakePhoto first, which reports
        // back through takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Turns the grant result into a permission type, then hands it to the library together
        // with the invokeParam saved by invoke, so it can act on the call that was waiting.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * Created once, through a TakePhotoInvocationHandler proxy bound to this activity as its
     * InvokeListener. The compression config is rebuilt and applied on every call, with a limit of
     * 500 * 1024 = 512000 bytes.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }

        //图片压缩
        CompressConfig config = new CompressConfig.Builder().setMaxSize(500 * 1024).create();
        takePhoto.onEnableCompress(config, true);

        return takePhoto;
    }

    /**
     * 回调图片处理结果
     * @param result
     */
    @Override
    public void takeSuccess(TResult result) {
        // Only the compressed file is uploaded; a null or empty path skips the request entirely.
        String imgPath = result.getImage().getCompressPath();
        if (imgPath != null && !imgPath.isEmpty()) {
            Map<String, Object> parame = new HashMap<>(10);
            // The file is decoded into a bitmap, and Base64Utils turns it into the string sent as
            // "head_img".
            parame.put("head_img", Base64Utils.bitmaptoString(BitmapFactory.decodeFile(imgPath)));
            mMyOkhttp.post().url(mMyOkhttp.getProperties(this).getProperty("serverUrl")).jsonParams(mMyOkhttp.getParameter(this, "login_user_update", parame)).tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.e("login_user_update", "" + response.toString());
                            try {
                                judgeState(SetHeadImgActivity.this, response);
                                if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                    // On code "0", the returned name, head_img_url, role_name and
                                    // user_sn overwrite the stored values. The avatar is then
                                    // reloaded from the stored server URL, not from the local
                                    // file.
                                    JSONObject data = response.getJSONObject("login_user_update").getJSONObject("data");
                                    sharedPreferencesUtil.put("name",data.getString("name"));
                                    sharedPreferencesUtil.put("headImg",data.getString("head_img_url"));
                                    sharedPreferencesUtil.put("roleName",data.getString("role_name"));
                                    sharedPreferencesUtil.put("userSn",data.getString("user_sn"));
                                    Glide.with(SetHeadImgActivity.this).load((String) sharedPreferencesUtil.get("headImg","")).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivHead);
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // Only the exact text "fail status=500" produces a toast; other
                            // failures are silent.
                            if ("fail status=500".equals(errorMsg)){
                                showToast("数据错误！");
                            }
                        }

                    });
        }

    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failures and cancellations are only logged, and the avatar stays as it was.
        Log.e(TAG, "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.e(TAG, getResources().getString(R.string.msg_operation_canceled));
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // When the check returns WAIT, the parameters are kept so onRequestPermissionsResult can
        // hand them back once the user answers. The type is returned to the caller either way.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission
                (TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }

        return type;
    }
}
