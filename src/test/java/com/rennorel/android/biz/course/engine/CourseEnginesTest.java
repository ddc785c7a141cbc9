/*
 * Tests three course engines on hand-built skeletons, reading their verdicts from the event bus.
 * Events subscribes to five event types and keeps every event it receives in order; it is
 * registered before each test and unregistered after it. MotionRuleEngine is checked for trigger
 * throttling and hold ticks, MotionFloaterEngine for entering a round floater, and YSTCRuleEngine
 * for misses over a timeline of grooves fed blank frames.
 */
package com.rennorel.android.biz.course.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Size;

import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.PoseSDK.SkeletonModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the camera courses rest on, judged by the engines on a given skeleton (540x960 portrait, the
 * design size of the rules and floaters) or, for the physical test, on frames where the pose SDK finds no body.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseEnginesTest {

    public static class Events {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(EventBusEvents.TriggerRuleOccuredEvent e) { got.add(e); }

        @Subscribe
        public void on(EventBusEvents.HoldingTimeChangedEvent e) { got.add(e); }

        @Subscribe
        public void on(EventBusEvents.FloaterTouchedEvent e) { got.add(e); }

        @Subscribe
        public void on(EventBusEvents.TCMotionEvent e) { got.add(e); }

        @Subscribe
        public void on(EventBusEvents.TCTipsEvent e) { got.add(e); }

        <T> List<T> of(Class<T> type) {
            // Filters by runtime type, keeping order, so get(0) is the earliest event of that
            // type.
            List<T> list = new ArrayList<>();
            for (Object o : got) {
                if (type.isInstance(o)) {
                    list.add(type.cast(o));
                }
            }
            return list;
        }
    }

    /**
     * JUnit makes a fresh test instance for each test method, so each test starts with an empty
     * list.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        EventBusManager.register(events);
    }

    @After
    public void tearDown() {
        // Unregistering stops the bus from delivering into this instance after its test ends.
        EventBusManager.unregister(events);
    }

    /** 14 joints standing in the middle; the left hand (2) at the given point, the head (12) at y 200. */
    private static SkeletonModel skeleton(float handX, float handY) {
        // Joint i starts at x 200 + 10i, y 300 + 40i; the head, joint 12, moves up to y 200, so
        // every joint but the hand stays over 100 px from the floater centre (270, 100), the head
        // at (320, 200) being about 112 px away.
        List<OriginalSkeletonJointModel> joints = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            OriginalSkeletonJointModel j = new OriginalSkeletonJointModel();
            j.type = i;
            j.x = 200 + i * 10;
            j.y = 300 + i * 40;
            joints.add(j);
        }
        joints.get(2).x = handX;
        joints.get(2).y = handY;
        joints.get(12).y = 200;
        return new SkeletonModel(joints, 540, 960);
    }

    /** "left hand above the head": y(hand) - y(head) < 0 */
    private static MotionModel.PoseRuleModel handAboveHead(int poseRuleType, String serial) {
        // The test passes 1 for a trigger rule and 0 for a holding rule; the serial number is what
        // the trigger event reports back.
        MotionModel.PoseRuleModel rule = new MotionModel.PoseRuleModel();
        rule.poseRuleType = poseRuleType;
        rule.ruleType = 2;
        rule.index1 = 2;
        rule.index2 = 12;
        rule.operator = 1;
        rule.threshold = 0;
        rule.ruleSerialNumber = serial;
        return rule;
    }

    @Test
    public void ruleEngineCountsATriggerOnceIn5sAndTimesAHold() {
        MotionModel motion = new MotionModel();
        motion.ruleList = Arrays.asList(handAboveHead(1, "T1"), handAboveHead(0, "H1"));
        MotionRuleEngine engine = new MotionRuleEngine(motion);
        engine.loadTriggerRules();
        engine.loadHoldingRules();

        // Hand at y 500: 500 - 200 = 300, not below 0, so no trigger.
        engine.judgeTriggerRules(skeleton(250, 500));   // hand below the head
        assertEquals(0, events.of(EventBusEvents.TriggerRuleOccuredEvent.class).size());
        // Hand at y 100: 100 - 200 = -100 < 0, the first trigger.
        engine.judgeTriggerRules(skeleton(250, 100));
        engine.judgeTriggerRules(skeleton(250, 100));   // within 5 s: ignored
        assertEquals(1, events.of(EventBusEvents.TriggerRuleOccuredEvent.class).size());
        assertEquals("T1", events.of(EventBusEvents.TriggerRuleOccuredEvent.class).get(0).ruleModel.ruleSerialNumber);
        // idleFor moves the main looper's clock on by 5 s, ending the wait, so the next match
        // counts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        engine.judgeTriggerRules(skeleton(250, 100));
        assertEquals(2, events.of(EventBusEvents.TriggerRuleOccuredEvent.class).size());

        engine.judgeHoldingRules(skeleton(250, 100));   // the pose is held: 1 s ticks
        // After 2100 ms the hold has ticked at 1 s and 2 s; the last tick's holdingTime equals the
        // tick count, so it counts whole seconds from 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        List<EventBusEvents.HoldingTimeChangedEvent> ticks = events.of(EventBusEvents.HoldingTimeChangedEvent.class);
        assertTrue(ticks.size() >= 2);
        assertEquals(ticks.size(), ticks.get(ticks.size() - 1).holdingTime);
    }

    @Test
    public void floaterEngineReportsEachEntryIntoAFloater() {
        MotionModel motion = new MotionModel();
        MotionModel.FloaterModel floater = new MotionModel.FloaterModel();
        floater.positionRange = new RangeModel<>();
        floater.positionRange.rangeType = 1;
        floater.positionRange.originX = 270;
        floater.positionRange.originY = 100;
        floater.positionRange.radius = 40;
        motion.floaterList = Arrays.asList(floater);
        MotionFloaterEngine engine = new MotionFloaterEngine(motion);
        engine.startMonitoringFloaters();

        engine.checkFloaters(skeleton(400, 100));   // outside the radius
        // (400, 100) is 130 px from the centre, outside the 40 radius; (280, 110) is about 14.1 px
        // away, inside, and (275, 105) about 7.1 px, still inside, so only one touch.
        engine.checkFloaters(skeleton(280, 110));   // enters
        engine.checkFloaters(skeleton(275, 105));   // stays inside: no new touch
        assertEquals(1, events.of(EventBusEvents.FloaterTouchedEvent.class).size());
        assertTrue(events.of(EventBusEvents.FloaterTouchedEvent.class).get(0).model == floater);
        engine.checkFloaters(skeleton(400, 100));
        // Leaving to 130 px and coming back to distance 0 gives the second touch.
        engine.checkFloaters(skeleton(270, 100));   // leaves and comes back
        assertEquals(2, events.of(EventBusEvents.FloaterTouchedEvent.class).size());
    }

    @Test
    public void physicalTestMissesEveryGrooveWithoutABodyAndStopsAtThree() {
        MotionModel motion = new MotionModel();
        motion.grooveRuleList = Arrays.asList(handAboveHead(1, "G1"));
        motion.grooveList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            MotionModel.GrooveModel groove = new MotionModel.GrooveModel();
            groove.grooveId = i + 1;
            // Grooves run 2-4 s, 5-7 s, 8-10 s and 11-13 s, each 2 s long, and all check rule G1.
            groove.startTime = 2 + i * 3;
            groove.endTime = 4 + i * 3;
            groove.tip = "举手" + (i + 1);
            groove.ruleSerialNumberList = Arrays.asList("G1");
            motion.grooveList.add(groove);
        }
        YSTCRuleEngine engine = new YSTCRuleEngine(motion);
        // A blank 64x48 frame of 4608 bytes; the pose SDK finds no body in it, so no groove can
        // pass.
        ProxyFrame frame = new ProxyFrame(new byte[64 * 48 * 3 / 2], new Size(64, 48));

        // Times are in ms; at 1500 ms the first tip event carries the first groove's tip.
        engine.onTimelineProcess(1500, 20000);          // 0.5 s before the first groove
        assertEquals("举手1", events.of(EventBusEvents.TCTipsEvent.class).get(0).tips);
        for (int i = 0; i < 4; i++) {
            // Groove i starts at (2 + 3i) s; +500 ms is a quarter of the way in, +1800 ms is 90%.
            long start = (2 + i * 3) * 1000L;
            engine.onTimelineProcess(start + 500, 20000); // first half: no verdict without a pose
            engine.processFrame(frame);
            engine.onTimelineProcess(start + 1800, 20000); // past 3/4: miss
            engine.processFrame(frame);
            engine.processFrame(frame);                 // judged once per groove
        }
        List<EventBusEvents.TCMotionEvent> verdicts = events.of(EventBusEvents.TCMotionEvent.class);
        int misses = 0;
        int finished = 0;
        // Each verdict is either a plain miss or the one flagged missExceedsMaximum; four misses
        // and one such flag are expected.
        for (EventBusEvents.TCMotionEvent e : verdicts) {
            if (e.missExceedsMaximum) {
                finished++;
            } else {
                assertEquals(EventBusEvents.TCMotionEvent.STATUS_MISS, e.status);
                misses++;
            }
        }
        assertEquals(4, misses);
        assertEquals(1, finished);
    }
}
