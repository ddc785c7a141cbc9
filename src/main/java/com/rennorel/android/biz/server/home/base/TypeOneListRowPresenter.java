/*
 * Sets up each list row's horizontal grid when its row view holder is initialized: 16dp item
 * spacing, zero padding, and item-level focus scrolling. It also installs click and selection
 * listeners on the presenter itself. Clicking a CourseModel shows a toast with the grid's selected
 * position and the item, then starts that course through CourseService. Selecting any item shows a
 * toast with the selected position. The listeners are replaced each time a row holder is
 * initialized.
 */
package com.rennorel.android.biz.server.home.base;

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
import com.rennorel.android.core.DisplayUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class TypeOneListRowPresenter extends BaseListRowPresenter {

    @SuppressLint("RestrictedApi")
    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        // The super call comes first so the base setup runs before the grid settings below
        // override it.
        super.initializeRowViewHolder(holder);
        ListRowPresenter.ViewHolder rowViewHolder = (ListRowPresenter.ViewHolder) holder;
        // The 16 is passed to DisplayUtils.dp2px with this grid's context, and the result is the
        // gap between items.
        rowViewHolder.getGridView().setHorizontalSpacing(DisplayUtils.dp2px(rowViewHolder.getGridView().getContext(), 16));
        rowViewHolder.getGridView().setPadding(0, 0, 0, 0);
        // FOCUS_SCROLL_ITEM scrolls only enough to bring the focused item into view, rather than
        // pinning it to an aligned position.
        rowViewHolder.getGridView().setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM);

        // Clicks on items that are not CourseModel do nothing.
        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                if (item instanceof CourseModel){
                    // The clicked row's holder is cast to reach its grid, the same cast done in
                    // the enclosing method.
                    ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder )rowViewHolder;
                    Toast toast = Toast.makeText(holder.getGridView().getContext(),"位置:"
                            +holder.getGridView().getSelectedPosition()
                            +" == "+item,
                            Toast.LENGTH_SHORT);
                    toast.show();
                    // Keep this VdsAgent call paired with toast.show() above it.
                    VdsAgent.showToast(toast);

                    // The course starts after the toast; the cast is guarded by the instanceof
                    // check.
                    CourseService.getInstance().startCourseWithModel((CourseModel) item);

                }

            }
        });


        // Fires on every selection change for any item type, so each focus move shows a toast.
        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder )rowViewHolder;
                Toast toast = Toast.makeText(holder.getGridView().getContext(),"选中位置:"
                        +holder.getGridView().getSelectedPosition(),
                        Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        });

    }

}
