/*
 * Shows one client's images in a three-column grid and opens a tapped image in ShowImageActivity.
 * onCreate reads the client id from the launching intent. inview then builds the grid around the
 * shared imgs list and calls getdata. getdata posts a "client_image" request and appends each
 * returned img_url to that same list. The click listener reads imgs by position, so it must see
 * the list that getdata fills.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirefen.adapter.ClientImageAdapter;
import com.mirefen.oa.okhttp.MyOkHttp;
import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.tools.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientImagesActivity extends BaseAppCompatActivity {
    private MyOkHttp myOkHttp = new MyOkHttp();
    private RecyclerView recyclerView;
    private LinearLayout alert;
    private String clientId;
    private ClientImageAdapter mAdapter;
    /**
     * Backing list for both the adapter and the click listener; getdata only appends to it and
     * never clears it.
     */
    private List<String> imgs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_client_images;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("客户图片");
        // When the extras exist but hold no "client_id", this is null, and getdata sends it as the
        // text "null" through String.valueOf.
        clientId = getIntent().getExtras().getString("client_id");
        inview();
    }

    private void inview() {
        alert = findViewById(R.id.alert);
        recyclerView = findViewById(R.id.img_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // A span count of 3 puts three images in each row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        mAdapter = new ClientImageAdapter(imgs);
        mAdapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickListener(new ClientImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter was built on imgs, so the clicked position indexes imgs directly.
                startActivity(new Intent(ClientImagesActivity.this,ShowImageActivity.class)
                        .putExtra("image_uri",imgs.get(position)));
            }
        });
        getdata();
    }
    public void getdata(){
        Map<String,Object> parame = new HashMap<>(10);
        parame.put("client_id",String.valueOf(clientId));

        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl"))
                .jsonParams(MyOkHttp.getParameter(this,"client_image",parame))
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("setup_list",""+response);
                        try {
                            judgeState(ClientImagesActivity.this,response);
                            // Only a status code of "0" changes the views; any other code leaves
                            // them as they were.
                            if ("0".equals(response.getJSONObject("status").getString("code"))) {
                                JSONArray jsonArray = response.getJSONObject("client_image").getJSONObject("data").getJSONArray("list");
                                // isNull(0) is true both for an empty list and for a JSON null
                                // first entry, so an empty reply shows the alert panel instead of
                                // the grid.
                                if (jsonArray.isNull(0)) {
                                    alert.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }else{
                                    alert.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Each entry must be an object with an img_url string. A
                                    // missing key throws JSONException after the earlier entries
                                    // are already in imgs but before the adapter is updated.
                                    for (int i=0;i<jsonArray.length();i++) {
                                        imgs.add(jsonArray.getJSONObject(i).getString("img_url"));
                                    }
                                    mAdapter.update(imgs);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException",e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // Only this exact failure text raises a toast; every other failure is
                        // silent.
                        if ("fail status=500".equals(errorMsg)) {
                            showToast("数据错误！");
                        }
                    }
                });
    }
}
