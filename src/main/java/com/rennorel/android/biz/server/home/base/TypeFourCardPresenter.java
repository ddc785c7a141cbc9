/*
 * Reuses all card behavior from TypeOneContentPresenter and only swaps in the layout for four
 * cards per row.
 */
package com.rennorel.android.biz.server.home.base;

import com.rennorel.android.R;

/**
 * 横屏课程卡片（一行4个）
 */
public class TypeFourCardPresenter extends TypeOneContentPresenter {

    @Override
    public int getLayout() {
        return R.layout.item_type_four_card_layout;
    }
}
