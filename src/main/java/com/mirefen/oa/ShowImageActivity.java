/*
 * Shows one image in a zoomable PhotoView, loaded by Glide from the "image_uri" string extra.
 * Tapping the image closes the screen through removeActivity.
 */
package com.mirefen.oa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.mirefen.tools.BaseAppCompatActivity;

public class ShowImageActivity extends BaseAppCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_image;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoView showImage = findViewById(R.id.showImage);
        // The extras bundle must carry "image_uri"; the string is passed to Glide as it is.
        Glide.with(this).load(getIntent().getExtras().getString("image_uri")).into(showImage);
        showImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeActivity();
            }
        });
    }
}
