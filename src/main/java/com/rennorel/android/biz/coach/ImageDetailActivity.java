/*
 * Full-screen viewer that shows a single image from a URL passed in through the launching Intent.
 * start puts the URL under the "data" extra, initView finds the ImageView, and initData loads the
 * extra into it, so initData relies on initView having run first.
 */
package com.rennorel.android.biz.coach;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.ImageManager;

public class ImageDetailActivity extends BaseActivity {

    private ImageView imageView;

    @Override
    public int getRootLayout() {
        return R.layout.activity_image_detail;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();

        // A transparent title bar with a white back button overlays the image.
        titleBarView.setTransparent();
        titleBarView.setLeftButtonColor(Color.WHITE);

        imageView = (ImageView) findViewById(R.id.iv_image_detail);
    }

    @Override
    public void initData() {
        super.initData();

        ImageManager.load(this, getIntent().getStringExtra("data"), imageView);
    }

    public static void start(Context context, String imageUrl) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("data", imageUrl);
        context.startActivity(intent);
    }
}
