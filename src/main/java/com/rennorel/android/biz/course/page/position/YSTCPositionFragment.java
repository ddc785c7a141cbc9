/*
 * Overrides PositionFragment's success hooks so that success shows one fixed locked tip in 32-size
 * text, resets the inherited countdown to 5, and sends a GrowingIO locked event.
 */
package com.rennorel.android.biz.course.page.position;

import com.rennorel.android.R;
import com.rennorel.android.thirdparty.growingio.GIOManager;

public class YSTCPositionFragment extends PositionFragment {
    private static final String TAG = "YSTCPositionFragment";

    @Override
    public void updateSuccessTvTips(boolean enableDynamicLock) {
        // With no tip view, the method returns before the countdown reset, so countDown keeps its
        // old value; enableDynamicLock never changes the outcome.
        if (tvTips == null) {
            return;
        }
        countDown = 5;
        tvTips.setTextSize(32);
        tvTips.setText(R.string.position_tips_locked_tc);
    }

    @Override
    public void startAudio() {
        if (mediaPlayer == null) {
            return;
        }
    }

    @Override
    public void trackGIO() {
        GIOManager.track("client_physicaltest_locked_sw");
    }
}
