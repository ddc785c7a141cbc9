/*
 * Holds the router path string for the debug tools activity.
 */
package com.rennorel.android.router;

/**
 * 路由相关常量
 */
public class RouterConstants {

    public static final String PATH_DEBUG_TOOLS_ACTIVITY = "/debug/DebugToolsActivity";

}
