/*
 * Package-private marker interface with no members.
 */
package com.rennorel.android.biz.course.controller.motion;

interface IBaseFloaterController {
}
