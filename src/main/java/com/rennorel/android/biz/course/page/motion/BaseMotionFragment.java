/*
 * Base fragment for motion pages that listens on the event bus from onCreate to onDestroy and
 * reacts to two events. A skeleton event is drawn on the debug skeleton overlay via the UI thread
 * and, together with the current motionModel, passed to KcalCalculateManager for a calorie
 * calculation. A floater update event copies the position range of each floater in the current
 * motion into floaterView. motionModel and floaterView are public fields that this class never
 * assigns, so both handlers depend on whatever has set them.
 */
package com.rennorel.android.biz.course.page.motion;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.biz.course.view.FloaterContainerView;
import com.rennorel.android.biz.course.view.SkeletonView;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.UIHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class BaseMotionFragment extends BaseFragment
{

    /**
     * Read when each event arrives, so both the calorie calculation and the floater ranges follow
     * the motion set at that moment.
     */
    public MotionModel motionModel;
    /**
     * While this stays null, every floater update event is ignored.
     */
    public FloaterContainerView floaterView;
    public SkeletonView skeletonView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events can arrive before onViewCreated binds skeletonView, which is why the handlers
        // null-check the views.
        EventBusManager.register(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        skeletonView = view.findViewById(R.id.skeletonView);
    }

    @Override
    public int getRootLayout() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusEvents.OriginalSkeletonModelEvent event) {
        if (event.model == null) return;

        // The overlay update goes through the UI handler, while the calorie calculation below runs
        // on the thread that delivered the event.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {

                if (skeletonView != null && AppManager.isDebug()) {
                    skeletonView.update(event.model);
                }

            }
        });

        KcalCalculateManager.KcalCalculateModel model = new KcalCalculateManager.KcalCalculateModel();
        model.originalSkeletonModel = event.model;
        model.currentMotionModel = motionModel;

        KcalCalculateManager.getInstance().calculate(model);
    }

    // 把当前动作的floater范围传递到FloaterView
    @Subscribe
    public void onEvent(EventBusEvents.UpdateFloaterEvent updateFloaterEvent) {
        if (floaterView == null) {
            return;
        }
        if (motionModel == null) {
            return;
        }
        if (motionModel.floaterList == null) {
            return;
        }

        // Null floaters are skipped, so an index in rangeList can differ from the same floater's
        // index in floaterList.
        final List<RangeModel> rangeList = new ArrayList<>();

        for (MotionModel.FloaterModel floaterModel:motionModel.floaterList) {
            if (floaterModel == null) {
                continue;
            }
            rangeList.add(floaterModel.positionRange);
        }

        // Posting to the view runs setList on the UI thread and reads the width when it runs, not
        // when the event arrived.
        floaterView.post(new Runnable() {
            @Override
            public void run() {
                floaterView.setList(rangeList, floaterView.getWidth());
            }
        });
    }

}
