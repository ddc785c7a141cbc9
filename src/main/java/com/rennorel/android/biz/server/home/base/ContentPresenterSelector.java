/*
 * Sets up a selector with one row presenter for ListRow items, with shadow, select effect and
 * child foreground turned off and its own header presenter. It is registered under
 * TypeOneContentPresenter, and the superclass walk also matches card presenters that extend it,
 * such as TypeFourCardPresenter.
 */
package com.rennorel.android.biz.server.home.base;

import androidx.leanback.widget.ListRow;

/**
 * 横屏卡片列表的行 Presenter 选择
 */
public class ContentPresenterSelector extends BasePresenterSelector {

    public ContentPresenterSelector() {
        TypeOneListRowPresenter listRowPresenter = new TypeOneListRowPresenter();
        listRowPresenter.setShadowEnabled(false);
        listRowPresenter.setSelectEffectEnabled(false);
        listRowPresenter.setKeepChildForeground(false);
        TypeOneHeaderPresenter headerPresenter = new TypeOneHeaderPresenter();
        listRowPresenter.setHeaderPresenter(headerPresenter);

        addClassPresenter(ListRow.class, listRowPresenter, TypeOneContentPresenter.class);
    }
}
