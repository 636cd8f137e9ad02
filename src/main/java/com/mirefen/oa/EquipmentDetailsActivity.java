/*
 * Shows one device's details, fetched by the launching intent's id, and lets a user holding
 * permission value 3 change its owner, QR serial and storage record. On creation it queues the
 * device info and permission requests, the user list and two storage lists. The untyped storage
 * list reloads once at a larger size and calls getDetails after each success, so the device's
 * storage serial can be matched once storages is filled. Tapping a value-3 permission wires the
 * edit listeners, shows the edit rows and enables fields. A subtitle tap then posts device_update
 * with only the values changed in strSn, strUserId and strStorageId, and a successful reply
 * restores the read-only layout.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.adapter.AuthRecyclerViewAdapter;
import com.mirefen.bean.Auth;
import com.mirefen.bean.DeviceInfo;
import com.mirefen.bean.Storage;
import com.mirefen.bean.UserSetup;
import com.mirefen.bean.YTDeviceType;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.ui.Utils;

import io.github.xudaojie.qrcodelib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base activity for the toolbar title and subtitle views and for judgeState and
 * showToast, which every response handler here calls. getLayoutId hands it the layout to inflate.
 */
public class EquipmentDetailsActivity extends BaseAppCompatActivity {

    private ImageView scan;
    private EditText sn;
    private RecyclerView recyclerView;
    private LinearLayout lUser, lDeviceModel, lDeviceType, lCreateTime, lTouchName, lStorage;
    private LinearLayout storageMessage, factoryMessage;
    private AlertView mAlertView;
    /**
     * Each flag starts true and allows one reload at a larger page size. It is cleared on the
     * first successful response, after which getStorageData or getStorage return without sending
     * anything.
     */
    private boolean isFirst = true, isFirstStorage = true;

    private MyOkHttp myOkHttp = new MyOkHttp();
    private TextView titleSn, titleStorage, touchTitleName;
    private View viewOne, viewTwo, viewThree;

    private AutoCompleteTextView name, account, touchName, deviceModel, createTime, factoryName, deviceType, storageId, serialNumber;
    private AutoCompleteTextView phone, address;

    private AuthRecyclerViewAdapter adapter;

    /**
     * Permissions shown in the horizontal list; getAuth swaps in the parsed list and hands it to
     * the adapter.
     */
    private List<Auth> auths = new ArrayList<Auth>();
    /**
     * Untyped storage_list result, searched only by getDetails to find the device's storage serial
     * number.
     */
    private List<Storage> storages = new ArrayList<Storage>();
    /**
     * Users offered by the owner picker; empty until getSetupUsers succeeds.
     */
    private List<UserSetup> setupList = new ArrayList<>();
    /**
     * Type 1 storage_list result, listed by the edit-mode storage picker.
     */
    private List<Storage> storageList = new ArrayList<>();
    /**
     * An empty string means unchanged: updateEquipment adds sn, user_id and storage_id only when
     * non-empty. They are set by the scan result, the owner picker and the storage picker.
     */
    private String strSn = "", strUserId = "", strStorageId = "";
    /**
     * Stays null until a storage is picked; the storageMessage click then opens that storage
     * instead of the one deviceInfo names.
     */
    private String strIntentId;
    /**
     * Starts as an empty Storage, so getDetails still has an object whose serial number it can
     * show when no loaded storage matches.
     */
    private Storage storage = new Storage();
    /**
     * Null until the first device_info success; the update request and both storage clicks read
     * their ids from it.
     */
    private DeviceInfo deviceInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equipment_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("设备详情");
        // An empty subtitle marks the read-only state; the storageId click tests for exactly that
        // text.
        getSubTitle().setText("");
        initView();
    }

    private void initView() {
        findView();
        lTouchName.setVisibility(View.GONE);
        lStorage.setVisibility(View.GONE);
        // getDetails also queues getAuth. getStorageData calls getDetails again after each
        // success, so the device info is refetched once storages can resolve its storage serial.
        getDetails();
        getSetupUsers();
        // Starts with no field editable; only storageId stays enabled so it can still be tapped.
        updateEdit(false);
        getStorageData(10);
        setRecyclerView();
        // The subtitle has no label yet, but a tap runs update with an empty string, which posts
        // device_update.
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update("");
            }
        });
        // Loads the type 1 list that the storage picker in edit mode offers.
        getStorage(10);
    }

    /**
     * 加载控件
     */
    public void findView() {
        sn = findViewById(R.id.sn);
        scan = findViewById(R.id.scan);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        viewOne = findViewById(R.id.view_0);
        viewTwo = findViewById(R.id.view_1);
        viewThree = findViewById(R.id.view_2);
        lUser = findViewById(R.id.l_user);
        account = findViewById(R.id.account);
        address = findViewById(R.id.address);
        titleSn = findViewById(R.id.title_sn);
        lStorage = findViewById(R.id.l_storage);
        storageId = findViewById(R.id.storage_id);
        touchName = findViewById(R.id.touch_name);
        deviceType = findViewById(R.id.device_type);
        createTime = findViewById(R.id.create_time);
        factoryName = findViewById(R.id.factory_name);
        lTouchName = findViewById(R.id.l_touch_name);
        deviceModel = findViewById(R.id.device_model);
        lCreateTime = findViewById(R.id.l_create_time);
        lDeviceType = findViewById(R.id.l_device_type);
        titleStorage = findViewById(R.id.title_storage);
        serialNumber = findViewById(R.id.serial_number);
        lDeviceModel = findViewById(R.id.l_device_model);
        factoryMessage = findViewById(R.id.factory_message);
        storageMessage = findViewById(R.id.storage_message);
        touchTitleName = findViewById(R.id.touch_title_name);
    }

    /**
     * 主要按钮控制
     */
    public void myOnClick() {
        // Runs on each value-3 permission tap. setOnClickListener replaces the previous listener,
        // so repeated taps don't stack handlers.
        lUser.setClickable(false);
        // Tapping the nickname opens the owner picker built from setupList.
        touchName.setOnClickListener(userClick);
        storageMessage.setClickable(true);
        storageId.setClickable(true);

        // Same as the listener set in initView: an empty name skips the save branch of update and
        // posts device_update.
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update("");
            }
        });

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EquipmentDetailsActivity.this, CaptureActivity.class);
                // onActivityResult takes the scanned text only for request code 666.
                startActivityForResult(i, 666);
            }
        });
        storageMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EquipmentDetailsActivity.this, StorageDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Prefers the storage just picked in the action sheet; without a pick it opens the
                // storage the device record names.
                if (strIntentId == null) {
                    startActivity(intent.putExtra("id", deviceInfo.getStorage_id()).putExtra("show", true));
                } else {
                    startActivity(intent.putExtra("id", strIntentId).putExtra("show", true));
                }
            }
        });
        storageId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subtitle is empty outside edit mode (set in onCreate and after a successful
                // update), so the tap opens the current storage. In edit mode viewSet has labelled
                // it, and the tap opens the picker.
                if (("").contentEquals(getSubTitle().getText())) {//点击详情而不是修改
                    Intent intent = new Intent(EquipmentDetailsActivity.this, StorageDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent.putExtra("id", deviceInfo.getStorage_id()).putExtra("show", true));
                } else {
                    // Rows follow storageList order, so the sheet position indexes straight back
                    // into storageList.
                    String[] strs = new String[storageList.size()];
                    for (int i = 0; i < storageList.size(); i++)
                        strs[i] = "编码:" + storageList.get(i).getSerial_number() + ",时间:" + storageList.get(i).getCreate_time();

                    mAlertView = new AlertView(null, null, "取消", null,
                            strs
                            , EquipmentDetailsActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // CANCELPOSITION is the library's value for the cancel button, checked
                            // before the position is used as a list index.
                            if (position == AlertView.CANCELPOSITION) {
                                mAlertView.dismiss();
                            } else {
                                storageId.setText(storageList.get(position).getSerial_number());
                                // The picked row's storage_id is what updateEquipment sends; the
                                // same id goes into strIntentId to open the storage detail page.
                                strStorageId = storageList.get(position).getStorage_id();
                                strIntentId = storageList.get(position).getStorage_id();
                            }
                        }
                    });
                    mAlertView.show();
                }
            }
        });
    }


    /**
     * 显示相应按钮的View
     */
    @SuppressLint("SetTextI18n")
    public void viewSet() {
        // Makes the reverse of the visibility changes in the device_update success handler. A row
        // added to one side needs the matching change on the other to switch back and forth
        // cleanly.
        viewOne.setVisibility(View.VISIBLE);
        viewTwo.setVisibility(View.VISIBLE);
        viewThree.setVisibility(View.VISIBLE);
        scan.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        factoryMessage.setVisibility(View.GONE);
        lCreateTime.setVisibility(View.GONE);
        lDeviceModel.setVisibility(View.GONE);
        lDeviceType.setVisibility(View.GONE);
        storageMessage.setVisibility(View.VISIBLE);

        lTouchName.setVisibility(View.VISIBLE);
        lStorage.setVisibility(View.VISIBLE);
        // This label moves the storageId click from the detail page to the picker.
        getSubTitle().setText("保存");
        touchTitleName.setText("昵称（点击更改）：");
        titleStorage.setText("库存单（点击更改）：");
    }


    /**
     * Fills storageList for the storage picker. Called once from initView and once more from its
     * own first success; after isFirstStorage is cleared further calls send nothing.
     */
    public void getStorage(int ps) {
        if (isFirstStorage) {
            Map<String, Object> parame = new HashMap<String, Object>(10);
            parame.put("pn", String.valueOf(1));
            parame.put("ps", String.valueOf(ps));
            // Unlike getStorageData, this request sends type "1".
            parame.put("type", "1");

            // Posts one storage_list request for page 1 with page size ps and type "1". While
            // isFirstStorage is true, each success re-enters with ps set to the server's "pa"
            // value, so the second request asks for that many rows at once.
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "storage_list", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(EquipmentDetailsActivity.this, response);
                                if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                    // Clearing before addAll lets the larger second response
                                    // replace the first page rather than append to it.
                                    storageList.clear();
                                    //第一次加载时，发现数据不够，就重新加载多一点的数据
                                    int pa = response.getJSONObject("storage_list").getJSONObject("page").getInt("pa");
                                    // On the first pass this starts the larger request before
                                    // isFirstStorage is cleared below. That follow-up still runs
                                    // because isFirstStorage is true at this point. When it answers,
                                    // it is false by then, so the reload stops after one extra round.
                                    if (isFirstStorage) {
                                        getStorage(pa);
                                    }

                                    // The list arrives as a JSON string under data and is parsed
                                    // by Gson into Storage objects.
                                    String listStr = response.getJSONObject("storage_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    List<Storage> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Storage>>() {
                                    }.getType());

                                    storageList.addAll(listObject);
                                    // Clearing isFirstStorage here ends the reload chain. A later
                                    // call to getStorage does nothing.
                                    isFirstStorage = false;
                                }

                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // Only an error message of exactly this text shows a toast; any other
                            // failure is silent. Every request handler in this class does the
                            // same.
                            if ("fail status=500".equals(errorMsg)) showToast("数据错误！");
                        }
                    });
        }
    }

    /**
     * 配置RecyclerView列表： adapter
     */
    private void setRecyclerView() {
        // recyclerView and adapter are first assigned here, not in findView.
        recyclerView = findViewById(R.id.auths);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts on the empty auths list; getAuth later pushes the parsed permissions
        // with update.
        adapter = new AuthRecyclerViewAdapter(auths);
        adapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        /*adapter 的 监听事件*/
        adapter.setItemClickListener(new AuthRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //权限 3 为修改
                if (Integer.parseInt(auths.get(position).getAuth()) == 3) {
                    getSubTitle().setText("保存");
                    getSubTitle().setVisibility(View.VISIBLE);
                    // myOnClick wires the edit listeners, viewSet changes the layout, then
                    // updateEdit(true) enables account and touchName.
                    myOnClick();
                    viewSet();
                    updateEdit(true);
                }
            }
        });
    }

    /**
     * Only the exact save label re-enables editing. Both callers in this class pass an empty
     * string, so each call reaches updateEquipment.
     */
    public void update(String name) {
        if ("保存".equals(name)) {
            updateEdit(true);
        } else {
            updateEquipment();
        }
    }

    /**
     * 更新设备信息
     */
    public void updateEquipment() {
        // device_id always comes from the loaded deviceInfo; the other three keys appear only when
        // changed. Example: after only a scan returning "AB12CD34", the request holds device_id
        // and sn "AB12CD34".
        Map<String, Object> parame = new HashMap<String, Object>(10);
        parame.put("device_id", deviceInfo.getDevice_id());
        if (!("").equals(strSn)) parame.put("sn", strSn);
        if (!("").equals(strUserId)) parame.put("user_id", strUserId);
        if (!("").equals(strStorageId)) parame.put("storage_id", strStorageId);

        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "device_update", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(EquipmentDetailsActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // On success the layout goes back to read-only, reversing viewSet.
                                Toast.makeText(EquipmentDetailsActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                recyclerView.setVisibility(View.VISIBLE);
                                factoryMessage.setVisibility(View.VISIBLE);
                                lCreateTime.setVisibility(View.VISIBLE);
                                lDeviceModel.setVisibility(View.VISIBLE);
                                lDeviceType.setVisibility(View.VISIBLE);

                                lTouchName.setVisibility(View.GONE);
                                lStorage.setVisibility(View.GONE);
                                storageMessage.setVisibility(View.GONE);
                                // The titles are reset to plain labels in black, dropping the
                                // tap-to-change wording viewSet added.
                                touchTitleName.setText("昵称:\t");
                                touchTitleName.setTextColor(ContextCompat.getColor(EquipmentDetailsActivity.this, R.color.black));
                                titleSn.setText("二维码编号:\t");
                                titleSn.setTextColor(ContextCompat.getColor(EquipmentDetailsActivity.this, R.color.black));
                                titleStorage.setText("库存单:\t");
                                titleStorage.setTextColor(ContextCompat.getColor(EquipmentDetailsActivity.this, R.color.black));
                                // With the subtitle empty again, a storageId tap opens the storage
                                // detail page instead of the picker.
                                getSubTitle().setText("");
                                scan.setVisibility(View.GONE);
                                viewOne.setVisibility(View.GONE);
                                viewTwo.setVisibility(View.GONE);
                                viewThree.setVisibility(View.GONE);
                                getSubTitle().setVisibility(View.GONE);

                                // Back in the read-only view, the editable fields are disabled too.
                                updateEdit(false);
                            } else
                                Toast.makeText(EquipmentDetailsActivity.this, response.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) showToast("数据错误！");
                    }
                });
    }

    /**
     * 获取设备信息
     */
    public void getDetails() {
        Map<String, Object> parame = new HashMap<String, Object>(10);
        // The device id comes from the launching intent's id extra; getAuth reads the same extra.
        parame.put("device_id", getIntent().getStringExtra("id"));

        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "device_info", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(EquipmentDetailsActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                Gson gson = new Gson();
                                // device_info.data is a JSON string that Gson maps onto
                                // DeviceInfo.
                                deviceInfo = gson.fromJson(response.getJSONObject("device_info").getString("data"), DeviceInfo.class);

                                deviceModel.setText(deviceInfo.getDevice_model());
                                createTime.setText(Utils.formatDateTime(deviceInfo.getCreate_time()));
                                // Both the name and the nickname fields start from the owner's
                                // name; the owner picker later overwrites both.
                                account.setText(deviceInfo.getUser().getAccount());
                                name.setText(deviceInfo.getUser().getName());
                                touchName.setText(deviceInfo.getUser().getName());
                                factoryName.setText(deviceInfo.getFactory().getName());
                                phone.setText(deviceInfo.getFactory().getPhone());
                                address.setText(deviceInfo.getFactory().getAddress());

                                sn.setText(deviceInfo.getSn());
                                // device_type arrives as a string and is parsed to an int for
                                // YTDeviceType's name lookup.
                                deviceType.setText(new YTDeviceType().getNameById(Integer.parseInt(deviceInfo.getDevice_type())));

                                // Searches storages, filled by getStorageData. While it is empty
                                // or has no match, storage keeps its earlier value, which is why
                                // getStorageData calls getDetails again after loading. With
                                // several matches the last one wins.
                                for (Storage item : storages) {
                                    if (item.getStorage_id().equals(deviceInfo.getStorage_id())) {
                                        storage = item;
                                    }
                                }
                                storageId.setText(storage.getSerial_number());

                                serialNumber.setText(deviceInfo.getFactory().getSerial_number());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) showToast("数据错误！");
                    }
                });
        // Queued right after the device_info request, not from its reply, so the two requests run
        // independently.
        getAuth();
    }

    /**
     * 获取权限
     */
    public void getAuth() {
        Map<String, Object> parame = new HashMap<String, Object>(10);
        parame.clear();
        parame.put("device_id", getIntent().getStringExtra("id"));
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "device_auth", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(EquipmentDetailsActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                auths.clear();
                                // The permission list is read from device_auth.data.list as a JSON
                                // string.
                                String listStr = response.getJSONObject("device_auth").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                auths = gson.fromJson(listStr, new TypeToken<ArrayList<Auth>>() {
                                }.getType());

                                // The field now points at the parsed list, and the adapter
                                // receives that same list.
                                adapter.update(auths);
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) showToast("数据错误！");
                    }
                });
    }

    /**
     * Every field loses focus and cursor, so none can be typed into. edit only toggles whether
     * account and touchName are enabled, so touchName takes the owner picker tap only in edit
     * mode.
     */
    void updateEdit(boolean edit) {
        deviceModel.setCursorVisible(false);
        deviceModel.setFocusable(false);
        deviceModel.setFocusableInTouchMode(false);
        deviceModel.setEnabled(false);
        createTime.setCursorVisible(false);
        createTime.setFocusable(false);
        createTime.setFocusableInTouchMode(false);
        createTime.setEnabled(false);
        account.setCursorVisible(false);
        account.setFocusable(false);
        account.setFocusableInTouchMode(false);
        account.setEnabled(edit);
        name.setCursorVisible(false);
        name.setFocusable(false);
        name.setFocusableInTouchMode(false);
        name.setEnabled(false);
        touchName.setCursorVisible(false);
        touchName.setFocusable(false);
        touchName.setFocusableInTouchMode(false);
        touchName.setEnabled(edit);
        factoryName.setCursorVisible(false);
        factoryName.setFocusable(false);
        factoryName.setFocusableInTouchMode(false);
        factoryName.setEnabled(false);
        phone.setCursorVisible(false);
        phone.setFocusable(false);
        phone.setFocusableInTouchMode(false);
        phone.setEnabled(false);
        address.setCursorVisible(false);
        address.setFocusable(false);
        address.setFocusableInTouchMode(false);
        address.setEnabled(false);

        // sn is only made non-focusable and non-clickable, and its enabled state is left alone. It
        // changes through the scan result, not by typing.
        sn.setCursorVisible(false);
        sn.setFocusable(false);
        sn.setFocusableInTouchMode(false);
        sn.setClickable(false);
        sn.setFocusable(false);

        deviceType.setCursorVisible(false);
        deviceType.setFocusable(false);
        deviceType.setFocusableInTouchMode(false);
        deviceType.setEnabled(false);

        storageId.setCursorVisible(false);
        storageId.setFocusable(false);
        storageId.setFocusableInTouchMode(false);
        // Enabled in both modes, so the click set in myOnClick works in the read-only view too.
        storageId.setEnabled(true);
        serialNumber.setCursorVisible(false);
        serialNumber.setFocusable(false);
        serialNumber.setFocusableInTouchMode(false);
        serialNumber.setEnabled(false);
    }

    /**
     * Fills storages, the list getDetails searches for the device's storage. It reloads once at
     * size pa as getStorage does. Each success also calls getDetails, so the device info is
     * refetched after both the first and the larger reply.
     */
    public void getStorageData(int ps) {
        if (isFirst) {
            Map<String, Object> parame = new HashMap<String, Object>(10);
            parame.put("pn", String.valueOf(1));
            parame.put("ps", String.valueOf(ps));

            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "storage_list", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(EquipmentDetailsActivity.this, response);
                                if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                    // The next line replaces the list reference with Gson's
                                    // result, so this clear only empties the old list.
                                    storages.clear();
                                    //第一次加载时，发现数据不够，就重新加载多一点的数据
                                    int pa = response.getJSONObject("storage_list").getJSONObject("page").getInt("pa");
                                    if (isFirst) {
                                        getStorageData(pa);
                                    }

                                    String listStr = response.getJSONObject("storage_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    storages = gson.fromJson(listStr, new TypeToken<ArrayList<Storage>>() {
                                    }.getType());
                                    isFirst = false;
                                    // Refetches the device info so the storage serial lookup can
                                    // use the list just loaded.
                                    getDetails();
                                }

                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            if ("fail status=500".equals(errorMsg)) showToast("数据错误！");
                        }
                    });
        }
    }

    /**
     * 获取用户列表
     */
    private void getSetupUsers() {
        // Loads the users for the owner picker with type "0". Until it succeeds, setupList is
        // empty and the picker shows the notice dialog instead.
        Map<String, Object> parame = new HashMap<String, Object>(10);
        parame.put("type", String.valueOf(0));
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "user_setup_find", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("device_list", "" + response);
                        try {
                            judgeState(EquipmentDetailsActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                String listStr = response.getJSONObject("user_setup_find").getJSONObject("data").getString("list");

                                Gson gson = new Gson();
                                setupList = gson.fromJson(listStr, new TypeToken<ArrayList<UserSetup>>() {
                                }.getType());
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) showToast("数据错误！");
                    }
                });
    }

    /**
     * Reads setupList when tapped, not when created, so it sees the list getSetupUsers loads
     * later.
     */
    View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlert(setupList);
        }
    };

    private void showAlert(final List<UserSetup> list) {
        // Names are built in list order, so the chosen position maps straight back into list.
        if (list.size() != 0) {
            final String[] strs = new String[list.size()];
            for (int i = 0; i < list.size(); i++)
                strs[i] = list.get(i).getName();

            mAlertView = new AlertView(null, null, null, null,
                    strs
                    , EquipmentDetailsActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // strUserId is what updateEquipment sends as user_id; the name, nickname and
                    // account fields are updated only for display.
                    strUserId = list.get(position).getUser_id();
                    name.setText(list.get(position).getName());
                    touchName.setText(list.get(position).getName());
                    account.setText(list.get(position).getAccount());
                }
            });

            mAlertView.show();
        } else {
            // With no users there is nothing to pick, so a notice with a single dismiss button and
            // no handler is shown.
            mAlertView = new AlertView("缺少人员，请先添加！", null, "知道了", null, null,
                    this, AlertView.Style.Alert, null);
            mAlertView.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes only a successful return from the scanner started with code 666, and only when it
        // carries a result extra.
        if (resultCode == RESULT_OK && requestCode == 666) {
            if (data != null && data.getStringExtra("result") != null) {
                String result = data.getStringExtra("result");
                // Keeps only the first 8 characters of the scanned text, or all of a shorter one,
                // as the sn.
                result = result.substring(0, Math.min(8, result.length()));
                sn.setText(result);
                // updateEquipment reads strSn, not the sn view, so the value must be stored here
                // to be sent.
                strSn = result;
            }
        }
    }
}
