/*
 * Stand-in for the GrowingIO Android SDK annotation com.growingio.android.sdk.instrumentation.Instrumented,
 * left by GrowingIO's bytecode instrumentation on the listener methods it hooked. Marker only.
 */
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Instrumented {
}
