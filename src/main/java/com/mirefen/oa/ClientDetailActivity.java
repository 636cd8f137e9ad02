/*
 * Shows one client, keyed by the "id" intent extra, together with a horizontal row of action
 * buttons supplied by the server. getDetails enqueues client_info and then calls getAuth and
 * getClientImage, so three requests are in flight at once and can answer in any order. Each
 * response writes only its own field. The action row reads the auth field and the edit action
 * reads client, so each one works only after its response has arrived. Delete asks for
 * confirmation before it sends client_delete, and the whole screen reloads on pull-down and on
 * every restart, for example after returning from the edit screen.
 */
package com.mirefen.oa;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mirefen.adapter.AuthRecyclerViewAdapter;
import com.mirefen.bean.Auth;
import com.mirefen.bean.Client;
import com.mirefen.bean.ClientImage;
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
 * 客户详情
 */

public class ClientDetailActivity extends BaseAppCompatActivity {

  private TextView clientName, isCompany, clientPhone, clientPhone1, clientCreateTime;
  private MyOkHttp myOkHttp = new MyOkHttp();
  private SmartRefreshLayout smartRefreshLayout;
  private AuthRecyclerViewAdapter adapter;
  /**
   * Replaced with a new list by getAuth on each good response. The click listener reads this field
   * at click time, so positions always refer to the latest list.
   */
  private List<Auth> auth = new ArrayList<>();
  /**
   * Filled by getClientImage and read nowhere else on this screen.
   */
  private List<ClientImage> clientImages = new ArrayList<>();
  /**
   * Stays null until the client_info response arrives; the edit action does nothing before then.
   */
  private Client client;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_client_detail;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getToolbarTitle().setText("客户详情");
    getSubTitle().setText("");
    getSubTitle().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Toast.makeText(ClientDetailActivity.this, "", Toast.LENGTH_SHORT).show();
      }
    });

    initView();
    getDetails();
  }

  private void initView() {
    // Only needed for its click listener, so it stays local.
    TextView imageMessage = findViewById(R.id.image_Message);
    clientName = findViewById(R.id.client_name);
    isCompany = findViewById(R.id.is_company);
    clientPhone = findViewById(R.id.client_phone);
    clientPhone1 = findViewById(R.id.client_phone1);
    clientCreateTime = findViewById(R.id.client_create_time);
    smartRefreshLayout = findViewById(R.id.client_details_refreshLayout);

    //SmartRefreshLayout
    setSmartRefreshLayout();

    //RecyclerView
    setRecyclerView();

    //客户资料
    imageMessage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The images screen receives this screen's own id extra under the name client_id.
        startActivity(new Intent(ClientDetailActivity.this, ClientImagesActivity.class)
                .putExtra("client_id", getIntent().getStringExtra("id")));
      }
    });
  }

  /**
   * SmartRefreshLayout
   */
  private void setSmartRefreshLayout() {
    //header
    smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
    //footer
    smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
    smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // getDetails also reloads the auth row and the images. The spinners are stopped straight
        // away, without waiting for any response.
        getDetails();
        refreshlayout.finishRefresh();
        refreshlayout.finishLoadMore();
      }
    });
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Refreshes after returning from the edit screen, so changed fields and actions show up.
    getDetails();
  }

  private void setRecyclerView() {
    RecyclerView recyclerView = findViewById(R.id.client_auth);
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setLayoutManager(new LinearLayoutManager(ClientDetailActivity.this, RecyclerView.HORIZONTAL, false));
    adapter = new AuthRecyclerViewAdapter(auth);
    adapter.setContext(ClientDetailActivity.this);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
    adapter.setItemClickListener(new AuthRecyclerViewAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        // The auth value is a numeric string. Code 3 is edit and code 4 is delete, while codes 1,
        // 2 and 5 are matched and do nothing.
        switch (Integer.parseInt(auth.get(position).getAuth())) {
          case 1:
            break;
          case 2:
            break;
          case 3:
            //修改
            if (client == null) {
              // The details have not arrived: there is nothing to edit yet.
              break;
            }
            // The edit screen is prefilled from the last client_info response, and its client_id
            // is the real id, not the "add" used for new clients.
            Intent intent = new Intent(ClientDetailActivity.this, AddClientActivity.class);
            intent.putExtra("client_id", getIntent().getStringExtra("id"));
            intent.putExtra("name", client.getName());
            intent.putExtra("phone", client.getPhone());
            intent.putExtra("phone1", client.getPhone1());
            // The edit screen gets the display label rather than the raw flag: "1" becomes 公司, and
            // any other value, null included, becomes 个人.
            intent.putExtra("is_company", "1".equals(client.getIs_company()) ? "公司" : "个人");
            startActivity(intent);
            break;
          case 4:
            //删除
            new AlertView("删除警告", "确认删除该客户？", "取消", new String[]{"确定"}, null
                    , ClientDetailActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
              @Override
              public void onItemClick(Object o, int position) {
                // Only position 0 deletes, and the others array has a single entry, 确定. Cancelling
                // never reaches delete.
                if (position == 0) {
                  delete();
                }
              }
            }).setCancelable(true).show();
            break;
          case 5:
            break;
        }
      }
    });
  }

  /**
   * 获取客户详情
   */
  public void getDetails() {
    // A fresh map for each call, so no parameters carry over from one request to the next.
    Map<String, Object> parame = new HashMap<>(10);
    // Every request on this screen is keyed by the "id" extra.
    parame.put("client_id", getIntent().getStringExtra("id"));
    myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
            .jsonParams(MyOkHttp.getParameter(ClientDetailActivity.this, "client_info", parame)).tag(this)
            .enqueue(new JsonResponseHandler() {
              @Override
              public void onSuccess(int statusCode, JSONObject response) {
                try {
                  //判断登录状态
                  judgeState(ClientDetailActivity.this, response);
                  // A non-"0" code leaves client as it was, which is null on first load, and the
                  // text views keep their old contents.
                  if ("0".equals(response.getJSONObject("status").getString("code"))) {
                    //不使用数组，使用对象
                    Gson gson = new Gson();
                    // client_info.data holds one object rather than a list, so it maps directly
                    // onto Client.
                    client = gson.fromJson(response.getJSONObject("client_info").getString("data"), Client.class);
                    clientName.setText(client.getName());
                    clientPhone.setText(client.getPhone());
                    clientPhone1.setText(client.getPhone1());
                    // The same "1"-means-公司 rule that the edit intent uses, so the label shown
                    // here and the label passed on always agree.
                    isCompany.setText("1".equals(client.getIs_company()) ? "公司" : "个人");
                    clientCreateTime.setText(Utils.formatDateTime(client.getCreate_time()));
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
    // These two run right after client_info is queued, without waiting for it, so their handlers
    // may run before or after its one.
    getAuth();
    getClientImage();
  }

  /**
   * 权限
   */
  public void getAuth() {
    Map<String, Object> parame = new HashMap<>(10);
    // The map was just created and is already empty, so clearing it changes nothing.
    parame.clear();
    parame.put("client_id", getIntent().getStringExtra("id"));
    myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
            .jsonParams(MyOkHttp.getParameter(ClientDetailActivity.this, "client_auth", parame)).tag(this)
            .enqueue(new JsonResponseHandler() {
              @Override
              public void onSuccess(int statusCode, JSONObject response) {
                Log.e("client_auth", "" + response);
                try {
                  //判断登录状态
                  judgeState(ClientDetailActivity.this, response);
                  if ("0".equals(response.getJSONObject("status").getString("code"))) {
                    // Clearing the old list has no effect on what gets shown, because the next
                    // assignment replaces the field with the parsed list anyway.
                    auth.clear();
                    String listStr = response.getJSONObject("client_auth")
                            .getJSONObject("data").getString("list");
                    Gson gson = new Gson();
                    auth = gson.fromJson(listStr, new TypeToken<ArrayList<Auth>>() {
                    }.getType());
                    // The adapter is updated with the new list object. It was built on the initial
                    // empty one.
                    adapter.update(auth);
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
   * 客户图片
   */
  public void getClientImage() {
    Map<String, Object> parame = new HashMap<>(10);
    parame.clear();
    parame.put("client_id", getIntent().getStringExtra("id"));
    myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
            .jsonParams(MyOkHttp.getParameter(ClientDetailActivity.this, "client_image", parame)).tag(this)
            .enqueue(new JsonResponseHandler() {
              @Override
              public void onSuccess(int statusCode, JSONObject response) {
                Log.e("client_image", "" + response);
                try {
                  //判断登录状态
                  judgeState(ClientDetailActivity.this, response);
                  if ("0".equals(response.getJSONObject("status").getString("code"))) {
                    String listStr = response.getJSONObject("client_image")
                            .getJSONObject("data").getString("list");
                    Gson gson = new Gson();
                    // Replaces the field with the parsed images. Nothing on this screen shows
                    // them.
                    clientImages = gson.fromJson(listStr, new TypeToken<ArrayList<ClientImage>>() {
                    }.getType());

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
   * 删除
   */
  public void delete() {
    Map<String, Object> parame = new HashMap<>(10);
    parame.put("client_id", getIntent().getStringExtra("id"));
    myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
            .jsonParams(MyOkHttp.getParameter(ClientDetailActivity.this, "client_delete", parame)).tag(this)
            .enqueue(new JsonResponseHandler() {
              @Override
              public void onSuccess(int statusCode, JSONObject response) {
                try {
                  //判断登录状态
                  judgeState(ClientDetailActivity.this, response);

                  // On success a toast is shown and removeActivity is called. On any other code
                  // the server's status msg is shown, so the user learns why the delete was
                  // refused.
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

              @Override
              public void onFailure(int statusCode, String errorMsg) {
                // Same handling as the other requests: only an error message exactly equal to
                // "fail status=500" is reported.
                if ("fail status=500".equals(errorMsg)) {
                  showToast("数据错误！");
                }
              }
            });
  }

}
