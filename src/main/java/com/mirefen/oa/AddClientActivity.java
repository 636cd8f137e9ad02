/*
 * Lets the user create a new client or edit an existing one: the intent's client_id is either
 * "add" or the id to update, and in edit mode the other extras prefill the form. Choosing 个人 or 公司
 * switches between the two ID-card image slots and the business-licence slot, records the type as
 * "0" or "1" and clears any images already picked. Tapping an image slot stores the slot number in
 * whatImg and starts a TakePhoto capture or gallery pick. takeSuccess then reads that number to
 * place the Base64 image in imgList. The save button checks the form and posts client_create or
 * client_update through MyOkHttp, reading the reply's status code.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

// 添加/编辑客户
public class AddClientActivity extends BaseAppCompatActivity implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Each slot shows a placeholder until a picture is taken, then shows the compressed picture;
     * clicking a slot starts a pick for it.
     */
    private ImageView sfZImg;                                                   // 身份证正面图片
    private ImageView sfFImg;                                                   // 身份证反面图片
    private ImageView companyImg;                                               // 营业执照图片

    /**
     * Once a type is chosen, one of these containers is shown and the other is gone, following
     * isCompanyType.
     */
    private LinearLayout llSfz;                                                 // 身份证
    private LinearLayout llCompany;                                             // 营业执照

    /**
     * Slot of the pending pick: 1 ID front, 2 ID back, 3 licence, 0 none. It is set by the image
     * click listeners before the pick starts and reset to 0 by takeSuccess, takeFail and
     * takeCancel, so a result that arrives while it is 0 is dropped by the switch's default case.
     */
    private int whatImg = 0;                                                    // 哪张图要保存

    /**
     * Created lazily by getTakePhoto; onCreate calls that first, so the click listeners can use
     * this field directly.
     */
    private TakePhoto takePhoto;                                                // 图片

    private EditText name;                                                      // 客户/公司名
    /**
     * Acts as a read-only selector showing 个人 or 公司; its real value is kept in isCompanyType.
     */
    private EditText isCompany;                                                 // 是否是公司
    private EditText phone;                                                     // 联系电话
    private EditText phone1;                                                    // 备用电话

    private AlertView mAlert;                                                   // 提示框

    /**
     * "0" for a person, "1" for a company, empty until chosen; it is the value sent as is_company,
     * and save refuses to run while it is empty.
     */
    private String isCompanyType = "";                                          // 是否是公司的类型
    /**
     * Slot 0 holds the ID front for a person or the licence for a company, and slot 1 holds the ID
     * back. Both are nulled whenever a type is picked again, so images taken under the previous
     * type are dropped.
     */
    private String[] imgList = new String[2];                                   // {身份证正面/营业执照, 身份证反面}

    private MyOkHttp myOkHttp;                                                  // 网络请求实例

    /**
     * "add" for a new client; any other value is sent as client_id in the update request.
     */
    private String clientId;                                                    // 客户id

    /**
     * Stored only when a TakePhoto call must wait for a permission answer, so
     * onRequestPermissionsResult can hand it back to PermissionManager.
     */
    private InvokeParam invokeParam;                                            // 拍照权限
    private static final String TAG = TakePhotoActivity.class.getName();        // 日志标签
    /**
     * File URI for camera captures, built once in setClick; all three slots capture into this same
     * file.
     */
    private Uri uri;                                                            // 拍照保存地址

    public AddClientActivity() {
        myOkHttp = new MyOkHttp();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_client;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that TakePhoto's saved state is restored and the takePhoto
        // field exists before setClick wires listeners that use it.
        getTakePhoto().onCreate(savedInstanceState);

        // initView looks up views right after this call, so the content view must already be set
        // once it returns.
        super.onCreate(savedInstanceState);
        // 系统 >= 4.4 时读取客户id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below API 19 clientId stays null; null fails the "add" comparisons below, so the
            // edit branch is taken. requireNonNull throws if the activity was started with no
            // extras.
            clientId = Objects.requireNonNull(getIntent().getExtras()).getString("client_id");
        }

        // The two branches differ only in the title; initView itself decides whether to prefill
        // the form.
        if (!"add".equals(clientId)) {
            getToolbarTitle().setText("客户编辑");       // 标题
            getSubTitle().setText("保存");              // 保存
            initView();                                 // 初始化内容显示
        } else {
            getToolbarTitle().setText("添加客户");       // 标题
            getSubTitle().setText("保存");              // 保存
            initView();                                 // 初始化内容显示
        }
        // After recreation, the picked images, the pending slot and the type come back from the
        // bundle, and the containers are shown again according to the type. For example, an empty
        // saved type hides both containers.
        if (savedInstanceState != null) {
            whatImg = savedInstanceState.getInt("whatImg");
            imgList = savedInstanceState.getStringArray("imgList");
            isCompanyType = savedInstanceState.getString("isCompanyType");
            llSfz.setVisibility("0".equals(isCompanyType) ? View.VISIBLE : View.GONE);
            llCompany.setVisibility("1".equals(isCompanyType) ? View.VISIBLE : View.GONE);
        }

    }

    /***********************************takePhoto初始化**************************************/
    /**
     * 由于采用TakePhoto拍照库，所以初始化方式写在下面；
     **/
    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        // The TakePhotoImpl is wrapped by TakePhotoInvocationHandler, bound to this activity as
        // its InvokeListener, so permission checks for its calls reach invoke() below.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl(this, this));
        }
        // Compression is configured on every call, not only on creation; the size limit is 500 *
        // 1024 = 512000 bytes, and takeSuccess reads the compressed file path.
        takePhoto.onEnableCompress(
                new CompressConfig.Builder().setMaxSize(500 * 1024).create()
                , true);
        return takePhoto;
    }


    // 初始化内容显示
    @SuppressLint("NewApi")
    private void initView() {
        // 控件引入
        llSfz = findViewById(R.id.ll_sfz);
        llCompany = findViewById(R.id.ll_company);

        sfZImg = findViewById(R.id.sfz_z_img);
        sfFImg = findViewById(R.id.sfz_f_img);
        companyImg = findViewById(R.id.company_z_img);

        name = findViewById(R.id.name);
        isCompany = findViewById(R.id.is_company);
        phone = findViewById(R.id.phone);
        phone1 = findViewById(R.id.phone1);

        // 设置只读(不想看到光标和自动弹出键盘)
        isCompany.setCursorVisible(false);
        isCompany.setFocusable(false);
        isCompany.setFocusableInTouchMode(false);

        // Edit mode fills the form from the intent extras; add mode leaves the fields empty and
        // the type unset.
        if (!"add".equals(clientId)) {
            name.setText(Objects.requireNonNull(getIntent().getExtras()).getString("name"));
            isCompany.setText(Objects.requireNonNull(getIntent().getExtras()).getString("is_company"));
            phone.setText(Objects.requireNonNull(getIntent().getExtras()).getString("phone"));
            phone1.setText(Objects.requireNonNull(getIntent().getExtras()).getString("phone1"));

            // The extra holds the display text: "公司" selects company mode, and anything else,
            // including a missing extra, falls to the person branch.
            if (Objects.equals(Objects.requireNonNull(getIntent().getExtras()).getString("is_company"), "公司")) {            // 公司
                // 获取公司类型
                isCompany.setText("公司");
                llSfz.setVisibility(View.GONE);
                llCompany.setVisibility(View.VISIBLE);

                // Only the placeholder is loaded and imgList stays empty, so saving an edited
                // client still requires new pictures.
                Glide.with(AddClientActivity.this).load(R.drawable.add_image).into(companyImg);

                isCompanyType = "1";
            } else {                                                                                                            // 个人
                // Sets the shown text to 个人, so a missing or different is_company extra also
                // displays as 个人.
                isCompany.setText("个人");

                llSfz.setVisibility(View.VISIBLE);
                llCompany.setVisibility(View.GONE);

                Glide.with(AddClientActivity.this).load(R.drawable.add_image).into(sfZImg);
                Glide.with(AddClientActivity.this).load(R.drawable.add_image).into(sfFImg);

                isCompanyType = "0";
            }
        }

        // Must run after the views above are looked up, because it attaches listeners to them.
        setClick();
    }


    // 控件的监听
    private void setClick() {
        // Capture target in a temp folder under external storage, named by the current time in
        // milliseconds, so each activity creation gets its own file.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())
            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();
        uri = Uri.fromFile(file);

        // 是否是公司
        isCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action sheet with a cancel button and two items: position 0 is 个人 and position 1
                // is 公司.
                mAlert = new AlertView("请选择", null, "取消", null,
                        new String[]{"个人", "公司"},
                        AddClientActivity.this,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // The images are cleared before the position is checked, so this happens
                        // for every position reported, not only 0 and 1.
                        for (int i = 0; i < imgList.length; i++)
                            imgList[i] = null;

                        if (position == 0) {
                            isCompany.setText("个人");

                            llSfz.setVisibility(View.VISIBLE);
                            llCompany.setVisibility(View.GONE);

                            Glide.with(AddClientActivity.this).load(R.drawable.add_image).into(sfZImg);
                            Glide.with(AddClientActivity.this).load(R.drawable.add_image).into(sfFImg);

                            isCompanyType = "0";
                        } else if (position == 1) {
                            isCompany.setText("公司");
                            llSfz.setVisibility(View.GONE);
                            llCompany.setVisibility(View.VISIBLE);

                            Glide.with(AddClientActivity.this).load(R.drawable.add_image).into(companyImg);

                            isCompanyType = "1";
                        }
                    }
                });
                mAlert.show();
            }
        });

        // 身份证正面
        sfZImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot is recorded before the dialog opens; if the dialog is dismissed, the
                // value stays until the next click overwrites it or a result resets it.
                whatImg = 1;
                mAlert = new AlertView("请上传身份证正面", null, "取消", null,
                        new String[]{"拍照", "从相册中选择"},
                        AddClientActivity.this,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            // Captures write to the shared uri; a gallery pick ignores it. Either
                            // way, the result comes back through onActivityResult to takeSuccess.
                            takePhoto.onPickFromCapture(uri);
                        } else if (position == 1) {
                            takePhoto.onPickFromGallery();
                        }
                    }
                });
                mAlert.show();
            }
        });

        // 身份证反面
        sfFImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatImg = 2;
                mAlert = new AlertView("请上传身份证反面", null, "取消", null,
                        new String[]{"拍照", "从相册中选择"},
                        AddClientActivity.this,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            takePhoto.onPickFromCapture(uri);
                        } else if (position == 1) {
                            takePhoto.onPickFromGallery();
                        }
                    }
                });
                mAlert.show();
            }
        });

        // 营业执照
        companyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatImg = 3;
                mAlert = new AlertView("请选择上传营业执照", null, "取消", null,
                        new String[]{"拍照", "从相册中选择"},
                        AddClientActivity.this,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            takePhoto.onPickFromCapture(uri);
                        } else if (position == 1) {
                            takePhoto.onPickFromGallery();
                        }
                    }
                });
                mAlert.show();
            }
        });
        // 保存功能
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image checks come first, so a company with no licence and an empty name only
                // gets the licence message. With an empty type, all image checks are skipped and
                // the name check runs next.
                if (isCompanyType.equals("1") && imgList[0] == null) {
                    showToast("请上传营业执照！");
                } else if (isCompanyType.equals("0") && imgList[0] == null) {
                    showToast("请上传身份证正面！");
                } else if (isCompanyType.equals("0") && imgList[1] == null) {
                    showToast("请上传身份证反面！");
                } else if (name.getText().toString().isEmpty()) {
                    showToast("公司/客户名不能为空！");
                } else if (isCompanyType.isEmpty()) {
                    showToast("请选择是否为公司！");
                } else if (phone.getText().toString().isEmpty()) {
                    showToast("请填写联系电话！");
                } else {
                    // 请求参数
                    Map<String, Object> parame = new HashMap<>(10);

                    parame.put("name", name.getText().toString());
                    parame.put("phone", phone.getText().toString());
                    // The backup phone is sent only when it has been filled in.
                    if (!phone1.getText().toString().isEmpty()) {
                        parame.put("phone1", phone1.getText().toString());
                    }
                    parame.put("is_company", isCompanyType);

                    // The shape of img_list depends on how many slots are filled: one image (the
                    // licence) is put as a single string, two images (ID front and back) are put
                    // as the String[] itself, and none leaves the key out and only logs.
                    if (imgList[1] == null && imgList[0] != null) {
                        parame.put("img_list", imgList[0]);
                    } else if (imgList[0] == null && imgList[1] == null) {
                        Log.e("imageList", "这里空空如也啥也没有！");
                    } else {
                        parame.put("img_list", imgList);
                    }

                    if (!"add".equals(clientId)) {
                        // A blocking alert with no buttons; it is closed in each branch of the
                        // callbacks below.
                        mAlert = new AlertView("数据修改中，请等待......", null, null, null, null, AddClientActivity.this, AlertView.Style.Alert, null);
                        mAlert.show();
                        // client_id is added only for updates; the create request below omits it.
                        parame.put("client_id", clientId);

                        // 修改请求
                        myOkHttp.post()
                                .url(MyOkHttp.getProperties(AddClientActivity.this).getProperty("serverUrl"))
                                .jsonParams(MyOkHttp.getParameter(AddClientActivity.this, "client_update", parame))
                                .tag(this)
                                .enqueue(new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        try {
                                            // judgeState is given the response before the status
                                            // code is read. A status code of "0" means success;
                                            // any other code shows the server's status.msg.
                                            judgeState(AddClientActivity.this,response);
                                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                                mAlert.dismiss();
                                                showToast("修改成功！");
                                                removeActivity();
                                            } else {
                                                mAlert.dismiss();
                                                showToast(response.getJSONObject("status").getString("msg"));
                                            }
                                        } catch (JSONException e) {
                                            // A response without a status object or its code or
                                            // msg field ends here.
                                            Log.e("JSONException", e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String errorMsg) {
                                        // 失败: the waiting dialog closes whatever the failure
                                        mAlert.dismiss();
                                        // Only the exact text "fail status=500" is replaced by a
                                        // generic message; any other error text is shown as
                                        // received.
                                        if ("fail status=500".equals(errorMsg)) {                   // 错误返回
                                            showToast("数据错误！");
                                        } else {
                                            showToast(errorMsg);
                                        }
                                    }
                                });
                    } else {
                        // Same flow as the update branch, but it uses the client_create action and
                        // sends no client_id.
                        mAlert = new AlertView("客户添加中，请等待......", null, null, null, null, AddClientActivity.this, AlertView.Style.Alert, null);
                        mAlert.show();
                        myOkHttp.post()
                                .url(MyOkHttp.getProperties(AddClientActivity.this).getProperty("serverUrl"))
                                .jsonParams(MyOkHttp.getParameter(AddClientActivity.this, "client_create", parame))
                                .tag(this)
                                .enqueue(new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        try {
                                            // As in the update branch, the reply is passed to
                                            // judgeState first, and then status.code "0" is
                                            // treated as success.
                                            judgeState(AddClientActivity.this,response);
                                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                                mAlert.dismiss();
                                                showToast("客户添加成功！");
                                                removeActivity();
                                            } else {
                                                mAlert.dismiss();
                                                showToast(response.getJSONObject("status").getString("msg"));
                                            }
                                        } catch (JSONException e) {
                                            Log.e("JSONException", e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String errorMsg) {
                                        // 失败: the waiting dialog closes whatever the failure
                                        mAlert.dismiss();
                                        if ("fail status=500".equals(errorMsg)) {                   // 错误返回
                                            showToast("数据错误！");
                                        } else {
                                            showToast(errorMsg);
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Toast提示框。
     */
    @Override
    public void showToast(String msg) {
        // Short toast on this activity, used for every validation message and every server result.
        Toast.makeText(AddClientActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /***********************************takePhoto图片操作**************************************/
    /**
     * 保存TakePhoto的状态。
     **/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto saves its state before the activity's own, matching the restore order in
        // onCreate. The pick in progress, the chosen images and the type are kept with it.
        getTakePhoto().onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("whatImg", whatImg);
        outState.putStringArray("imgList", imgList);
        outState.putString("isCompanyType", isCompanyType);
        super.onSaveInstanceState(outState);
    }

    /**
     * 数据返回的重写方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto handles the result first so it can finish the capture or pick and report back
        // through takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The raw permission answer is turned into a type, and the stored invokeParam is passed
        // along so the call that waited on it can continue or be dropped.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * 成功保存图片
     */
    @Override
    public void takeSuccess(TResult result) {
        // whatImg picks the slot: for example, 3 (the licence) writes slot 0 and shows the picture
        // in companyImg, while 2 writes slot 1. The compressed file is decoded to a bitmap and
        // stored as Base64, and Glide shows the file itself.
        switch (whatImg) {
            case 1:                                      // 身份证正面
            {
                String photoPath = result.getImage().getCompressPath();
                imgList[0] = Base64Utils.bitmaptoString(BitmapFactory.decodeFile(photoPath));
                Glide.with(AddClientActivity.this).load(photoPath).into(sfZImg);
                break;
            }
            case 2:                                     // 身份证反面
            {
                String photoPath = result.getImage().getCompressPath();
                imgList[1] = Base64Utils.bitmaptoString(BitmapFactory.decodeFile(photoPath));
                Glide.with(AddClientActivity.this).load(photoPath).into(sfFImg);
                break;
            }
            case 3:                                     // 营业执照
            {
                String photoPath = result.getImage().getCompressPath();
                imgList[0] = Base64Utils.bitmaptoString(BitmapFactory.decodeFile(photoPath));
                Glide.with(AddClientActivity.this).load(photoPath).into(companyImg);
                break;
            }
            default:
                break;
        }
        // Cleared after every result, so a later result with no new click falls to the default
        // case.
        whatImg = 0;
        Log.e("imgList", imgList[0] + "," + imgList[1]);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Clearing the slot keeps a later result from being stored in the slot of a pick that
        // failed.
        whatImg = 0;
        Log.e(TAG, "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        // Same reset as on failure; the earlier images in imgList are kept.
        whatImg = 0;
        Log.e(TAG, getResources().getString(R.string.msg_operation_canceled));
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permission the proxied method needs. WAIT means a request has gone out and
        // the answer is pending, so the parameters are kept for onRequestPermissionsResult.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }
}
