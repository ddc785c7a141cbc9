package com.rennorel.android.biz.course.discipline.controller;

import com.rennorel.android.biz.course.controller.motion.BaseFloaterController;

/**
 * Description: 悬浮物controller类
 */

public class FloaterController extends BaseFloaterController {
}
