package com.mirefen.oa;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirefen.adapter.InstallImgAdapter;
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

public class InstallImagesActivity extends BaseAppCompatActivity {

    private String setupId;
    private MyOkHttp myOkHttp = new MyOkHttp();
    private RecyclerView recyclerView;
    private LinearLayout alert;
    private InstallImgAdapter mAdapter;
    private List<String> imgs = new ArrayList<>();
    private List<String> types = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_install_images;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbarTitle().setText("安装图片");
        Bundle bundle = getIntent().getExtras();
        setupId = bundle.getString("setup_id");
        initView();
    }

    private void initView() {

        alert = findViewById(R.id.alert);

        recyclerView = findViewById(R.id.img_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        mAdapter = new InstallImgAdapter(imgs,types);
        mAdapter.setContext(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new InstallImgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                startActivity(new Intent(InstallImagesActivity.this,ShowImageActivity.class).putExtra("image_uri",imgs.get(position)));
            }
        });
        getdata();
    }

    public void getdata(){

        Map<String, Object> parame = new HashMap<>(10);
        parame.put("setup_id", String.valueOf(setupId));

        myOkHttp.post().url(MyOkHttp.getProperties(this).getProperty("serverUrl")).jsonParams(MyOkHttp.getParameter(this,"setup_image",parame)).tag(this).enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("setup_image",""+response);
                try {
                    judgeState(InstallImagesActivity.this,response);

                    if ("0".equals(response.getJSONObject("status").getString("code"))) {

                        JSONArray jsonArray = response.getJSONObject("setup_image").getJSONObject("data").getJSONArray("list");
                        if (jsonArray.isNull(0)){
                            alert.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }else{
                            alert.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                imgs.add(jsonObject.getString("img_url"));
                                types.add(jsonObject.getString("type"));
                            }
                            mAdapter.update(imgs,types);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("JSONException",e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if ("fail status=500".equals(error_msg))
                    showToast("数据错误！");
            }
        });
    }
}
