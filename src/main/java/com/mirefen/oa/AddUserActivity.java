/*
 * Creates a user with a name and a role picked from a server-supplied list. initView starts the
 * role request and wires the read-only role field to a picker built from roleList. A pick sets
 * both the shown role name and roleId. The confirm text in the toolbar shows an alert and refuses
 * to submit until roleId is set. Once it is set, setUserData posts the role id and name and closes
 * the screen when the status code is "0".
 */
package com.mirefen.oa;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.bean.Role;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserActivity extends BaseAppCompatActivity {


    private EditText name;
    /**
     * Shows the picked role's name; the id sent to the server is kept in roleId.
     */
    private EditText edRoleId;

    /**
     * An empty value means no role has been chosen yet; the confirm handler checks for exactly
     * this value.
     */
    private String roleId = "";

    private MyOkHttp myOkHttp = new MyOkHttp();
    /**
     * Filled by getRoleData. The picker shows whatever the list holds at tap time, so it is empty
     * before the reply arrives.
     */
    private List<Role> roleList = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("添加用户");
        getSubTitle().setText("确定");
        initView();
    }

    private void initView() {
        name = findViewById(R.id.name);
        edRoleId = findViewById(R.id.role_id);
        // The role field takes no typing; its text is set only by showAlertRole.
        edRoleId.setCursorVisible(false);
        edRoleId.setFocusable(false);
        edRoleId.setFocusableInTouchMode(false);
        getRoleData();
        edRoleId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertRole(roleList);
            }
        });
        getSubTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the role is required; the name is sent even when it is empty.
                if ("".equals(roleId)) {
                    new AlertView("警告", "请选择用户角色", "确定", null, null, AddUserActivity.this, AlertView.Style.Alert, null)
                            .setCancelable(true).show();
                } else {
                    setUserData();
                }

            }
        });
    }

    public void getRoleData() {
        Map<String, Object> parame = new HashMap<String, Object>(10);
        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "role_list", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(AddUserActivity.this, response);

                            // On status "0", the roles from role_list.data.list are appended to
                            // roleList; any other code shows the server's msg.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                String listStr = response.getJSONObject("role_list").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                List<Role> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Role>>() {
                                }.getType());
                                roleList.addAll(listObject);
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
                        }
                    }
                });
    }

    void setUserData() {
        Map<String, Object> parame = new HashMap<String, Object>(10);
        // The key is roleId in camel case, unlike the snake_case keys used in the other requests.
        parame.put("roleId", roleId);
        parame.put("name", name.getText().toString());

        myOkHttp.post()
                .url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this, "user_create", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(AddUserActivity.this, response);

                            // Only a "0" code gives feedback and closes the screen; any other code
                            // leaves the form open.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                showToast("添加成功！");
                                removeActivity();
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
     * 显示角色对话框
     */
    private void showAlertRole(final List<Role> list) {

        // Labels follow roleList order, so the picked position indexes list directly.
        String[] groupRoles = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            groupRoles[i] = list.get(i).getName();
        }
        new AlertView(null, null, null, null, groupRoles, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                edRoleId.setText(list.get(position).getName());
                // Setting roleId here is what lets the confirm handler go on to setUserData.
                roleId = list.get(position).getRole_id();
            }
        }).show();
    }
}
