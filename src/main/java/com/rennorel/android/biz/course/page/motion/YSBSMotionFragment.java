/*
 * Shows the floater targets for the current accompany motion. onCreateView inflates the layout and
 * binds floaterView. onActivityCreated reads the current motion from YSBSCourseService and calls
 * showContent, which needs parentView from onCreateView. showContent gathers each floater's
 * positionRange and hands the list to floaterView after a delay. A main-thread EventBus subscriber
 * forwards each touched floater's rangeId to floaterView, and release finishes the hosting
 * activity.
 */
package com.rennorel.android.biz.course.page.motion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.biz.course.view.FloaterContainerView;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YSBSMotionFragment extends BaseMotionFragment {

    private static final String TAG = "YSBSMotionFragment";
    private View parentView;
    /**
     * Built by showContent from the motion's floaters; it stays null when the motion has no
     * floaterList.
     */
    private List<RangeModel> rangeList;


    public static YSBSMotionFragment newInstance() {
        YSBSMotionFragment mFragment = new YSBSMotionFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets floaterView, a field inherited from the base class, so floaterView and parentView
        // exist before showContent runs from onActivityCreated.
        parentView = inflater.inflate(R.layout.fragment_accompany_motion, container, false);
        floaterView = (FloaterContainerView) parentView.findViewById(R.id.v_floater);
        return parentView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //不显示人体似的黑色背景
        skeletonView.setAccompany(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        motionModel = YSBSCourseService.getInstance().currentMotion();
        showContent();
    }

    /**
     * Does nothing if motionModel or its floaterList is illegal. A floater that is illegal is
     * skipped, so a list of three floaters with one illegal entry yields two ranges.
     */
    public void showContent() {
        if (ObjectHelper.isIllegal(motionModel)) {
            return;
        }

        if (!ObjectHelper.isIllegal(motionModel.floaterList)) {
            rangeList = new ArrayList<>();
            for (MotionModel.FloaterModel floaterModel : motionModel.floaterList) {
                if (ObjectHelper.isIllegal(floaterModel)) continue;
                rangeList.add(floaterModel.positionRange);
            }

            // floaterView.getWidth() is read only when the inner runnable runs, 500 ms after this
            // call, and not at the moment showContent is called.
            parentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            floaterView.setList(rangeList, floaterView.getWidth());
                        }
                    });
                }
            }, 500);

        }
    }



    @Override
    public void release() {
        // Finishes the hosting activity only while the fragment is attached, since getActivity()
        // returns null after detach.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Runs on the main thread and passes only the touched floater's positionRange.rangeId to
     * floaterView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.FloaterTouchedEvent event) {
        LogHelper.i(TAG, "FloaterTouchedEvent");
        floaterView.touchFloater(event.model.positionRange.rangeId);
    }

}
