/*
 * Wraps the default EventBus instance behind null-checking static calls, so callers never touch
 * the library directly. An init overload must run before anything else calls
 * EventBus.getDefault(): installDefaultEventBus throws EventBusException once a default instance
 * exists, and that exception is only logged here. register and unregister check isRegistered
 * first, and the post calls drop null events. Two reflection helpers replace the default instance
 * or its executor after setup.
 */
package com.kwai.chat.components.clogic.event;

import com.kwai.chat.components.mylogger.MyLog;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * 对EventBus的封装，以后如果重构可以方便使用自己的通信机制
 */
@SuppressWarnings("unused")
public class EventBusProxy {
    public final static int PRIORITY_MAX = 0x7fffffff;

    public final static int PRIORITY_HIGH = 100;

    public final static int PRIORITY_NORMAL = 0;

    public final static int PRIORITY_LOW = -100;

    public final static int PRIORITY_MIN = 0x80000000;

    /**
     * 使用订阅索引、线程池初始化默认EventBus，并注册异常事件处理
     */
    public static void init(SubscriberInfoIndex index, ExecutorService executorService, boolean throwSubscriberException) {
        try {
            EventBus.builder()
                    .addIndex(index)
                    .throwSubscriberException(throwSubscriberException)
                    .executorService(executorService)
                    .installDefaultEventBus();
            register(new MyEventBusExceptionHandler());
        } catch (EventBusException e) {
            MyLog.w(e.getMessage());
        }
    }

    /**
     * 使用订阅索引初始化默认EventBus
     */
    public static void init(SubscriberInfoIndex index) {
        try {
            EventBus.builder()
                    .addIndex(index)
                    .installDefaultEventBus();
        } catch (EventBusException e) {
            MyLog.w(e.getMessage());
        }
    }

    public static void register(Object subscriber) {
        // The isRegistered check stops a second register call, which EventBus would reject with an
        // EventBusException. The catch still logs other failures, such as a subscriber with no
        // @Subscribe methods.
        if (subscriber != null && !EventBus.getDefault().isRegistered(subscriber)) {
            try {
                EventBus.getDefault().register(subscriber);
            } catch (EventBusException e) {
                MyLog.e(e.getMessage());
            }
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber != null && EventBus.getDefault().isRegistered(subscriber))
            EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        if (event != null)
            EventBus.getDefault().post(event);
    }

    /**
     * EventBus keeps the latest sticky event per event class, so later subscribers and
     * getStickyEvent see it.
     */
    public static void postSticky(Object event) {
        if (event != null)
            EventBus.getDefault().postSticky(event);
    }

    public static void removeSticky(Object event) {
        // EventBus removes the sticky event only if the stored one for that class equals the given
        // object.
        if (event != null)
            EventBus.getDefault().removeStickyEvent(event);
    }

    public static <T> T getStickyEvent(Class<T> eventType) {
        // Returns null when no sticky event of that exact class is stored.
        return EventBus.getDefault().getStickyEvent(eventType);
    }

    /**
     * Only useful for subscribed events inside an event handling method
     */
    public static void cancelEvent(Object event) {
        // EventBus throws if the event is not the one being delivered on the calling thread.
        EventBus.getDefault().cancelEventDelivery(event);
    }

    /**
     * 谨慎使用，此方法有反射
     */
    @Deprecated
    public static void setDefaultEventBus(EventBus eventBus) {
        // Sets the library's static defaultInstance, so later getDefault() calls return the given
        // bus; if any reflection step throws, the default stays as it was.
        try {
            Class eventBusClz = Class.forName("org.greenrobot.eventbus.EventBus");
            Field defaultInstanceField = eventBusClz.getDeclaredField("defaultInstance");
            if (defaultInstanceField != null) {
                defaultInstanceField.setAccessible(true);
                defaultInstanceField.set(null, eventBus);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 谨慎使用，此方法有反射
     */
    public static void setExecutorService(ExecutorService executorService) {
        try {
            // Changes the executor that EventBus uses for BACKGROUND and ASYNC delivery, only on
            // the instance that is default at call time.
            Field executorServiceField = EventBus.getDefault().getClass().getDeclaredField("executorService");
            if (executorServiceField != null) {
                executorServiceField.setAccessible(true);
                executorServiceField.set(EventBus.getDefault(), executorService);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs only the throwable's message, so the stack trace of the failing subscriber is not
     * recorded.
     */
    public static class MyEventBusExceptionHandler {
        @Subscribe
        public void onEvent(SubscriberExceptionEvent exceptionEvent) {
            MyLog.e("EBEH " + exceptionEvent.throwable.getMessage());
        }
    }
}
