/*
 * Shows the contact customer service screen: its layout plus a title bar whose center text is set
 * after the bar is initialized.
 */
package com.rennorel.android.biz.me;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.BaseActivity;

public class ContactActivity extends BaseActivity{
    @Override
    public int getRootLayout() {
        return R.layout.activity_contact;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initTitleBar();
        titleBarView.setCenterText("联系客服");

    }
}
