/*
 * Shows the latest check result for each pose rule as a colored line of text, stacked at the
 * bottom of this layout. It listens on the event bus only between onCreate and onDestroy. Each
 * RuleCheckEvent is handed to UIHandler.post and stored by rule id, and then the whole list of
 * lines is rebuilt from the stored events.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.biz.course.controller.IUIController;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.UIHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class RuleCheckView extends RelativeLayout implements IUIController {
    private static final String TAG = "RuleCheckView";

    private static final int TEXT_SIZE = 20;
    private LinearLayout llRuleText;
    /**
     * Latest event per poseRuleId, created on the first event; a repeated id replaces the older
     * entry, and HashMap order decides the order of the lines.
     */
    private Map<Integer, EventBusEvents.RuleCheckEvent> eventMap;

    public RuleCheckView(Context context) {
        super(context);
        init();
    }

    public RuleCheckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RuleCheckView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    public void onCreate() {
        EventBusManager.register(this);
    }

    @Override
    public void onDestroy() {
        EventBusManager.unregister(this);
    }

    @Subscribe
    public void onEvent(final EventBusEvents.RuleCheckEvent event) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventMap == null) {
                    eventMap = new HashMap<>();
                }

                // Events without a rule model are dropped before storage, since their id and
                // description are read below.
                if (event.poseRuleModel == null) return;

                eventMap.put(event.poseRuleModel.poseRuleId, event);
                // Detaches llRuleText from this layout, which the addView below needs because a
                // view can have only one parent.
                removeAllViews();

                if (llRuleText == null) {
                    llRuleText = new LinearLayout(getContext());
                    LayoutParams params = new LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    llRuleText.setLayoutParams(params);
                    llRuleText.setOrientation(LinearLayout.VERTICAL);
                }
                llRuleText.removeAllViews();
                // Text size is TEXT_SIZE scaled by a ratio computed from this view's current size;
                // setTextSize reads it as sp.
                float resizeRatio = CommonFactory.getResizeScale(getWidth(), getHeight());
                for (Map.Entry<Integer, EventBusEvents.RuleCheckEvent> entry : eventMap.entrySet()) {
                    final EventBusEvents.RuleCheckEvent checkEvent = entry.getValue();
                    TextView tvText = new TextView(getContext());
                    // Green when the event conforms and red otherwise; the line shows the rule
                    // description, the current value and the target value.
                    tvText.setTextColor(checkEvent.conform ? Color.GREEN : Color.RED);
                    tvText.setTextSize(TEXT_SIZE * resizeRatio);
                    tvText.setText(String.format(Locale.getDefault(), "规则描述:%s 当前值:%s 目标值:%s",
                            checkEvent.poseRuleModel.getRuleDescription(),
                            checkEvent.currentValue,
                            checkEvent.poseRuleModel.threshold));
                    llRuleText.addView(tvText);
                }
                addView(llRuleText);
            }
        });
    }
}
