/*
 * Shows a schedule package's intro video and image, and opens an ApplyDialog for signing up.
 * start() puts the SchedulePackageModel into the intent under "data". initData reads it back and
 * calls showContent, which plays a raw video resource found by the model's videoName and loads the
 * image when one is set. A sign-up tap hands the model held in data to the dialog.
 */
package com.rennorel.android.biz.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.plan.model.SchedulePackageModel;
import com.rennorel.android.biz.plan.view.ApplyDialog;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.VideoViewManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Description : 报名
 */
@Deprecated
public class ApplyActivity extends BaseActivity {

    private VideoView vvApply;
    private ImageView ivApply;

    /**
     * Filled in initData from the intent extra and read by both showContent and the click handler.
     */
    private SchedulePackageModel data;

    public static void start(Context context, SchedulePackageModel data) {
        Intent intent = new Intent(context, ApplyActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        titleBarView.setCenterText("报名");

        TextView tvApply = findViewById(R.id.tv_apply);
        vvApply = findViewById(R.id.vv_apply);
        ivApply = findViewById(R.id.iv_apply);

        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A new dialog is built on each tap and given the current model, with the class's
                // simple name as its fragment tag.
                ApplyDialog fragment = new ApplyDialog();
                fragment.setData(data);
                fragment.show(getSupportFragmentManager(), ApplyDialog.class.getSimpleName());
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The key must match the one written by start(), and the cast expects a
        // SchedulePackageModel there.
        data = (SchedulePackageModel) getIntent().getSerializableExtra("data");
        showContent();
    }

    @Override
    public void showContent() {
        super.showContent();
        // When the model is missing, nothing is started, so the video and image views stay empty.
        if (ObjectHelper.isIllegal(data)) {
            return;
        }
        VideoViewManager.start(this, vvApply, CommonFactory.getRawId(this, data.videoName));
        // The image is optional: without one, the load is skipped and no URL is built.
        if (!ObjectHelper.isIllegal(data.image)) {
            ImageManager.load(this, CommonFactory.buildImageUrl(data.image), ivApply);
        }
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_apply;
    }
}
