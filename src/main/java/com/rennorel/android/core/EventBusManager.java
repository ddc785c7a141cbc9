/*
 * Wraps the default EventBus. Null subscribers and events are ignored, and registration is checked
 * first so repeated register or unregister calls do nothing; EventBus itself throws when a
 * subscriber is registered twice.
 */
package com.rennorel.android.core;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 封装（默认总线）
 */
public class EventBusManager {

    public static void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static void post(Object event) {
        if (event == null) {
            return;
        }
        EventBus.getDefault().post(event);
    }
}
