/*
 * Presents a second card type. It reuses TypeOneContentPresenter's binding and changes the click,
 * focus and layout behaviour. A card's behaviour is chosen by its CourseModel.courseName.
 * "quickStart" passes an intercept check, then needs a valid fast-start course id and model before
 * starting that course. "novice" opens TVNoviceActivity, and any other name is only logged. Focus
 * scales the card to 1.1 and losing focus returns it to 1.
 */
package com.rennorel.android.biz.server.home.base;

import androidx.leanback.widget.Presenter;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.server.controller.YSXJController;
import com.rennorel.android.biz.server.view.TVNoviceActivity;
import com.rennorel.android.common.RobustParser;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ToastManager;

public class TypeTwoCardPresenter extends TypeOneContentPresenter {

    private static final String TAG = "TypeTwoCardPresenter";

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        //先调用父类
        super.onBindViewHolder(viewHolder, item);

        // This assumes every bound item is a CourseModel; any other type throws ClassCastException
        // here.
        CourseModel model = (CourseModel) item;

        LogHelper.i(TAG, "onBindViewHolder courseName " + model.courseName);

    }

    @Override
    public void handleCardClick(final CourseModel model, final ViewHolder holder) {

        if ("quickStart".equals(model.courseName)) {

            //点击拦截
            if (!YSXJController.getInstance().onDanceCardClickIntercept(mContext)) {
                // A false result from the intercept check ends the click with no course started.
                LogHelper.i(TAG, "onDanceCardClickIntercept false");
                return;
            }

            // The id is only checked to be positive; the course actually started is the model from
            // YSXJController. For example, an id of 0 or a null model shows the "resource
            // preparing" toast and stops.
            int courseId = RobustParser.getInstance().getRobustFastStartCourseId();
            CourseModel courseModel = YSXJController.getInstance().getFastStartCourseModel();

            //课程ID无效或快速开始课程为空
            if (courseId <= 0 || courseModel == null) {
                ToastManager.show(mContext, "资源正在准备中，请稍等");
                return;
            }

            // The course starts through the parent's doStartCourseWithModel, using this card's
            // holder.
            doStartCourseWithModel(courseModel, holder);

        } else if ("novice".equals(model.courseName)) {

            //新手跳转新手页
            TVNoviceActivity.start(mContext, TVNoviceActivity.class);

        } else {
            LogHelper.i(TAG, "handleCardClick type error");
        }
    }


    @Override
    public void processUnfocusLogic(ViewHolder holder, CourseModel item) {
        // Animates the card back to normal size from the 1.1 focus scale.
        holder.view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .start();
    }

    @Override
    public void processFocusLogic(ViewHolder holder, CourseModel
            item) {

        // A scale of 1.1 enlarges the card by 10% on both axes, animated on the holder's view.
        holder.view.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .start();

    }

    @Override
    public int getLayout() {
        return R.layout.item_type_two_card_layout;
    }

}
