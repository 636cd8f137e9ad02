/*
 * Builds a form screen from a JSON rule passed in the intent, collects the user's text, key
 * choices and photos, and posts them as a JSON request. onCreate works out the action name and
 * record id from the "from" extra. addView then inflates one row per append_list entry and stores
 * a generated view id per entry in parameterId, in list order. Photo rows keep a ParameterImg that
 * holds bitmaps for display and Base64 strings for upload, and the TakePhoto callbacks fill the
 * group named by chooseImgGroup. The confirm button runs submitAuth, which reads the rows back by
 * index into parame and then calls upLoadPay or upLoad.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.mirefen.adapter.AutoImgViewAdapter;
import com.mirefen.bean.AppendList;
import com.mirefen.bean.Auth;
import com.mirefen.bean.KeyList;
import com.mirefen.bean.ParameterImg;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.utils.Base64Utils;
import com.mirefen.utils.IdiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as TakePhoto's result listener and as its InvokeListener, so picture results and
 * permission checks both come back to this activity.
 */
public class AutoActivity extends BaseAppCompatActivity implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Log tag taken from the library's TakePhotoActivity class name; used by the take-failure and
     * cancel logs.
     */
    private static final String TAG = TakePhotoActivity.class.getName();
    private TakePhoto takePhoto;
    /**
     * Set only in invoke when the permission check returns WAIT, and passed back to
     * PermissionManager in onRequestPermissionsResult.
     */
    private InvokeParam invokeParam;
    private Auth auth;
    /**
     * File uri for camera captures, made once in onCreate, so every capture in this activity
     * writes to the same file.
     */
    private Uri uri;
    /**
     * Group (append_list index) of the photo row whose picker was opened last; it stays -1 until
     * then, which matches no ParameterImg.
     */
    private int chooseImgGroup=-1;
    private AlertView mAlertView;
    /**
     * Set true by any filled field in the non-pay submit and false by an empty required one; it is
     * never reset between taps.
     */
    private boolean mustFlag = false;
    private MyOkHttp myOkHttp = new MyOkHttp();
    /**
     * Request parameters built by submitAuth and read by upLoad and upLoadPay; the keys are the
     * rows' param names plus the id and auth entries.
     */
    private Map<String, Object> parame = new HashMap<>();
    /**
     * One view id per append_list entry, at the same index; View.NO_ID for entries that have no
     * view.
     */
    private List<Integer> parameterId = new ArrayList<>();
    /**
     * One entry per type "6" row, in row order, each tagged with its append_list index as its
     * group.
     */
    private List<ParameterImg> parameterImgs = new ArrayList<>();
    /**
     * Filled in onCreate from the "from" extra: the record id, the action name upLoad posts, and
     * the key the id is sent under.
     */
    private String id = "", postStr = "", postName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.auto_activity_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the saved bundle to TakePhoto first; this call also creates the TakePhoto instance
        // that the picker listeners later use through the field.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("追加内容");
        getSubTitle().setText("确定");
        String from = getIntent().getStringExtra("from");
        // Only "install" selects the setup action and setup_id; any other value, including "pay"
        // or a missing extra, falls back to the purchase ones, and pay submissions never read
        // postStr.
        postStr = "install".equals(from) ? "setup_operate" : "purchase_operate";
        if (getIntent().getExtras() != null) {
            id = "install".equals(from) ? getIntent().getStringExtra("setup_id") : getIntent().getStringExtra("purchase_id");
        }
        postName = "install".equals(from) ? "setup_id" : "purchase_id";
        // Capture target under external storage, named /temp/<current millis>.jpg; the parent
        // folder is created first if it does not exist.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        uri = Uri.fromFile(file);
        addView();
    }

    /**
     * Creates TakePhoto once, wrapped by TakePhotoInvocationHandler so permission checks go
     * through invoke(). Compression is applied again on each call with a 500 * 1024 = 512000 byte
     * cap, so picked images arrive with a compress path.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler
                    .of(this).bind(new TakePhotoImpl(this, this));
        }
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(500 * 1024)
                .create();
        takePhoto.onEnableCompress(config, true);
        return takePhoto;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    private void addView() {
        Log.e("AutoActivity", getIntent().getStringExtra("auth"));
        // append_list drives every row built below, and submitAuth indexes the same list again.
        auth = new Gson().fromJson(getIntent().getStringExtra("auth"), new TypeToken<Auth>() {
        }.getType());
        View view;
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout, autoLayout = findViewById(R.id.auto_layout);
        // Index i is also the position in parameterId, so add(i, ...) only lines up while each
        // earlier entry added exactly one id; add throws if the list holds fewer than i entries.
        for (int i = 0; i < auth.getAppend_list().size(); i++) {
            AppendList appendList = auth.getAppend_list().get(i);
            switch (appendList.getType()) {
                case "0":
                    // No view, but an id at index i all the same, so later rows stay aligned.
                    parameterId.add(i, View.NO_ID);
                    break;
                case "1":
                    // Inflated with no parent; only the inner LinearLayout is added to autoLayout.
                    view = inflater.inflate(R.layout.view_1, null);
                    layout = view.findViewById(R.id.YTAppendTypeInt);
                    TextView info = layout.findViewById(R.id.info);
                    if ("1".equals(appendList.getMust())) {
                        info.setText(appendList.getInfo() + "	(必填)");
                    } else {
                        info.setText(appendList.getInfo() + "	(非必填)");
                    }
                    // Every row's layout reuses R.id.info and R.id.param, so fresh ids stop
                    // findViewById on the activity from returning an earlier row's view.
                    info.setId(IdiUtils.generateViewId());
                    // The id is stored at index i so it matches auth.getAppend_list().get(i).
                    // submitAuth reads both lists with the same index, so the two must stay
                    // aligned. Types "0" and "5" add View.NO_ID, which finds no view.
                    parameterId.add(i, IdiUtils.generateViewId());
                    layout.findViewById(R.id.param).setId(parameterId.get(i));
                    // Rows that have a key list are read-only. The value can only come from the
                    // action sheet, and the chosen key is stored in the row's tag, which
                    // submitAuth sends instead of the text.
                    if (appendList.getKey_list() != null) {
                        ((EditText) layout.findViewById(parameterId.get(i))).setCursorVisible(false);
                        layout.findViewById(parameterId.get(i)).setFocusable(false);
                        layout.findViewById(parameterId.get(i)).setFocusableInTouchMode(false);
                        List<KeyList> keysList = appendList.getKey_list();
                        List<String> keyNames = new ArrayList<>();
                        for (int j = 0; j < keysList.size(); j++) {
                            // Labels are built in key_list order, so an action-sheet position p
                            // maps straight to keysList.get(p); for example, key 3 with value Box
                            // shows as 编号:3---Box.
                            keyNames.add("编号:" + keysList.get(j).getKey() + "---" + keysList.get(j).getValue());
                        }
                        // Effectively final copies of the row layout and index, so the nested
                        // listeners can capture them.
                        LinearLayout finalLayout = layout;
                        int finalInt = i;
                        layout.findViewById(parameterId.get(i)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertView = new AlertView(null, null, "取消", null,
                                        keyNames.toArray(new String[0]),
                                        AutoActivity.this,
                                        AlertView.Style.ActionSheet,
                                        new OnItemClickListener() {
                                            public void onItemClick(Object o, int position) {
                                                // Cancel empties the text but keeps any earlier tag;
                                                // submitAuth sees the empty text first, so that
                                                // stale key is not sent.
                                                if (position == AlertView.CANCELPOSITION) {
                                                    mAlertView.dismiss();
                                                    ((EditText) finalLayout.findViewById(parameterId.get(finalInt))).setText("");
                                                    finalLayout.findViewById(parameterId.get(finalInt)).setClickable(false);
                                                } else {
                                                    ((EditText) finalLayout.findViewById(parameterId.get(finalInt))).setText(keysList.get(position).getValue());
                                                    // Each key-list row keeps the key picked in it.
                                                    finalLayout.findViewById(parameterId.get(finalInt)).setTag(keysList.get(position).getKey());
                                                }
                                            }
                                        });
                                mAlertView.show();
                            }
                        });
                    }
                    autoLayout.addView(layout);
                    break;
                // Types 2, 3, 4 and 7 build a plain labelled row from their own layout the same
                // way as type 1, without the key picker.
                case "2":
                    view = inflater.inflate(R.layout.view_2, null);
                    layout = view.findViewById(R.id.YTAppendTypeString);
                    info = layout.findViewById(R.id.info);
                    if ("1".equals(appendList.getMust())) {
                        info.setText(appendList.getInfo() + "	(必填)");
                    } else {
                        info.setText(appendList.getInfo() + "	(非必填)");
                    }
                    info.setId(IdiUtils.generateViewId());
                    parameterId.add(i, IdiUtils.generateViewId());
                    layout.findViewById(R.id.param).setId(parameterId.get(i));
                    autoLayout.addView(layout);
                    break;
                case "3":
                    view = inflater.inflate(R.layout.view_3, null);
                    layout = view.findViewById(R.id.YTAppendTypePrice);
                    info = layout.findViewById(R.id.info);
                    if ("1".equals(appendList.getMust())) {
                        info.setText(appendList.getInfo() + "	(必填)");
                    } else {
                        info.setText(appendList.getInfo() + "	(非必填)");
                    }
                    info.setId(IdiUtils.generateViewId());
                    parameterId.add(i, IdiUtils.generateViewId());
                    layout.findViewById(R.id.param).setId(parameterId.get(i));
                    autoLayout.addView(layout);
                    break;
                case "4":
                    view = inflater.inflate(R.layout.view_4, null);
                    layout = view.findViewById(R.id.YTAppendTypeImage);
                    info = layout.findViewById(R.id.info);
                    if ("1".equals(appendList.getMust())) {
                        info.setText(appendList.getInfo() + "	(必填)");
                    } else {
                        info.setText(appendList.getInfo() + "	(非必填)");
                    }
                    info.setId(IdiUtils.generateViewId());
                    parameterId.add(i, IdiUtils.generateViewId());
                    layout.findViewById(R.id.param).setId(parameterId.get(i));
                    autoLayout.addView(layout);
                    break;
                case "5":
                    parameterId.add(i, View.NO_ID);
                    break;
                case "6":
                    view = inflater.inflate(R.layout.view_6, null);
                    layout = view.findViewById(R.id.YTAppendTypeImageList);
                    info = layout.findViewById(R.id.info);
                    if ("1".equals(appendList.getMust())) {
                        info.setText(appendList.getInfo() + "	(必填)");
                    } else {
                        info.setText(appendList.getInfo() + "	(非必填)");
                    }
                    info.setId(IdiUtils.generateViewId());
                    parameterId.add(i, IdiUtils.generateViewId());
                    layout.findViewById(R.id.param).setId(parameterId.get(i));
                    // Group i ties this image set to append_list entry i for submitAuth and to
                    // chooseImgGroup for takeSuccess.
                    ParameterImg img = new ParameterImg();
                    img.setGroup(i);
                    img.setRecyclerView(layout.findViewById(parameterId.get(i)));
                    // The bitmap list starts with the add_image placeholder at index 0, but the
                    // Base64 list has none, so bitmap index p matches Base64 index p - 1.
                    img.getBitmap().add(((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.add_image)).getBitmap());
                    img.setInfo(appendList.getInfo());
                    parameterImgs.add(img);
                    // Runs once per photo row, and each run sets up a fresh adapter for every
                    // photo row collected so far.
                    setImgRecyclerView();
                    autoLayout.addView(layout);
                    break;
                case "7":
                    view = inflater.inflate(R.layout.view_7, null);
                    layout = view.findViewById(R.id.YTAppendTypeContent);
                    info = layout.findViewById(R.id.info);
                    info.setText(appendList.getInfo() + ":");
                    info.setId(IdiUtils.generateViewId());
                    if ("1".equals(appendList.getMust())) {
                        info.setText(appendList.getInfo() + "	(必填)");
                    } else {
                        info.setText(appendList.getInfo() + "	(非必填)");
                    }
                    parameterId.add(i, IdiUtils.generateViewId());
                    layout.findViewById(R.id.param).setId(parameterId.get(i));
                    autoLayout.addView(layout);
                    break;
            }
        }
        // Tapping the toolbar's confirm text starts submission.
        getSubTitle().setOnClickListener(submitAuth);
    }

    private void setImgRecyclerView() {
        // The click listener captures img, so each grid edits only its own ParameterImg.
        for (ParameterImg img : parameterImgs) {
            RecyclerView recyclerView = img.getRecyclerView();
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            // Grid of three images per row.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            AutoImgViewAdapter mAdapter = new AutoImgViewAdapter(img.getBitmap());
            mAdapter.setContext(this);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            mAdapter.setItemClickListener(new AutoImgViewAdapter.OnItemClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onItemClick(int position) {
                    // Position 0 is the add_image placeholder, and it opens the capture-or-gallery
                    // sheet.
                    if (position == 0) {
                        new AlertView("请上传" + img.getInfo(), null, "取消", null,
                                new String[]{"拍照", "从相册中选择"},
                                AutoActivity.this,
                                AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {
                                    // Stored before the picker starts so takeSuccess can find the
                                    // group when the result returns; takePhoto is non-null here
                                    // because onCreate already called getTakePhoto.
                                    chooseImgGroup = img.getGroup();
                                    takePhoto.onPickFromCapture(uri);
                                } else if (position == 1) {
                                    chooseImgGroup = img.getGroup();
                                    takePhoto.onPickFromGallery();
                                }
                            }
                        }).show();
                    } else {
                        // Any other position removes that picture; for example, tapping position 2
                        // with bitmaps [add, A, B] and Base64 [a, b] removes B and b.
                        img.getBitmap().remove(position);
                        img.getBase64().remove(position - 1);
                        ((AutoImgViewAdapter) img.getRecyclerView().getAdapter()).update(img.getBitmap());
                    }
                }
            });
        }
    }

    View.OnClickListener submitAuth = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // requireNonNull throws if the intent has no extras at all; only a "from" of "pay"
            // takes this branch.
            if (Objects.equals(Objects.requireNonNull(getIntent().getExtras()).getString("from"), "pay")) {
                // Pay requests start from an empty map, while the other branch adds to whatever
                // the previous tap left.
                parame.clear();
                parame.put("pay_id", Objects.requireNonNull(getIntent().getExtras().getString("pay_id")));
                parame.put("auth", auth.getAuth());
                // The pay branch checks no required fields, sends key-list rows as their displayed
                // text, and adds no images.
                for (int i = 0; i < parameterId.size(); i++) {
                    AppendList item = auth.getAppend_list().get(i);
                    // Only EditText rows are read as text; a row without a view is not one. Image
                    // grids are handled by type "6" instead.
                    if (findViewById(parameterId.get(i)) instanceof EditText) {
                        parame.put(item.getParam(), ((EditText) findViewById(parameterId.get(i))).getText().toString().trim());
                    }
                }
                upLoadPay();
            } else {
                parame.put(postName, id);
                parame.put("auth", auth.getAuth());
                boolean missing = false;
                // Worked case: with two required text rows, the first filled and the second empty,
                // mustFlag goes true then false and missing becomes true, so nothing is sent. With
                // only optional rows left empty, mustFlag stays false on a first tap, so nothing
                // is sent either.
                for (int i = 0; i < parameterId.size(); i++) {
                    AppendList item = auth.getAppend_list().get(i);
                    if (findViewById(parameterId.get(i)) instanceof EditText) {
                        // An empty required field shows a red hint and a toast and sets mustFlag
                        // false. A filled field sets it true, but the upload below waits while any
                        // required field is missing.
                        if ("".equals(((EditText) findViewById(parameterId.get(i))).getText().toString()) && "1".equals(item.getMust())) {
                            ((EditText) findViewById(parameterId.get(i))).setHint(item.getInfo() + "是必填项");
                            ((EditText) findViewById(parameterId.get(i))).setHintTextColor(ContextCompat.getColor(AutoActivity.this, R.color.red));
                            showToast("请填写必填项！");
                            mustFlag = false;
                            missing = true;
                        } else if ("".equals(((EditText) findViewById(parameterId.get(i))).getText().toString()) && "0".equals(item.getMust())) {
                            Log.e("", "");
                        } else {
                            // Key-list rows send the key kept in the tag, not the displayed value.
                            if (item.getKey_list() != null) {
                                parame.put(item.getParam(), findViewById(parameterId.get(i)).getTag());
                                mustFlag = true;
                            } else {
                                parame.put(item.getParam(), ((EditText) findViewById(parameterId.get(i))).getText().toString().trim());
                                mustFlag = true;
                            }
                        }
                    }
                    // Photo rows send their Base64 list as a String[] under the row's param, or an
                    // empty array if no picture was added.
                    if ("6".equals(item.getType())) {
                        for (int j = 0; j < parameterImgs.size(); j++) {
                            ParameterImg img = parameterImgs.get(j);
                            if (img.getGroup() == i) {
                                List<String> list = img.getBase64();
                                String[] array = new String[list.size()];
                                list.toArray(array);
                                parame.put(item.getParam(), array);
                            }
                        }
                    }
                }
                // Needs at least one filled field seen, possibly on an earlier tap since mustFlag
                // persists, and no empty required field on this tap.
                if (mustFlag && !missing) {
                    upLoad();
                }
            }
        }
    };

    /**
     * Posts parame as the pay_operate action to the serverUrl from MyOkHttp's properties, with the
     * request tagged with this activity.
     */
    public void upLoadPay() {
        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "pay_operate", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int status, JSONObject response) {
                        try {
                            // judgeState sees the response first. A status.code of "0" then means
                            // success and closes the screen, and any other code shows status.msg.
                            judgeState(AutoActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                showToast("提交成功");
                                removeActivity();
                            } else {
                                showToast(response.getJSONObject("status").getString("msg"));
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Only the exact message "fail status=500" shows a toast; other failures
                        // show nothing.
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    /**
     * Same request flow as upLoadPay, but with the action from postStr and behind a modal wait
     * alert.
     */
    public void upLoad() {
        AlertView waitAlert = new AlertView("数据提交中，请等待......", null, null, null,
                null, this, AlertView.Style.Alert, null);
        waitAlert.show();
        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, postStr, parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Both failure paths dismiss the wait alert; only a 500 also shows a
                        // toast.
                        if ("fail status=500".equals(error_msg)) {
                            showToast("数据错误！");
                            waitAlert.dismiss();
                        } else {
                            waitAlert.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(int status, JSONObject response) {
                        try {
                            judgeState(AutoActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                showToast("提交成功！");
                                waitAlert.dismiss();
                                removeActivity();
                            } else {
                                showToast(response.getJSONObject("status").getString("msg"));
                                waitAlert.dismiss();
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto store its own state in the bundle that onCreate passes back to it.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results are passed to TakePhoto, which reports them through
        // takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Maps the grant result to a permission type and lets PermissionManager act on the call
        // saved in invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @SuppressLint("NewApi")
    @Override
    public void takeSuccess(TResult result) {
        // A compress path is present because getTakePhoto enabled compression.
        String path = result.getImage().getCompressPath();
        ParameterImg img;
        for(int i=0;i<parameterImgs.size();i++){
            img = parameterImgs.get(i);
            // Only the group stored when the picker opened gets the picture; with chooseImgGroup
            // at -1, nothing changes.
            if(img.getGroup()==chooseImgGroup){
                List<String> base64List = img.getBase64();
                List<Bitmap> bitmapList = img.getBitmap();
                // The file is decoded twice, once for the Base64 string and once for the displayed
                // bitmap; both lists grow by one, so Base64 index p - 1 still matches bitmap index
                // p.
                base64List.add(Base64Utils.bitmaptoString(BitmapFactory.decodeFile(path)));
                bitmapList.add(BitmapFactory.decodeFile(path));
                img.setBase64(base64List);
                img.setBitmap(bitmapList);
                ((AutoImgViewAdapter) img.getRecyclerView().getAdapter()).update(img.getBitmap());
            }
        }
        Log.e("path", path);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failures and cancels are only logged, and the form stays as it was.
        Log.e(TAG, "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.e(TAG, getResources().getString(R.string.msg_operation_canceled));
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The wrapper built in getTakePhoto calls this to check permissions for the TakePhoto
        // method being run.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // WAIT means a permission request is still out, so the call is kept for
        // onRequestPermissionsResult.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }
}
