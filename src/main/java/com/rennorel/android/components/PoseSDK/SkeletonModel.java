/*
 * Checks whether a frame's skeleton joints satisfy pose rules, and derives simple body
 * measurements from the same joints. Both constructors fix a width and height frame (maxWidth,
 * maxHeight) from two edge lengths and the screen orientation. conformsToPoseRule picks a checker
 * by rule type. Each checker validates indexes and joints, computes an angle, a coordinate
 * difference or a point-in-rectangle result, and compares it with the rule's threshold. It then
 * posts a RuleCheckEvent on the event bus and returns the same result. Thresholds and ranges are
 * given in a 540 by 960 reference frame and are rescaled to maxWidth and maxHeight by
 * floatInSkeletonCoordinates.
 */
package com.rennorel.android.components.PoseSDK;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;
import com.rennorel.android.skeleton.OriginalSkeletonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one frame's joint list. The public fields are read and written directly, so each rule
 * check sees whatever list and extents are set at call time.
 */
public class SkeletonModel {
    private static final String TAG = SkeletonModel.class.getSimpleName();
    /**
     * Rule indexes point into this list, and a joint whose type is -1 counts as having no valid
     * position. The constructors store the caller's list reference, so changes made through either
     * reference are seen by both.
     */
    public List<OriginalSkeletonJointModel> joints;
    /**
     * Extent along x in skeleton coordinates: the shorter edge in portrait and the longer edge in
     * landscape. It scales x thresholds and is the full-frame range width.
     */
    public float maxWidth;
    /**
     * Extent along y: the longer edge in portrait, the shorter edge in landscape.
     */
    public float maxHeight;

    /**
     * The two scale arguments act only as edge lengths, and their order does not matter.
     * Orientation is read from CourseService once, here. For example, 1920 and 1080 give width
     * 1080 and height 1920 in portrait, or 1920 by 1080 in landscape.
     */
    public SkeletonModel(List<OriginalSkeletonJointModel> firstModels, float currentXScale, float currentYScale) {
        joints = firstModels;

        boolean isPortrait = CourseService.getInstance().isCurrentMotionPortrait();

        //将长,短边 值取出,横屏取长边,竖屏取短边
        float longEdge = Math.max(currentXScale, currentYScale);
        float shortEdge = Math.min(currentXScale, currentYScale);
        maxWidth = isPortrait ? shortEdge : longEdge;
        maxHeight = isPortrait ? longEdge : shortEdge;
    }

    /**
     * Same edge sorting as the other constructor, but the orientation is passed in and the edges
     * come from the source model's maxWidth and maxHeight.
     */
    public SkeletonModel(OriginalSkeletonModel originalSkeletonModel, boolean isPortrait) {
        joints = originalSkeletonModel.joints;

        float longEdge = Math.max(originalSkeletonModel.maxWidth, originalSkeletonModel.maxHeight);
        float shortEdge = Math.min(originalSkeletonModel.maxWidth, originalSkeletonModel.maxHeight);
        maxWidth = isPortrait ? shortEdge : longEdge;
        maxHeight = isPortrait ? longEdge : shortEdge;
    }

    /**
     * 判断当前帧对应的骨骼数据框架是否符合规则约束
     * @param poseRuleModel
     * @return
     */
    public boolean conformsToPoseRule(MotionModel.PoseRuleModel poseRuleModel) {
        // Types 1/2 share the difference checker and types 4/5 share the axis-angle checker,
        // differing only by the axis flag. An unknown ruleType returns false and posts no event.
        switch (poseRuleModel.ruleType) {
            case 0:
                LogHelper.i(TAG, "000000000---两线的角度angleOfTwoLineConformsToRule---0000000000");
                return angleOfTwoLineConformsToRule(poseRuleModel);
            case 1:
                LogHelper.i(TAG, "111111111---两点x的差值differenceValueConformsToRule---111111111");
                return differenceValueConformsToRule(poseRuleModel, true);
            case 2:
                LogHelper.i(TAG, "222222222---两点y的差值differenceValueConformsToRule---222222222");
                return differenceValueConformsToRule(poseRuleModel, false);
            case 3:
                LogHelper.i(TAG, "333333333---点在范围内jointInRangeConformsToRule---333333333");
                return jointInRangeConformsToRule(poseRuleModel);
            case 4:
                LogHelper.i(TAG, "444444444---线1跟x轴夹角angleToAxisConformsToRule---444444444");
                return angleToAxisConformsToRule(poseRuleModel, true);
            case 5:
                LogHelper.i(TAG, "555555555---线1跟y轴夹角angleToAxisConformsToRule---555555555");
                return angleToAxisConformsToRule(poseRuleModel, false);
        }
        return false;
    }

    /**
     * 直线1与直线2之间的夹角,返回结果:度
     * @param ruleModel
     * @return
     */
    public boolean angleOfTwoLineConformsToRule(MotionModel.PoseRuleModel ruleModel) {
        // Only the upper bound of each of the four indexes is checked. A failure here returns
        // before any event is posted, so listeners hear nothing about this rule.
        if (ruleModel.index1 > joints.size() - 1 || ruleModel.index2 > joints.size() - 1
                || ruleModel.index3 > joints.size() - 1 || ruleModel.index4 > joints.size() - 1) {
            LogHelper.i(TAG, " index1 = " + ruleModel.index1
                    + " index2 = " + ruleModel.index2
                    + " index3 = " + ruleModel.index3
                    + " index4 = " + ruleModel.index4);
            return false;
        }

        OriginalSkeletonJointModel model1 = joints.get(ruleModel.index1);
        OriginalSkeletonJointModel model2 = joints.get(ruleModel.index2);
        OriginalSkeletonJointModel model3 = joints.get(ruleModel.index3);
        OriginalSkeletonJointModel model4 = joints.get(ruleModel.index4);

        // A single invalid joint among the four rejects the rule, again without an event.
        if (model1.type == -1 || model2.type == -1 || model3.type == -1 || model4.type == -1) {
            LogHelper.i(TAG, "index1 skeleton joint position invalid.");
            return false;
        }


        PointF point1 = new PointF(model1.x, model1.y);
        PointF point2 = new PointF(model2.x, model2.y);
        PointF point3 = new PointF(model3.x, model3.y);
        PointF point4 = new PointF(model4.x, model4.y);

        // Line one runs from index1 to index2 and line two from index3 to index4. The result is in
        // degrees from the slope formula below.
        double degree = clockwiseAngleBetweenLine1Line2(point1, point2, point3, point4);

        LogHelper.i(TAG, point1.toString() + " type == " + model1.type + " index == " + ruleModel.index1
                + point2.toString() + " type == " + model2.type + " index == " + ruleModel.index2
                + point3.toString() + " type == " + model3.type + " index == " + ruleModel.index3
                + point4.toString() + " type == " + model4.type + " index == " + ruleModel.index4);

        LogHelper.i(TAG, "degree == " + degree + " operator == " + ruleModel.operator
                + " threshold  == " + ruleModel.threshold);


        boolean conform = true;
        // An operator other than 0 or 1 falls through to exact equality on a double, so it matches
        // only when the computed value equals the threshold exactly.
        if (ruleModel.operator == 0) { //大于
            if (degree > ruleModel.threshold) {
                conform = true;
            } else {
                conform = false;
            }
        } else if (ruleModel.operator == 1) { //小于
            if (degree < ruleModel.threshold) {
                conform = true;
            } else {
                conform = false;
            }
        } else { //等于
            if (degree == ruleModel.threshold) {
                conform = true;
            } else {
                conform = false;
            }
        }

        // Reached only after all early returns pass. The event carries the measured degree and the
        // rule so listeners can show the value, and its conform flag equals the return value.
        EventBusEvents.RuleCheckEvent lastEvent = new EventBusEvents.RuleCheckEvent();
        lastEvent.conform = conform;
        lastEvent.currentValue = degree;
        lastEvent.poseRuleModel = ruleModel;

        EventBusManager.post(lastEvent);
        return conform;
    }

    // 线1与x轴或y轴的夹角角度,线1为两点之间的线段,x轴为向量(1,0),y轴为向量(0,1)
    public boolean angleToAxisConformsToRule(MotionModel.PoseRuleModel ruleModel, boolean isXAxis) {
        if (ruleModel.index1 > joints.size() - 1 || ruleModel.index2 > joints.size() - 1) {
            LogHelper.i(TAG, "index1: " + ruleModel.index1 + ", index2: " + ruleModel.index2 + " out of bounds");
            return false;
        }
        OriginalSkeletonJointModel model1 = joints.get(ruleModel.index1);
        OriginalSkeletonJointModel model2 = joints.get(ruleModel.index2);

        if (model1.type == -1) {
            LogHelper.i(TAG, "index1 skeleton joint position invalid");
            return false;
        }

        if (model2.type == -1) {
            LogHelper.i(TAG, "index1 skeleton joint position invalid");
            return false;
        }

        PointF p1 = new PointF(model1.x, model1.y);
        PointF p2 = new PointF(model2.x, model2.y);
        // Only the direction of the p3 to p4 axis line matters to the slope math, so the origin is
        // an arbitrary start point.
        PointF p3 = new PointF(0f, 0f);
        PointF p4;
        if (isXAxis) {
            p4 = new PointF(1f, 0f);
        } else {
            p4 = new PointF(0f, 1f);
        }

        double degree = clockwiseAngleBetweenLine1Line2(p1, p2, p3, p4);

        LogHelper.i(TAG, p1.toString() + " type == " + model1.type + " index == " + ruleModel.index1
                + p2.toString() + " type == " + model2.type + " index == " + ruleModel.index2
                + p3.toString() + " type == " + p4.toString() + " type == ");

        LogHelper.i(TAG, "degree == " + degree + " operator == " + ruleModel.operator
                + " threshold  == " + ruleModel.threshold);


        boolean conform = true;
        if (ruleModel.operator == 0) { //大于
            if (degree > ruleModel.threshold) {
                conform = true;
            } else {
                conform = false;
            }
        } else if (ruleModel.operator == 1) { //小于
            if (degree < ruleModel.threshold) {
                conform = true;
            } else {
                conform = false;
            }
        } else { //等于
            if (degree == ruleModel.threshold) {
                conform = true;
            } else {
                conform = false;
            }
        }

        EventBusEvents.RuleCheckEvent lastEvent = new EventBusEvents.RuleCheckEvent();
        lastEvent.conform = conform;
        lastEvent.currentValue = degree;
        lastEvent.poseRuleModel = ruleModel;

        EventBusManager.post(lastEvent);
        return conform;
    }

    /**
     * 从直线p1p2到直线p3p4所成的角度,方向为顺时针,范围为(0,180)
     * @param p1
     * @param p2
     * @param p3
     * @param p4
     * @return
     */
    public double clockwiseAngleBetweenLine1Line2(PointF p1, PointF p2, PointF p3, PointF p4) {

        float k1 = 0;
        float k2 = 0;

        float x12 = p2.x - p1.x;

        float x34 = p4.x - p3.x;

        if (x12 == 0) { //等于0的时候其对应的k为无穷大
            k1 = 0;
        } else {
            k1 = (p2.y - p1.y) / (p2.x - p1.x);
        }

        if (x34 == 0) { //等于0的时候其对应的k为无穷大
            k2 = 0;
        } else {
            k2 = (p4.y - p3.y) / (p4.x - p3.x);
        }

        // tan of the angle between lines is (k2-k1)/(1+k1*k2). When the lines are perpendicular
        // the float denominator is 0, the quotient is infinite and atan gives plus or minus 90
        // degrees. Two vertical lines give atan(0) = 0.
        double angle = Math.atan((k2 - k1) / (1 + k1 * k2));
        angle = radiansToDegrees(angle);
        // Exactly one vertical line means its marker slope 0 stood in for a perpendicular slope,
        // so 90 is added. Otherwise a negative atan result is moved into the positive half-turn by
        // adding 180, e.g. -45 becomes 135.
        if ((x12 == 0 && x34 != 0) || (x12 != 0 && x34 == 0)) {
            angle += 90;
        } else {
            if (angle < 0) {
                angle += 180;
            }
        }
        return angle;
    }


    /**
     * The difference is signed, index1 minus index2, so swapping the indexes flips the sign a
     * "greater than" rule sees.
     */
    public boolean differenceValueConformsToRule(MotionModel.PoseRuleModel ruleModel, boolean isXAxis) {
        if (ruleModel.index1 > joints.size() - 1 || ruleModel.index2 > joints.size() - 1) {
            LogHelper.i(TAG, "index1: " + ruleModel.index1 + ", index2: " + ruleModel.index2 + " out of bounds");
            return false;
        }
        OriginalSkeletonJointModel p1 = joints.get(ruleModel.index1);
        OriginalSkeletonJointModel p2 = joints.get(ruleModel.index2);

        if (p1.type == -1) {
            LogHelper.i(TAG, "index1 skeleton joint position invalid.");
            return false;
        }
        if (p2.type == -1) {
            LogHelper.i(TAG, "index2 skeleton joint position invalid.");
            return false;
        }

        float diff;
        if (isXAxis) {
            diff = p1.x - p2.x;
        } else {
            diff = p1.y - p2.y;
        }

        // Rescales the threshold from the reference frame before comparing. Example: portrait with
        // maxWidth 1080 turns an x threshold of 54 into 54/540*1080 = 108.
        double threshold = floatInSkeletonCoordinates(ruleModel.threshold, isXAxis);

        LogHelper.i(TAG, p1.toString() + " type == " + p1.type + " index == " + ruleModel.index1
                + p2.toString() + " type == " + p2.type + " index == " + ruleModel.index2);

        LogHelper.i(TAG, "diff == " + diff + " operator == " + ruleModel.operator
                + " threshold  == " + threshold);

        boolean conform = true;
        if (ruleModel.operator == 0) { //大于
            if (diff > threshold) {
                conform = true;
            } else {
                conform = false;
            }
        } else if (ruleModel.operator == 1) { //小于
            if (diff < threshold) {
                conform = true;
            } else {
                conform = false;
            }
        } else { //等于
            if (diff == threshold) {
                conform = true;
            } else {
                conform = false;
            }
        }

        EventBusEvents.RuleCheckEvent lastEvent = new EventBusEvents.RuleCheckEvent();
        lastEvent.conform = conform;
        // The comparison used the raw difference, but the reported value is divided by the camera
        // scale from CommonFactory. The displayed value and the threshold test are therefore in
        // different units.
        lastEvent.currentValue = diff / CommonFactory.getCameraScale();
        lastEvent.poseRuleModel = ruleModel;

        EventBusManager.post(lastEvent);
        return conform;
    }

    /**
     * Checks the index bound and that the rule carries a range before delegating. Either failure
     * returns false with no event.
     */
    public boolean jointInRangeConformsToRule(MotionModel.PoseRuleModel poseRuleModel) {

        if (poseRuleModel.index1 > joints.size() - 1) {
            LogHelper.i(TAG, "index1: " + poseRuleModel.index1 + " out of bounds");
            return false;
        }

        RangeModel rangeModel = poseRuleModel.ruleRange;
        if (rangeModel == null) {
            LogHelper.i(TAG, "range is null");
            return false;
        }

        boolean ret = jointOfIndexInRange(poseRuleModel.index1, rangeModel, poseRuleModel);

        return ret;
    }

    /**
     * 判断 当前index点是否在规则提供的 rangeModel 范围内
     * @param index
     * @param rangeModel
     * @param ruleModel
     * @return
     */
    public boolean jointOfIndexInRange(int index, RangeModel rangeModel, MotionModel.PoseRuleModel ruleModel) {
        // This method does no index check itself, so callers must pass an index inside joints, as
        // jointInRangeConformsToRule does.
        OriginalSkeletonJointModel model = joints.get(index);
        if (model.type == -1) {
            LogHelper.i(TAG, "skeleton joint position invalid.");
            return false;
        }

        double originX = 0;
        double originY = 0;
        double width = 0;
        double height = 0;
        // rangeType 0 uses the rule's own rectangle, with each coordinate rescaled on its axis.
        // Example: landscape with maxWidth 1920 maps originX 96 to 192. Any other rangeType keeps
        // the origin at (0,0).
        if (rangeModel.rangeType == 0) {
            originX = floatInSkeletonCoordinates(rangeModel.originX, true);
            originY = floatInSkeletonCoordinates(rangeModel.originY, false);
            width = floatInSkeletonCoordinates(rangeModel.width, true);
            height = floatInSkeletonCoordinates(rangeModel.height, false);
        } else {
            //默认使用全屏大小
            width = maxWidth;
            height = maxHeight;
        }
        LogHelper.i(TAG, "maxWidth == " + maxWidth + " maxHeight == " + maxHeight);
        LogHelper.i(TAG, "originX == " + originX + " originY == " + originY + " width  == " + width
                + " height  == " + height + " model.x  == " + model.x + " model.y  == " + model.y);
        boolean conform = true;
        // Edges are inclusive, so a joint lying exactly on the rectangle border conforms.
        if (!(model.x >= originX && model.x <= originX + width && model.y >= originY && model.y <= originY + height))
            conform = false;


        EventBusEvents.RuleCheckEvent lastEvent = new EventBusEvents.RuleCheckEvent();
        lastEvent.conform = conform;
        // Unlike the other checkers, this event carries the joint itself rather than a numeric
        // currentValue.
        lastEvent.currentPoint = model;
        lastEvent.poseRuleModel = ruleModel;

        EventBusManager.post(lastEvent);
        return conform;
    }

    //assume the origin source image dimensions are X by Y, however the skeletal image scaled by aspect fit to Z by W - this returns f converted to Z(using ref to Z coordinates).
    public double floatInSkeletonCoordinates(double f, boolean isXAxis) {
        double length;
        boolean isPortrait = CourseService.getInstance().isCurrentMotionPortrait();
        if (isXAxis) {
            length = isPortrait ? 540.0f : 960.0f;
        } else {
            length = isPortrait ? 960.0f : 540.0f;
        }
        return (f / length) * (isXAxis ? maxWidth : maxHeight);
    }

    /* Compute the angle between two lines:
    Algorithm:
    a_dx = a_second_x - a_first_x;

    a_dy = a_second_y - a_first_y;

    b_dx = b_second_x - b_first_x;

    b_dy = b_second_y - b_first_y;

            angle = arccos( (a_dx * b_dx + a_dy * b_dy)/(sqrt(a_dx * a_dx + a_dy * a_dy)*sqrt(b_dx * b_dx + b_dy * b_dy)) )

    Remark: 求出的 angle 角度是以弧度为单位的(范围0-pi)，用 angle*(180/pi) 转换成角度
     */
    public double angleBetweenLines(Point l1p1, Point l1p2, Point l2p1, Point l2p2) {

        // Vectors:
        Point a = new Point(l1p2.x - l1p1.x, l1p2.y - l1p1.y);
        Point b = new Point(l2p2.x - l2p1.x, l2p2.y - l2p1.y);

        double result = Math.acos((a.x * b.x + a.y * b.y) / (Math.sqrt(a.x * a.x + a.y * a.y) * Math.sqrt(b.x * b.x + b.y * b.y)));
        result = radiansToDegrees(result);
        return result;
    }

    /**
     * Euclidean distance. The differences are ints, and the sum of squares is computed in int
     * before the square root.
     */
    public double distanceBetweenPoints(Point firstPoint, Point secondPoint) {
        int a = secondPoint.x - firstPoint.x;
        int b = secondPoint.y - firstPoint.y;
        return Math.sqrt(a * a + b * b);
    }

    /**
     * Bounding box of every non-null, legal joint. left and top use -1 as an "unset" marker and
     * take the first legal joint's coordinates. right and bottom start at 0 and only grow, so they
     * are never below 0. With no legal joints the result is (-1, -1, 0, 0).
     */
    public RectF getUserRect() {
        float left = -1, top = -1, right = 0, bottom = 0;
        for (OriginalSkeletonJointModel jointModel : joints) {
            if (jointModel == null || jointModel.isIllegal()) {
                continue;
            }

            if (left == -1) {
                left = jointModel.x;
            }

            if (top == -1) {
                top = jointModel.y;
            }

            if (jointModel.x < left) {
                left = jointModel.x;
            }

            if (jointModel.y < top) {
                top = jointModel.y;
            }

            if (jointModel.x > right) {
                right = jointModel.x;
            }

            if (jointModel.y > bottom) {
                bottom = jointModel.y;
            }
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Exactly 14 joints are required. The head, crotch, foot and ratio helpers all return null or
     * 0 when this fails.
     */
    public boolean isIllegal() {
        if (joints == null || joints.size() != 14) {
            return true;
        }

        return false;
    }

    /**
     * Averages the legal joints of types 6 and 9 into a new joint tagged type 100. If only one is
     * legal, its position is used alone. Example: (100,400) and (140,420) give (120,410). Returns
     * null when neither is legal.
     */
    public OriginalSkeletonJointModel getCrotchModel() {
        if (this.isIllegal()) {
            return null;
        }

        List<OriginalSkeletonJointModel> crotches = new ArrayList<>();
        for (OriginalSkeletonJointModel model : joints) {
            if (model.isIllegal()) {
                continue;
            }

            if (model.type == 6 || model.type == 9) {
                crotches.add(model);
            }
        }

        if (crotches.size() == 0) {
            return null;
        }

        // 取这些点的平均位置
        float x = 0, y = 0;
        for (OriginalSkeletonJointModel model : crotches) {
            x += model.x;
            y += model.y;
        }

        OriginalSkeletonJointModel crotchModel = new OriginalSkeletonJointModel();
        crotchModel.type = 100; //定义固定值
        crotchModel.x = x / crotches.size();
        crotchModel.y = y / crotches.size();

        return crotchModel;
    }

    /**
     * Same averaging as the crotch helper, over legal joints of types 8 and 11, producing a new
     * joint tagged type 101.
     */
    public OriginalSkeletonJointModel getFootModel() {
        if (this.isIllegal()) {
            return null;
        }

        List<OriginalSkeletonJointModel> foots = new ArrayList<>();
        for (OriginalSkeletonJointModel model : joints) {
            if (model.isIllegal()) {
                continue;
            }

            if (model.type == 8 || model.type == 11) {
                foots.add(model);
            }
        }

        if (foots.size() == 0) {
            return null;
        }

        // 取这些点的平均位置
        float x = 0, y = 0;
        for (OriginalSkeletonJointModel model : foots) {
            x += model.x;
            y += model.y;
        }

        OriginalSkeletonJointModel footModel = new OriginalSkeletonJointModel();
        footModel.type = 101; //定义固定值
        footModel.x = x / foots.size();
        footModel.y = y / foots.size();

        return footModel;
    }

    /**
     * Returns the first legal joint of type 12 from the list itself, not a copy, so edits to the
     * result change this skeleton.
     */
    public OriginalSkeletonJointModel getHeadModel() {
        if (this.isIllegal()) {
            return null;
        }

        for (OriginalSkeletonJointModel model : joints) {
            if (model.isIllegal()) {
                continue;
            }

            if (model.type == 12) {
                return model;
            }
        }

        return null;
    }

    /**
     * Vertical distance from head to crotch divided by crotch to foot. Example: head y 100, crotch
     * y 400 and foot y 700 give 300/300 = 1. It returns 0 when the skeleton has the wrong size or
     * any part is missing.
     */
    public float getRatioOfHeadAndCrotch2CrotchAndFoot() {
        if (this.isIllegal()) {
            return 0;
        }

        float rate = 0;
        OriginalSkeletonJointModel headModel = getHeadModel();
        OriginalSkeletonJointModel crotchModel = getCrotchModel();
        OriginalSkeletonJointModel footModel = getFootModel();


        if (headModel == null || crotchModel == null || footModel == null
                || headModel.isIllegal()|| crotchModel.isIllegal() || footModel.isIllegal()){
            return 0;
        }

        // Float division, so a foot at the same y as the crotch gives an infinite result, or NaN
        // if the head is also level, rather than an exception.
        rate = (crotchModel.y - headModel.y)/(footModel.y - crotchModel.y);

        LogHelper.i(TAG, "getRatioOfHeadAndCrotch2CrotchAndFoot " + rate);

        return rate;
    }

    public double degreesToRadian(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Used by both angle methods to turn Math.atan and Math.acos radians into the degrees that
     * rule thresholds use.
     */
    public double radiansToDegrees(double radian) {
        return radian * 180.0 / Math.PI;
    }

}
