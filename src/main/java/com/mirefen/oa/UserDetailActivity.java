/*
 * Shows one user's details, chosen by the "id" intent extra, and lets the viewer edit or delete
 * that user when the server grants the right. On start it fires the role_list, user_info and
 * user_auth requests to the same serverUrl. Each response handler checks status.code "0" before it
 * parses the payload with Gson. The permission codes fill a horizontal RecyclerView, and tapping
 * one switches the screen into edit mode, where the subtitle saves through user_update, or asks
 * for confirmation and sends user_delete.
 */
package com.mirefen.oa;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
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
import com.mirefen.bean.Role;
import com.mirefen.bean.UserInfo;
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
 * Keeps all view references plus three pieces of shared state: the permission list shown by the
 * adapter, the role list fed by getRoleData, and the role id chosen in the picker.
 */
public class UserDetailActivity extends BaseAppCompatActivity {
    private MyOkHttp myOkHttp = new MyOkHttp();
    private AuthRecyclerViewAdapter adapter;
    /**
     * Replaced wholesale in getUserAuth's callback; the click handler reads it by position, so it
     * must stay the same list the adapter was last given.
     */
    private List<Auth> auths = new ArrayList<>();
    /**
     * Filled only by getRoleData's callback and read by showAlertRole; until that response arrives
     * the picker has no entries.
     */
    private List<Role> roleList = new ArrayList<>();
    /**
     * Set only when a role is picked in showAlertRole; otherwise it stays null and is sent as null
     * in updateUser.
     */
    private String roleId;
    private RecyclerView recyclerView;
    private AutoCompleteTextView name;
    private AutoCompleteTextView status;
    private AutoCompleteTextView account;
    private View viewTop;
    private AutoCompleteTextView roleName;
    private View viewBottom;
    private LinearLayout userMessage;
    private AutoCompleteTextView createTime;
    private LinearLayout linearStatus;
    private LinearLayout linearAccount;
    private AutoCompleteTextView invitationCode;
    private LinearLayout linearCreateTime;
    private LinearLayout linearInvitationCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("用户详情");
        getSubTitle().setText("");
        initView();
    }

    private void initView() {
        name = findViewById(R.id.name);
        status = findViewById(R.id.status);
        account = findViewById(R.id.account);
        viewTop = findViewById(R.id.view_top);
        roleName = findViewById(R.id.role_name);
        viewBottom = findViewById(R.id.view_bottom);
        userMessage = findViewById(R.id.user_message);
        createTime = findViewById(R.id.create_time);
        linearStatus = findViewById(R.id.linear_status);
        linearAccount = findViewById(R.id.linear_account);
        invitationCode = findViewById(R.id.invitation_code);
        linearCreateTime = findViewById(R.id.linear_create_time);
        linearInvitationCode = findViewById(R.id.linear_invitation_code);

        // These four fields are display-only, so they get no cursor or focus; updateEdit later
        // repeats this for roleName only.
        roleName.setCursorVisible(false);
        roleName.setFocusable(false);
        roleName.setFocusableInTouchMode(false);
        invitationCode.setCursorVisible(false);
        invitationCode.setFocusable(false);
        invitationCode.setFocusableInTouchMode(false);
        createTime.setCursorVisible(false);
        createTime.setFocusable(false);
        createTime.setFocusableInTouchMode(false);
        status.setCursorVisible(false);
        status.setFocusable(false);
        status.setFocusableInTouchMode(false);
        // All three requests are asynchronous and run concurrently. updateEdit(false) runs first
        // so the screen opens read-only. getUserAuth's callback calls adapter.update, so the
        // adapter created in setRecyclerView must exist by the time that response is handled.
        getRoleData();
        updateEdit(false);
        getDetails();
        setRecyclerView();
    }

    private void setRecyclerView() {
        recyclerView = findViewById(R.id.auths);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off, so the list does not take scroll gestures from an
        // enclosing scroll container.
        recyclerView.setNestedScrollingEnabled(false);
        /**
         * 第二个参数所对应的值只有两个:
         * LinearLayoutManager.HORIZONTAL :横向滚动
         * LinearLayoutManager.VERTICAL   :竖直滚动(默认)
         */
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with the still-empty permission list; getUserAuth later passes the
        // parsed list through adapter.update.
        adapter = new AuthRecyclerViewAdapter(auths);
        adapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new AuthRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The auth value is stored as text and must parse as an integer. Codes other than
                // 3 and 4 fall through the switch and do nothing.
                switch (Integer.parseInt(auths.get(position).getAuth())) { //在这里进行权限判断
                    case 3: //修改用户
                        // Colours the role field as a link and makes it open the role picker. Only
                        // this path attaches that listener, so outside edit mode tapping the role
                        // does nothing.
                        roleName.setTextColor(ContextCompat.getColor(UserDetailActivity.this, R.color.logoblue));
                        roleName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAlertRole(roleList);

                            }
                        });
                        // Shows the top and bottom views and hides the user_message block.
                        // updateUser reverses these three settings after a successful save.
                        viewTop.setVisibility(View.VISIBLE);
                        userMessage.setVisibility(View.GONE);
                        viewBottom.setVisibility(View.VISIBLE);
                        update("保存");
                        break;
                    case 4: //删除用户
                        // The dialog has a cancel label, one entry in the destructive array and no
                        // other items.
                        new AlertView("删除警告", "确认删除？", "取消", new String[]{"确定"}, null, UserDetailActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 is the single destructive entry, the confirm button,
                                // so only that button sends the delete request.
                                if (position == 0) {
                                    delete();
                                }
                            }
                        }).setCancelable(true).show();
                        break;
                }
            }

        });
    }

    /**
     * 获取用户详情基本信息
     */
    public void getDetails() {
        // Initial capacity only; the request carries just the user id.
        Map<String, Object> parame = new HashMap<>(10);
        // The target user comes from the "id" string extra. The same extra is read again by
        // getUserAuth, delete and updateUser, so all four requests address the same user.
        parame.put("user_id", getIntent().getStringExtra("id"));
        myOkHttp.post().url(MyOkHttp.getProperties(UserDetailActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(UserDetailActivity.this, "user_info", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Logs the whole response at error level under the user_info tag.
                        Log.e("user_info", "" + response);
                        try {
                            // judgeState runs on every response before the code check. The payload
                            // is parsed only when status.code is "0"; other codes are dropped
                            // without a message.
                            judgeState(UserDetailActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                Gson gson = new Gson();
                                // The user record is a JSON string nested at user_info.data, so it
                                // is read as a string and then parsed by Gson into UserInfo.
                                UserInfo userInfo = gson.fromJson(response.getJSONObject("user_info").getString("data"), UserInfo.class);
                                name.setText(userInfo.getName());
                                roleName.setText(userInfo.getRole_name());
                                account.setText(userInfo.getAccount());
                                invitationCode.setText(userInfo.getInvitation_code());
                                createTime.setText(Utils.formatDateTime(userInfo.getCreate_time()));
                                // Status "0" shows 未激活 and "1" shows 已启用. Any other value leaves
                                // the status field as it was.
                                if ("0".equals(userInfo.getStatus())) {
                                    status.setText("未激活");
                                } else if ("1".equals(userInfo.getStatus())) {
                                    status.setText("已启用");
                                }
                            }
                        } catch (JSONException e1) {
                            Log.e("JSONException", e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    public void onFailure(int statusCode, String errorMsg) {
                        // Only the exact error text "fail status=500" gives a toast; any other
                        // failure is silent.
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });

        // Called right after the details request is queued, not from its callback, so the two
        // requests do not wait for each other.
        getUserAuth();
    }

    /**
     * 获得用户权限
     */
    public void getUserAuth() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.clear();                                  //清除参数
        parame.put("user_id", getIntent().getStringExtra("id"));
        myOkHttp.post().url(MyOkHttp.getProperties(UserDetailActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(UserDetailActivity.this, "user_auth", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(UserDetailActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                auths.clear();
                                // The permission list sits at user_auth.data.list as a JSON array
                                // string, parsed into an ArrayList of Auth.
                                String listStr = response.getJSONObject("user_auth").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                // The field now points at the freshly parsed list, so onItemClick
                                // indexes the same list that the adapter renders.
                                auths = gson.fromJson(listStr, new TypeToken<ArrayList<Auth>>() {
                                }.getType());

                                adapter.update(auths);//刷新recycleview
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    /**
     * 删除用户
     */
    public void delete() {
        Map<String, Object> parame = new HashMap<>(10);
        parame.put("user_id",getIntent().getStringExtra("id"));
        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(UserDetailActivity.this, "user_delete", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    public void onSuccess(int statusCode, JSONObject response) {

                        try {
                            judgeState(UserDetailActivity.this,response);
                            // On success it toasts and then calls removeActivity. On any other
                            // code the server's status.msg is shown as the toast.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                showToast("删除成功！");
                                removeActivity();
                            } else {
                                showToast(response.getJSONObject("status").getString("msg"));
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });


    }

    /**
     * 进行布局修改
     */
    public void update(String name) {
        // Only the literal "保存" does anything. It is the one value passed, from the code-3 branch.
        if ("保存".equals(name)) {
            updateEdit(true);
            // Hides every read-only row and the permission list, leaving the name and role rows.
            // Account becomes editable through updateEdit(true), but its row is hidden here.
            linearCreateTime.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            linearStatus.setVisibility(View.GONE);
            linearAccount.setVisibility(View.GONE);
            linearInvitationCode.setVisibility(View.GONE);
            getSubTitle().setText("保存");
            // Replaces the subtitle's click listener each time, so repeated entries into edit mode
            // still issue one update per tap.
            getSubTitle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateUser();
                }
            });
        }
    }

    /**
     * 获取角色数据
     */
    public void getRoleData() {
        Map<String, Object> parame = new HashMap<>(10);
        // An empty parameter map; the role_list action needs no arguments here.
        myOkHttp.post().url(MyOkHttp.getProperties(UserDetailActivity.this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(UserDetailActivity.this, "role_list", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            judgeState(UserDetailActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                // The roles are read from role_list.data.list as a JSON array
                                // string.
                                String listStr = response.getJSONObject("role_list").getJSONObject("data").getString("list");
                                Gson gson = new Gson();
                                List<Role> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Role>>() {
                                }.getType());
                                // The new roles are appended, not swapped in; getRoleData runs
                                // once from initView, so the list holds a single copy.
                                roleList.addAll(listObject);
                            } else {
                                showToast(response.getJSONObject("status").getString("msg"));
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }

    /**
     * 修改用户信息
     */
    private void updateUser() {
        Map<String, Object> parame = new HashMap<>(10);
        // Sends the edited name text, the picked role id and the user id from the intent. Account
        // is not included even though updateEdit(true) enables it.
        parame.put("name", name.getText().toString());
        parame.put("role_id", roleId);
        parame.put("user_id", getIntent().getStringExtra("id"));
        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(UserDetailActivity.this, "user_update", parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    public void onSuccess(int statusCode, JSONObject response) {

                        try {
                            judgeState(UserDetailActivity.this, response);
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                Toast.makeText(UserDetailActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                // Undoes the layout changes made by the code-3 branch and by
                                // update, then locks the fields again before removeActivity is
                                // called.
                                recyclerView.setVisibility(View.VISIBLE);
                                viewTop.setVisibility(View.GONE);
                                userMessage.setVisibility(View.VISIBLE);
                                viewBottom.setVisibility(View.GONE);
                                getSubTitle().setText("");
                                updateEdit(false);
                                removeActivity();
                            } else {
                                showToast(response.getJSONObject("status").getString("msg"));
                            }

                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            e.printStackTrace();
                        }


                    }

                    public void onFailure(int statusCode, String errorMsg) {
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });


    }

    /**
     * 弹出选择框
     */
    private void showAlertRole(final List<Role> list) {
        // Labels are built in list order, so the dialog position indexes straight back into the
        // same list.
        String[] strs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            strs[i] = list.get(i).getName();
        }

        // There is no title, message, cancel or destructive entry, so the clicked position maps
        // directly onto strs and list.
        new AlertView(null, null, null, null, strs, this, AlertView.Style.Alert, new OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                // Shows the chosen role's name and keeps its id for the next updateUser call.
                roleName.setText(list.get(position).getName());
                roleId = list.get(position).getRole_id();
            }
        }).show();
    }

    /**
     * 是否可以修改编辑框
     */
    void updateEdit(boolean edit) {
        // Name and account both get enabled and disabled with the flag, so in read-only mode they
        // take no input at all.
        name.setCursorVisible(edit);
        name.setFocusable(edit);
        name.setFocusableInTouchMode(edit);
        name.setEnabled(edit);

        // The role takes no focus or cursor, even in edit mode, because its value comes from the
        // dialog that a tap opens.
        roleName.setCursorVisible(false);
        roleName.setFocusable(false);
        roleName.setFocusableInTouchMode(false);

        account.setCursorVisible(edit);
        account.setFocusable(edit);
        account.setFocusableInTouchMode(edit);

        account.setEnabled(edit);
    }
}
