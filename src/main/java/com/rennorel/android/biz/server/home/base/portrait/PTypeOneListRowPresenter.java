/*
 * Configures each course row's grid with 20 dp between items, 38 dp of right padding and
 * item-based focus scrolling. The click and selection listeners are set on the presenter itself,
 * so they apply to every row it presents and are set again each time a row view holder is
 * initialized. A clicked CourseModel shows a toast with the grid's selected position and the item,
 * then starts that course through CourseService. Selection toasts appear only when
 * AppManager.isDebug() is true.
 */
package com.rennorel.android.biz.server.home.base.portrait;

import android.annotation.SuppressLint;
import android.widget.Toast;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.server.home.base.BaseListRowPresenter;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.DisplayUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PTypeOneListRowPresenter extends BaseListRowPresenter {


    @Override
    @SuppressLint("RestrictedApi")
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
        ListRowPresenter.ViewHolder listRowPresenterViewHolder = (ListRowPresenter.ViewHolder) holder;
        listRowPresenterViewHolder.getGridView().setHorizontalSpacing(
                DisplayUtils.dp2px(listRowPresenterViewHolder.getGridView().getContext(), 20f));
        listRowPresenterViewHolder.getGridView().setPadding(0, 0,
                DisplayUtils.dp2px(listRowPresenterViewHolder.getGridView().getContext(), 38f),
                0);
        // Focus scrolling follows the focused item as it moves along the row.
        listRowPresenterViewHolder.getGridView().setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM);
        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                // Other item types are ignored. For a course, the toast appears on every click,
                // not only in debug.
                if (item instanceof CourseModel) {
                    ListRowPresenter.ViewHolder listRowPresenterViewHolder = (ListRowPresenter.ViewHolder) rowViewHolder;
                    Toast toast = Toast.makeText(listRowPresenterViewHolder.getGridView().getContext(),
                            "位置:" + listRowPresenterViewHolder.getGridView().getSelectedPosition() + " == " + item, Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                    CourseService.getInstance().startCourseWithModel((CourseModel) item);
                }
            }
        });
        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                ListRowPresenter.ViewHolder listRowPresenterViewHolder = (ListRowPresenter.ViewHolder) rowViewHolder;
                // Outside debug, a selection does nothing here.
                if (!AppManager.isDebug()) {
                    return;
                }
                Toast toast = Toast.makeText(listRowPresenterViewHolder.getGridView().getContext(),
                        "选中位置:" + listRowPresenterViewHolder.getGridView().getSelectedPosition(), Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        });
    }
}
