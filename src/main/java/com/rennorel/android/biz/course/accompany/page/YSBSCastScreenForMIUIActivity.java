/*
 * Same device-search screen as its parent; only the tip string it returns differs.
 */
package com.rennorel.android.biz.course.accompany.page;

import com.rennorel.android.R;

/**
 * 小米手机的投屏设备选择：同 YSBSCastScreenActivity，提示用系统投屏
 */
public class YSBSCastScreenForMIUIActivity extends YSBSCastScreenActivity {

    @Override
    protected int getTipRes() {
        return R.string.ysbs_cast_screen_tip_miui;
    }
}
