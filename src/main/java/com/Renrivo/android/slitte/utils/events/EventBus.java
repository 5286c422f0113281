package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's Otto bus: posts from any thread are delivered on the main thread. Screens register in
 * their set-up and again in onResume, so a second register (or an unregister of an object that is
 * not registered) leaves the bus as it is.
 */
public class EventBus extends Bus {

    private static final EventBus INSTANCE = new EventBus();
    private static final EventBus NOTIFICATION_INSTANCE = new EventBus();

    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
        super(ThreadEnforcer.ANY);
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getNotificationInstance() {
        return NOTIFICATION_INSTANCE;
    }

    @Override
    public void register(Object object) {
        try {
            super.register(object);
        } catch (IllegalArgumentException alreadyRegistered) {
        }
    }

    @Override
    public void unregister(Object object) {
        try {
            super.unregister(object);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            m_mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.super.post(event);
                }
            });
        }
    }
}
