/*
 * Builds the presenter set for portrait rows. Each ListRow uses a PTypeOneListRowPresenter with
 * shadow, select effect and child foreground turned off, plus a PTypeOneHeaderPresenter header.
 * These are passed to addClassPresenter together with PTypeOneContentPresenter.
 */
package com.rennorel.android.biz.server.home.base.portrait;

import androidx.leanback.widget.ListRow;

import com.rennorel.android.biz.server.home.base.BasePresenterSelector;

public class PContentPresenterSelector extends BasePresenterSelector {

    public PContentPresenterSelector ( )
    {
        PTypeOneListRowPresenter listRowPresenter = new PTypeOneListRowPresenter();
        listRowPresenter.setShadowEnabled(false);
        listRowPresenter.setSelectEffectEnabled(false);
        listRowPresenter.setKeepChildForeground(false);
        PTypeOneHeaderPresenter headerPresenter = new PTypeOneHeaderPresenter();
        listRowPresenter.setHeaderPresenter(headerPresenter);

        addClassPresenter(ListRow.class, listRowPresenter,PTypeOneContentPresenter.class);
    }
}
