/*
 * Lets a user create a purchase record or edit an existing one, then submits it to the server.
 * onCreate picks the mode from whether the starting Intent carries extras. With extras, the fields
 * are filled from them and the toolbar's submit text calls updateData; without them, it calls
 * addData. initView wires the fields and starts the factory request, whose reply fills factoryList
 * for the picker. Picking a factory sets both the visible name and factoryId, which either submit
 * path sends. Both paths post a parameter map under an action name to the configured serverUrl and
 * close the screen when the status code is "0".
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.bean.Factory;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProcurementActivity extends BaseAppCompatActivity {

    /**
     * Shows the chosen factory's name; the factory's id is kept separately in factoryId.
     */
    private EditText edFactoryId;

    private EditText deviceType;
    private EditText count;
    private EditText price;
    private EditText remark;

    private MyOkHttp myOkHttp = new MyOkHttp();
    /**
     * Sent as factory_id. It stays empty until a factory is picked in the picker or, in edit mode,
     * read from the extras.
     */
    private String factoryId="";
    /**
     * Filled by getFactoryData's replies and read by the picker. It starts empty, so a tap before
     * the reply arrives opens an empty list.
     */
    private ArrayList<Factory> factoryList = new ArrayList<>();
    private AlertView mAlertView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_procurement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any extras mean edit mode, and the edit path reads purchase_id, device_type and the
        // field values from them.
        if (getIntent().getExtras() != null) {
            getToolbarTitle().setText("采购编辑");
            getSubTitle().setText("提交");
            // initView must run before getIntentMessage, because getIntentMessage writes into the
            // views that initView looks up.
            initView();
            getIntentMessage();

            getSubTitle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateData();
                }
            });
        } else {
            getToolbarTitle().setText("添加采购");
            getSubTitle().setText("提交");
            initView();
            getSubTitle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addData();
                }
            });
        }


    }

    private void initView() {


        edFactoryId = findViewById(R.id.factory_id);
        deviceType = findViewById(R.id.device_type);

        count = findViewById(R.id.count);
        price = findViewById(R.id.price);
        remark = findViewById(R.id.remark);

        // The factory and type fields take no typing. The factory is set only through the picker
        // opened by the click listener below, and the type is fixed.
        edFactoryId.setCursorVisible(false);
        edFactoryId.setFocusable(false);
        edFactoryId.setFocusableInTouchMode(false);
        deviceType.setCursorVisible(false);
        deviceType.setFocusable(false);
        deviceType.setFocusableInTouchMode(false);
        // Starts the two-step factory load with a page size of 1; see getFactoryData.
        getFactoryData(1);
        // This is the default for add mode; in edit mode getIntentMessage overwrites it right
        // after.
        deviceType.setText("	北斗");
        edFactoryId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertFactory(factoryList);
            }
        });
    }

    @SuppressLint({"NewApi", "SetTextI18n"})
    private void getIntentMessage() {

        // Every value comes from the extras by key. The screen shows the factory name, while
        // factoryId holds the id that updateData sends.
        edFactoryId.setText(getIntent().getExtras().getString("factory_name"));
        count.setText(getIntent().getExtras().getString("count"));
        price.setText(getIntent().getExtras().getString("price"));
        remark.setText(getIntent().getExtras().getString("remark"));
        String types = getIntent().getExtras().getString("device_type");
        factoryId =  getIntent().getExtras().getString("factory_id");
        // Maps the stored type code to its label: "1" shows GPS, "2" shows 北斗, and any other code
        // shows the unknown label. Only the label changes; updateData still sends the original
        // code.
        switch (types) {
            case "1":
                deviceType.setText("GPS");
                break;
            case "2":
                deviceType.setText("北斗");
                break;
            default:
                deviceType.setText("未知类型");
                break;
        }

    }

    /**
     * 添加采购
     * */
    private void addData() {
        Map<String, Object> parame = new HashMap<String, Object>(10);
        parame.put("factory_id", factoryId);
        // A new purchase is always sent as device type "2", the 北斗 that the field shows.
        parame.put("device_type", "2");
        parame.put("count", count.getText().toString());
        parame.put("price", price.getText().toString());
        parame.put("remark", remark.getText().toString());
        // Posts the map under the purchase_create action to the serverUrl read from MyOkHttp's
        // properties.
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "purchase_create", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // judgeState sees every successful reply before the status code is
                            // checked here.
                            judgeState(AddProcurementActivity.this, response);

                            // Status code "0" means the record was created, so the toast shows and
                            // the screen closes. Any other code shows the server's msg and leaves
                            // the form open for another try.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                showToast("添加成功！");
                                removeActivity();
                            } else {
                                showToast(response.getJSONObject("status").getString("msg"));
                            }

                        } catch (JSONException e) {
                            // A reply that lacks status, code or msg lands here and is only
                            // logged, so the user sees no message.
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // The exact message "fail status=500" is shown as a data error; other
                        // failures show their own message.
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");

                        } else {
                            showToast(errorMsg);
                        }
                    }
                });
    }

    /**
     * 更新采购
     * */
    @SuppressLint("NewApi")
    public void updateData() {
        Map<String, Object> parame = new HashMap<String, Object>(10);
        // requireNonNull makes a missing purchase_id fail here, before any request is built.
        parame.put("purchase_id", Objects.requireNonNull(getIntent().getExtras().getString("purchase_id")));
        // Holds the factory id from the extras unless the user picked another factory.
        parame.put("factory_id", factoryId);
        // The type can't be changed here, so the record keeps its own.
        parame.put("device_type", getIntent().getExtras().getString("device_type"));
        parame.put("count", count.getText().toString());
        parame.put("price", price.getText().toString());
        parame.put("remark", remark.getText().toString());
        // Uses the same request and reply handling as addData, but under the purchase_update
        // action.
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "purchase_update", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(AddProcurementActivity.this, response);

                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                showToast("编辑成功！");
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
                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        } else {
                            showToast(errorMsg);
                        }
                    }
                });

    }


    /**
     * Stays true until the first successful factory reply has been processed. While it is true,
     * getFactoryData sends requests, and a reply may trigger one more.
     */
    boolean isfirst = true;
    /**
     * Loads all factories in two requests. The first call asks for page 1 with ps=1. Its reply
     * gives pa, and because isfirst is still true, it queues a second request with ps=pa, stores
     * the one-item list and clears isfirst. For example, pa=25 leads to a second request for 25
     * items; that reply is handled with isfirst false, so it doesn't recurse, and its list
     * replaces the first one. Once isfirst is false, further calls send nothing.
     */
    public void getFactoryData(final int ps) {
        if (isfirst) {
            Map<String, Object> parame = new HashMap<String, Object>(10);
            parame.put("pn", String.valueOf(1));
            parame.put("ps", String.valueOf(ps));
            myOkHttp.post()
                    .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                    .jsonParams(MyOkHttp.getParameter(this, "factory_list", parame))
                    .tag(this)
                    .enqueue(new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                judgeState(AddProcurementActivity.this, response);

                                if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                    // Each successful reply replaces the whole list instead of
                                    // adding to it.
                                    factoryList.clear();
                                    int pa = response.getJSONObject("factory_list").getJSONObject("page").getInt("pa");
                                    if (isfirst) {
                                        getFactoryData(pa);
                                    }
                                    String listStr = response.getJSONObject("factory_list").getJSONObject("data").getString("list");
                                    Gson gson = new Gson();
                                    List<Factory> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Factory>>() {
                                    }.getType());
                                    factoryList.addAll(listObject);
                                    // This is cleared only after a "0" reply, so a failed or
                                    // non-"0" first reply leaves it true and a later call would
                                    // send again.
                                    isfirst = false;
                                }

                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        // Failures other than the 500 message are silent here, and factoryList
                        // stays as it was.
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            if ("fail status=500".equals(errorMsg)) {
                                showToast("数据错误！");
                            }
                        }
                    });
        }

    }

    private void showAlertFactory(final List<Factory> list) {
        // Names are listed in factoryList order, so a picked position indexes the same list.
        String[] groupNames = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            groupNames[i] = list.get(i).getName();
        }

        mAlertView = new AlertView(null, null, "取消", null, groupNames, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The cancel button reports AlertView.CANCELPOSITION; every other position is an
                // index into list.
                if(position == AlertView.CANCELPOSITION){
                    mAlertView.dismiss();
                }else {
                    edFactoryId.setText(list.get(position).getName());
                    // This id is what addData and updateData send as factory_id.
                    factoryId = list.get(position).getFactory_id();
                }
            }
        });
        mAlertView.show();
    }

}
