/*
 * Shows the server's client list in a pull-to-refresh RecyclerView with a search box that filters
 * it by name. getdata posts a client_list request, and on status code "0" it refills the shared
 * list and passes it to the adapter, either plainly or through updateInstall when the AddInstall
 * extra is present. The adapter and the search filter share that one list, so every search works
 * on the whole of the last download. The list is fetched on create, on pull-down, on load-more and
 * each time the screen restarts, and the "s" string-array extra decides whether the subtitle is
 * hidden or relabelled.
 */
package com.mirefen.oa;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mirefen.adapter.ClientRecyclerViewAdapter;
import com.mirefen.bean.Client;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户管理
 */

public class ClientActivity extends BaseAppCompatActivity {

  private SmartRefreshLayout smartRefreshLayout;
  private RecyclerView recyclerView;
  /**
   * Single backing store: the adapter is built on it, getdata clears and refills it on every good
   * response, and filter always reads from it rather than from what is on screen.
   */
  private List<Client> list = new ArrayList<>();
  private ClientRecyclerViewAdapter mAdapter;
  private MyOkHttp myOkHttp;
  private SearchView mSearchView;
  /**
   * Set only when the AddInstall extra exists, then handed to updateInstall along with the list.
   */
  private String content;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_client;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getToolbarTitle().setText("客户");
    //控制权限
    String[] s = getIntent().getStringArrayExtra("s");
    // With no "s" extra the subtitle is left exactly as the base layout set it.
    if (s != null) {
      // The array length selects the case: length 1 changes nothing, length 2 hides the subtitle,
      // and length 3 labels it 添加 when its second or third entry is "2". Any other length leaves
      // it unchanged.
      switch (s.length) {
        case 1:
          break;
        case 2:
          getSubTitle().setVisibility(View.GONE);
          break;
        case 3:
          if ("2".equals(s[1]) || "2".equals(s[2])) {
            getSubTitle().setText("添加");
          }
          break;
      }
    }

    initView();
  }

  private void initView() {
    //添加客户
    getSubTitle().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The "add" value in client_id is what AddClientActivity gets in place of a real id, since
        // there is no client yet.
        startActivity(new Intent(ClientActivity.this, AddClientActivity.class).putExtra("client_id", "add"));
      }
    });

    smartRefreshLayout = findViewById(R.id.client_refreshLayout);
    recyclerView = findViewById(R.id.client_recyclerView);

    // Created before setRecyclerView, which calls getdata at once and needs this client.
    myOkHttp = new MyOkHttp();

    //SmartRefreshLayout
    setSmartRefreshLayout();

    //RecyclerView
    setRecyclerView();

  }

  /**
   * 搜索框
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search, menu);
    MenuItem searchItem = menu.findItem(R.id.menu_search);
    mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    mSearchView.setQueryHint("搜索客户");
    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Each keystroke filters the full list again and does not narrow the previous result, so
        // deleting characters brings back rows that had been hidden.
        ArrayList<Client> filterList = filter(list, newText);
        mAdapter.setFilter(filterList);
        return false;
      }
    });
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Case-insensitive substring match on the name. For example, the query "Li" is lowered to "li"
   * and matches both "Lily" and "Bali". An empty query is contained in every name, so it returns
   * every client.
   */
  private ArrayList<Client> filter(List<Client> lists, String query) {
    query = query.toLowerCase();
    final ArrayList<Client> filterList = new ArrayList<>();
    for (int i = 0; i < lists.size(); i++) {
      final String text = lists.get(i).getName().toLowerCase();
      if (text.contains(query)) {
        filterList.add(lists.get(i));
      }
    }
    return filterList;
  }

  /**
   * SmartRefreshLayout
   */
  private void setSmartRefreshLayout() {
    //header
    smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
    //footer
    smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
    // Pull-down first empties the search box without submitting, so the filtered view does not
    // outlive the reload, and then fetches again.
    smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        getdata(refreshlayout);
      }
    });
    smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // The whole list arrives in one response, so load-more just fetches it again rather than
        // asking for a next page.
        getdata(refreshlayout);
      }
    });
  }

  private void setRecyclerView() {
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setLayoutManager(new LinearLayoutManager(ClientActivity.this, RecyclerView.VERTICAL, false));
    // The adapter gets the same list object that getdata later fills.
    mAdapter = new ClientRecyclerViewAdapter(list);
    mAdapter.setContext(ClientActivity.this);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(mAdapter);

    // First load. It runs with no RefreshLayout because no gesture started it, so there is no
    // spinner to stop.
    getdata(null);
  }

  /**
   * Pass the layout that started a gesture, or null. The spinners are stopped once the request is
   * queued, and the response handler never touches them.
   */
  private void getdata(final RefreshLayout refreshlayout) {
    Map<String, Object> parame = new HashMap<>(10);
    myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
            .jsonParams(MyOkHttp.getParameter(ClientActivity.this, "client_list", parame)).tag(this)
            .enqueue(new JsonResponseHandler() {
              @Override
              public void onSuccess(int statusCode, JSONObject response) {
                try {
                  //判断登录状态
                  judgeState(ClientActivity.this, response);

                  // Only code "0" changes anything. Any other code leaves the list and adapter as
                  // they were, apart from whatever judgeState does first.
                  if ("0".equals(response.getJSONObject("status").getString("code"))) {
                    // Cleared before refilling so that repeated loads from refresh, load-more and
                    // restart replace the rows instead of piling up duplicates.
                    list.clear();
                    String listStr = response.getJSONObject("client_list").getJSONObject("data").getString("list");
                    Gson gson = new Gson();
                    List<Client> listObject = gson.fromJson(listStr, new TypeToken<ArrayList<Client>>() {
                    }.getType());
                    list.addAll(listObject);
                    // An AddInstall extra switches the screen into a lookup mode with its own
                    // title and adapter update path. Without it, the plain update is used.
                    if (getIntent().getStringExtra("AddInstall")!=null){
                      getToolbarTitle().setText("客户查找");
                      content=getIntent().getStringExtra("AddInstall");
                      mAdapter.updateInstall(list,content);
                    }else {
                      mAdapter.update(list);
                    }
                    // Disables further load-more after each good response, which matches the
                    // single-response list.
                    smartRefreshLayout.setNoMoreData(true);
                  }
                } catch (JSONException e) {
                  Log.e("JSONException", e.getMessage());
                  e.printStackTrace();
                }
              }

              @Override
              public void onFailure(int statusCode, String errorMsg) {
                // Only an error message exactly equal to "fail status=500" shows a toast. Every
                // other failure passes without any message.
                if ("fail status=500".equals(errorMsg)) {
                  showToast("数据错误！");
                }
              }
            });

    if (refreshlayout != null) {
      refreshlayout.finishRefresh();
      refreshlayout.finishLoadMore();
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Reloads on return from another screen, such as after adding a client, so the list shows the
    // server's current data.
    getdata(null);
  }
}
