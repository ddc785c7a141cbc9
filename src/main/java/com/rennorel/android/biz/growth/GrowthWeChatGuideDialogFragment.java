/*
 * Dialog fragment that supplies its layout resource through getRootLayout and finds the close icon
 * once its view is created.
 */
package com.rennorel.android.biz.growth;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.view.BizDialogFragment;

public class GrowthWeChatGuideDialogFragment extends BizDialogFragment {
    /**
     * Close icon found in onViewCreated; it stays null until then.
     */
    private ImageView ivBizDialogClose;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivBizDialogClose = view.findViewById(R.id.iv_biz_dialog_close);
    }

    @Override
    public int getRootLayout() {
        return R.layout.growth_wechat_guide_dialog_fragment;
    }
}
