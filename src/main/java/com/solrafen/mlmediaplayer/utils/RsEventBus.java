package com.solrafen.mlmediaplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Event bus of the add-on. A subscriber receives an event in each public
 * {@code onEventMainThread(EventType)} method whose parameter accepts the event, always on the
 * main thread. The last sticky event of each class is kept and handed to subscribers that
 * register with {@link #registerSticky(Object)}.
 */
public final class RsEventBus {
    private static final String TAG = "RsEventBus";
    private static final String METHOD_NAME = "onEventMainThread";

    private static final List<Object> sSubscribers = new ArrayList<>();
    private static final Map<Class<?>, RockScoutEvent> sStickyEvents = new LinkedHashMap<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private RsEventBus() {
    }

    public static synchronized void register(Object subscriber) {
        if (!sSubscribers.contains(subscriber)) {
            sSubscribers.add(subscriber);
        }
    }

    /**
     * Registers the subscriber and hands it the kept sticky events.
     */
    public static void registerSticky(Object subscriber) {
        List<RockScoutEvent> sticky;
        synchronized (RsEventBus.class) {
            register(subscriber);
            sticky = new ArrayList<>(sStickyEvents.values());
        }
        for (RockScoutEvent event : sticky) {
            deliver(subscriber, event);
        }
    }

    public static synchronized void unregister(Object subscriber) {
        sSubscribers.remove(subscriber);
    }

    public static void post(RockScoutEvent event) {
        List<Object> subscribers;
        synchronized (RsEventBus.class) {
            subscribers = new ArrayList<>(sSubscribers);
        }
        for (Object subscriber : subscribers) {
            deliver(subscriber, event);
        }
    }

    /**
     * Posts the event and keeps it as the last one of its class.
     */
    public static void postSticky(RockScoutEvent event) {
        synchronized (RsEventBus.class) {
            sStickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    public static synchronized <T extends RockScoutEvent> T getStickyEvent(Class<T> eventClass) {
        return eventClass.cast(sStickyEvents.get(eventClass));
    }

    private static void deliver(final Object subscriber, final RockScoutEvent event) {
        for (final Method method : subscriber.getClass().getMethods()) {
            if (!METHOD_NAME.equals(method.getName()) || method.getParameterTypes().length != 1
                    || !method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invoke(subscriber, method, event);
            } else {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        invoke(subscriber, method, event);
                    }
                });
            }
        }
    }

    private static void invoke(Object subscriber, Method method, RockScoutEvent event) {
        // A subscriber unregistered since the event was posted gets nothing more.
        synchronized (RsEventBus.class) {
            if (!sSubscribers.contains(subscriber)) {
                return;
            }
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Cannot deliver " + event, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
