/*
 * Shows one factory, identified by the "id" intent extra. The user can edit, save or delete it
 * through server calls and page through its related storage records. initView locks the fields and
 * starts three loads: factory_info fills the fields and factoryInfo, factory_auth fills the action
 * buttons in auths, and storage_list fills list. Tapping auth code 3 enters edit mode and relabels
 * the subtitle "保存". Clicking the subtitle then sends the changed fields through updatefactory,
 * and a successful save reloads the details. Auth code 4 asks for confirmation before
 * factory_delete closes the page.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.adapter.AuthRecyclerViewAdapter;
import com.mirefen.adapter.RelationStockRecyclerViewAdapter;
import com.mirefen.bean.Auth;
import com.mirefen.bean.FactoryInfo;
import com.mirefen.bean.Storage;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;
import com.mirefen.ui.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工厂详情页面
 */
public class FactoryDetailsActivity extends BaseAppCompatActivity {


    /**
     * Detail fields that updateEdit switches between read-only and editable together, all of them
     * except createTime.
     */
    private AutoCompleteTextView name;
    private AutoCompleteTextView bank;
    private AutoCompleteTextView phone;
    private AutoCompleteTextView address;
    /**
     * Horizontal row of action buttons from factory_auth; hidden in edit mode and shown again
     * after a successful save.
     */
    private RecyclerView recyclerView;
    private AutoCompleteTextView createTime;
    private AutoCompleteTextView bankAccount;
    private AutoCompleteTextView serialNumber;
    /**
     * Wrapper rows whose visibility is switched together with relationStockRecyclerView.
     */
    private LinearLayout linearCreateTime;
    private LinearLayout linearSerialNumber;
    /**
     * Vertical list of storage records for this factory, backed by list.
     */
    private RecyclerView relationStockRecyclerView;
    private AuthRecyclerViewAdapter adapter;
    private RelationStockRecyclerViewAdapter mAdapter;
    /**
     * Last loaded details, null until factory_info succeeds; updatefactory compares each field's
     * current text against it to decide what to send.
     */
    private FactoryInfo factoryInfo;
    /**
     * Holds a name typed by the user, set only by the focus listener on name.
     */
    private String strName = "";

    /**
     * Page number sent to storage_list and read by getFactoryData's guard; when it is 1, a
     * successful response clears list before appending.
     */
    private int pn = 1;
    /**
     * The guard treats this as a record total at ten per page; the starting 11 only has to be
     * positive so the first request passes, and each response overwrites it with the server's
     * page.pa.
     */
    private int pa = 11;

    private MyOkHttp myOkHttp = new MyOkHttp();
    /**
     * Auth entries behind the action buttons; getDetails replaces this reference with each parsed
     * response, and the click listener looks up tapped positions in it.
     */
    private List<Auth> auths = new ArrayList<>();
    /**
     * Storage records shown by mAdapter; this same object is cleared and appended to, never
     * reassigned.
     */
    private List<Storage> list = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_factory_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarTitle().setText("厂家详情");
        getSubTitle().setText("");

        initView();
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update("");
            }
        });
    }

    private void initView() {
        name = findViewById(R.id.name);
        bank = findViewById(R.id.bank);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        recyclerView = findViewById(R.id.auths);
        createTime = findViewById(R.id.create_time);
        bankAccount = findViewById(R.id.bank_account);
        serialNumber = findViewById(R.id.serial_number);
        linearCreateTime = findViewById(R.id.linear_create_time);
        linearSerialNumber = findViewById(R.id.linear_serial_number);
        relationStockRecyclerView = findViewById(R.id.relation_stock_recyclerView);

        // This records the new name when the field loses focus, but only if it differs from the
        // loaded one. factoryInfo is null until getDetails() returns, so the field stays disabled
        // until then.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!factoryInfo.getName().equals(name.getText().toString()))
                        strName = name.getText().toString();
                }
            }
        });

        // createTime is locked only here; updateEdit leaves it out, so it stays read-only in edit
        // mode too.
        createTime.setCursorVisible(false);
        createTime.setFocusable(false);
        createTime.setFocusableInTouchMode(false);
        createTime.setEnabled(false);

        // Fields start read-only and become editable only through update("保存").
        updateEdit(false);
        // These requests are enqueued before setRecyclerView creates adapter and mAdapter, which
        // their callbacks use, so this order relies on the responses arriving after initView
        // returns.
        getDetails();
        getFactoryData(pn);
        setRecyclerView();
    }

    @SuppressLint("WrongConstant")
    private void setRecyclerView() {
        relationStockRecyclerView.setHasFixedSize(true);
        relationStockRecyclerView.setNestedScrollingEnabled(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        relationStockRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RelationStockRecyclerViewAdapter(list);
        mAdapter.setContext(this);

        //设置动画
        relationStockRecyclerView.setItemAnimator(new DefaultItemAnimator());
        relationStockRecyclerView.setAdapter(mAdapter);

        recyclerView.setHasFixedSize(true);
        //不滚动
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new AuthRecyclerViewAdapter(auths);
        adapter.setContext(this);

        //设置动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new AuthRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // getAuth() holds a numeric string; Integer.parseInt throws NumberFormatException
                // for null or non-numeric values. Codes other than 3 and 4 do nothing.
                switch (Integer.parseInt(auths.get(position).getAuth())) {

                    // Create time, serial number and the storage list are hidden while editing. A
                    // successful save shows them again. Before the details arrive there is nothing
                    // to edit.
                    case 3:
                        if (factoryInfo == null) {
                            break;
                        }
                        linearCreateTime.setVisibility(View.GONE);
                        linearSerialNumber.setVisibility(View.GONE);
                        relationStockRecyclerView.setVisibility(View.GONE);
                        update("保存");
                        break;

                    // Code 4 asks for confirmation; index 0 is "确定", so only that button calls
                    // delete, while "取消" or dismissing the cancelable dialog leaves the factory
                    // unchanged.
                    case 4:
                        new AlertView("确认删除", "确认删除？", null,
                                new String[]{"确定", "取消"}, null, FactoryDetailsActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {
                                    delete();
                                }
                            }
                        }).setCancelable(true).show();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取详情
     */
    public void getDetails() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("factory_id", getIntent().getStringExtra("id"));

        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(FactoryDetailsActivity.this, "factory_info", parame)).tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(FactoryDetailsActivity.this, response);
                            // Only status code "0" counts as success; any other code leaves the
                            // fields and factoryInfo untouched and shows no message.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                Gson gson = new Gson();
                                // The details arrive as a JSON string under factory_info.data,
                                // which Gson maps onto FactoryInfo.
                                factoryInfo = gson.fromJson(response.getJSONObject("factory_info").getString("data"), FactoryInfo.class);
                                name.setText(factoryInfo.getName());
                                bank.setText(factoryInfo.getBank());
                                phone.setText(factoryInfo.getPhone());
                                address.setText(factoryInfo.getAddress());
                                serialNumber.setText(factoryInfo.getSerial_number());
                                bankAccount.setText(factoryInfo.getBank_account());
                                // Until this callback runs, factoryInfo is null. update and the
                                // name focus listener read it, so edit mode waits for it.
                                createTime.setText(Utils.formatDateTime(factoryInfo.getCreate_time()));
                            }
                        } catch (JSONException e) {
                            // A missing key only logs; on the first load factoryInfo then stays
                            // null, which keeps edit mode unreachable through code 3.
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

        // The same map is cleared and refilled with the same factory id for the auth request.
        parame.clear();
        parame.put("factory_id", getIntent().getStringExtra("id"));

        myOkHttp.post().url(MyOkHttp.getProperties(FactoryDetailsActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(FactoryDetailsActivity.this, "factory_auth", parame)).tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("factory_auth", "" + response);
                        try {
                            judgeState(FactoryDetailsActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // The old list object is emptied before the field points at the
                                // newly parsed list, which is then handed to the adapter.
                                auths.clear();
                                // The auth list comes as a JSON string under
                                // factory_auth.data.list.
                                String listStr = response.getJSONObject("factory_auth").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                auths = gson.fromJson(listStr, new TypeToken<ArrayList<Auth>>() {
                                }.getType());
                                adapter.update(auths);
                            }

                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    /**
     * Sets cursor, focus, touch focus and enabled state together on the six detail fields, so each
     * field is either fully editable or fully locked.
     */
    void updateEdit(boolean edit) {
        name.setCursorVisible(edit);
        name.setFocusable(edit);
        name.setFocusableInTouchMode(edit);
        name.setEnabled(edit);

        phone.setCursorVisible(edit);
        phone.setFocusable(edit);
        phone.setFocusableInTouchMode(edit);
        phone.setEnabled(edit);

        address.setCursorVisible(edit);
        address.setFocusable(edit);
        address.setFocusableInTouchMode(edit);
        address.setEnabled(edit);

        bankAccount.setCursorVisible(edit);
        bankAccount.setFocusable(edit);
        bankAccount.setFocusableInTouchMode(edit);
        bankAccount.setEnabled(edit);

        bank.setCursorVisible(edit);
        bank.setFocusable(edit);
        bank.setFocusableInTouchMode(edit);
        bank.setEnabled(edit);

        serialNumber.setCursorVisible(edit);
        serialNumber.setFocusable(edit);
        serialNumber.setFocusableInTouchMode(edit);
        serialNumber.setEnabled(edit);
    }

    /**
     * Only the exact status "保存" enters edit mode: it unlocks the fields, hides the action buttons
     * and relabels the subtitle. Any other value, including the empty string from the subtitle
     * click, sends the update at once.
     */
    public void update(String status) {
        if ("保存".equals(status)) {
            updateEdit(true);
            recyclerView.setVisibility(View.GONE);
            getSubTitle().setText("保存");
        } else updatefactory();
    }

    /**
     * Precondition: factoryInfo is loaded and its name, address, bank, phone and bank account are
     * non-null, since equals is called on each. The factory id comes from factoryInfo, not from
     * the intent.
     */
    private void updatefactory() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("factory_id", factoryInfo.getFactory_id());
        // Each changed field is sent, in any combination. Serial number is never sent. All fields
        // go only when none of the five changed.
        if (!factoryInfo.getName().equals(name.getText().toString())) {
            parame.put("name", name.getText().toString());
        }
        if (!factoryInfo.getAddress().equals(address.getText().toString())) {
            parame.put("address", address.getText().toString());
        }
        if (!factoryInfo.getBank().equals(bank.getText().toString())) {
            parame.put("bank", bank.getText().toString());
        }
        if (!factoryInfo.getPhone().equals(phone.getText().toString())) {
            parame.put("phone", phone.getText().toString());
        }
        if (!factoryInfo.getBank_account().equals(bankAccount.getText().toString())) {
            parame.put("bank_account", bankAccount.getText().toString());
        }
        // A size of 1 means only factory_id is in the map. For example, editing just phone sends
        // factory_id and phone, while editing nothing sends factory_id and all five text fields.
        if (parame.size() == 1) {
            parame.put("name", name.getText().toString());
            parame.put("phone", phone.getText().toString());
            parame.put("address", address.getText().toString());
            parame.put("bank", bank.getText().toString());
            parame.put("bank_account", bankAccount.getText().toString());
        }

        myOkHttp.post().url(MyOkHttp.getProperties(FactoryDetailsActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(FactoryDetailsActivity.this, "factory_update", parame)).tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("factory_update", "" + response);

                        try {
                            judgeState(FactoryDetailsActivity.this, response);
                            // Any other code shows the server's status msg and leaves the page in
                            // edit mode, so the user can correct the fields and save again.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                showToast("修改成功！");
                                // On success, read-only view mode comes back and the details are
                                // reloaded, so later change checks compare against the saved values.
                                recyclerView.setVisibility(View.VISIBLE);
                                linearCreateTime.setVisibility(View.VISIBLE);
                                linearSerialNumber.setVisibility(View.VISIBLE);
                                relationStockRecyclerView.setVisibility(View.VISIBLE);
                                getSubTitle().setText("");
                                updateEdit(false);
                                getDetails();
                            } else
                                showToast(response.getJSONObject("status").getString("msg"));
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    /**
     * Deletes by the intent's "id" rather than factoryInfo, so it does not depend on the details
     * having loaded. Success shows a toast and calls removeActivity, and any other code shows the
     * server's msg.
     */
    public void delete() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("factory_id", getIntent().getStringExtra("id"));

        myOkHttp.post().url(MyOkHttp.getProperties(FactoryDetailsActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(FactoryDetailsActivity.this, "factory_delete", parame)).tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("factory_delete", "" + response);
                        try {
                            judgeState(FactoryDetailsActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                showToast("删除成功！");
                                removeActivity();
                            } else
                                showToast(response.getJSONObject("status").getString("msg"));
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    /**
     * Loads one page of ten storage records and appends it to list. The guard reads the field pn,
     * not pageNum. With pa at 11, page 1 gives 11 - 0 > 0 and page 2 gives 11 - 10 = 1 > 0, so
     * both load, while page 3 gives 11 - 20 <= 0 and returns without a request.
     */
    private void getFactoryData(final int pageNum) {
        if (pa - ((pn - 1) * 10) <= 0) {
            return;
        }
        final int ps = 10;
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("pn", String.valueOf(pageNum));
        parame.put("ps", String.valueOf(ps));
        parame.put("factory_id", getIntent().getStringExtra("id"));

        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(FactoryDetailsActivity.this, "storage_list", parame)).tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(FactoryDetailsActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // A first page replaces earlier results, and the adapter is
                                // refreshed with the empty list before the new page is added.
                                if (pn == 1) {
                                    list.clear();
                                    mAdapter.update(list);
                                }
                                //获取page
                                pa = response.getJSONObject("storage_list").getJSONObject("page").getInt("pa");
                                // Records come as a JSON string under storage_list.data.list and
                                // are appended to the shared list object.
                                String listStr = response.getJSONObject("storage_list").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                List<Storage> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Storage>>() {
                                }.getType());
                                list.addAll(listObject);
                                mAdapter.update(list);

                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }



}
