package com.rennorel.android.biz.course.accompany.controller.floater;

import com.rennorel.android.biz.course.controller.motion.BaseFloaterController;

// 悬浮物控制器
public class YSBSFloaterController extends BaseFloaterController {
}
