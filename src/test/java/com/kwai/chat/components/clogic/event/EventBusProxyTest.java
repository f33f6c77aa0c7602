/*
 * Checks EventBusProxy over EventBus: posting, null posts, sticky events, async delivery on the
 * executor given to init, double registration, unregistering, and second inits and method-less
 * subscribers being logged rather than thrown. A separate bus checks that subscriber exceptions
 * reach MyEventBusExceptionHandler. Log checks search the "MyLog" tag through ShadowLog.
 */
package com.kwai.chat.components.clogic.event;

import android.app.Application;
import android.util.Log;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.experience.combus.CombusTestEnv;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusProxyTest {

    public static class Sticky {
    }

    public static class Subscriber {
        /**
         * Filled on the posting thread, so its size can be read right after post returns.
         */
        final List<String> received = new ArrayList<>();
        final CountDownLatch asyncDone = new CountDownLatch(1);
        Sticky sticky;

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(String event) {
            received.add(event);
        }

        @Subscribe(threadMode = ThreadMode.ASYNC)
        public void onAsync(Integer event) {
            // Fails unless ASYNC events run on a thread whose name starts with "urgent-task", the
            // prefix expected from the pool passed to init.
            if (!Thread.currentThread().getName().startsWith("urgent-task")) {
                throw new IllegalStateException(Thread.currentThread().getName());
            }
            asyncDone.countDown();
        }

        /**
         * Receives a sticky event already posted when the subscriber registers.
         */
        @Subscribe(sticky = true)
        public void onSticky(Sticky event) {
            sticky = event;
        }
    }

    @Test
    public void deliversPostedAndStickyEventsThroughTheDefaultBus() throws Exception {
        CombusTestEnv.clearStatic(EventBus.class, "defaultInstance"); // an earlier test may have made the default bus
        EventBusProxy.init(cls -> null, AsyncTaskManager.getUrgentThreadPoolExecutor(), true);
        Subscriber subscriber = new Subscriber();
        Sticky sticky = new Sticky();
        // Posted before any subscriber exists, so only the sticky mechanism can deliver it.
        EventBusProxy.postSticky(sticky);

        EventBusProxy.register(subscriber);
        // Registering the same subscriber twice must not throw, though plain EventBus rejects a
        // repeated registration.
        EventBusProxy.register(subscriber);
        assertSame(sticky, subscriber.sticky);

        EventBusProxy.post("hello");
        // A null post is dropped without error, so the count stays at 1.
        EventBusProxy.post(null);
        assertEquals(1, subscriber.received.size());

        EventBusProxy.post(7);
        // The latch counts down only on the urgent pool thread, since onAsync throws on any other
        // thread first.
        assertTrue(subscriber.asyncDone.await(30, TimeUnit.SECONDS));

        assertSame(sticky, EventBusProxy.getStickyEvent(Sticky.class));
        EventBusProxy.removeSticky(sticky);
        // After removal no sticky event of that class is held.
        assertNull(EventBusProxy.getStickyEvent(Sticky.class));

        EventBusProxy.unregister(subscriber);
        EventBusProxy.post("after");
        // Still 1: nothing reaches an unregistered subscriber.
        assertEquals(1, subscriber.received.size());
    }

    @Test
    public void secondInitAndSubscriberWithoutMethodsAreLoggedNotThrown() {
        EventBusProxy.init(cls -> null, AsyncTaskManager.getUrgentThreadPoolExecutor(), true);
        EventBusProxy.init(cls -> null);
        // The second init is refused with a warning instead of replacing the existing bus.
        assertTrue(logged(Log.WARN, "already exists"));

        EventBusProxy.register(new Sticky());
        // Sticky has no @Subscribe methods. Plain EventBus throws for such a class; here the
        // failure is logged with its class name.
        assertTrue(logged(Log.ERROR, Sticky.class.getName()));
    }

    public static class Thrower {
        @Subscribe
        public void onEvent(Long event) {
            throw new IllegalArgumentException("thrown by subscriber");
        }
    }

    @Test
    public void subscriberExceptionsAreLoggedByTheHandlerWhenNotThrown() {
        // a channel build's bus: the exception becomes an event for the handler
        EventBus bus = EventBus.builder().throwSubscriberException(false).build();
        // Registered as an ordinary subscriber, so it receives the exception event the bus posts
        // when a subscriber throws.
        bus.register(new EventBusProxy.MyEventBusExceptionHandler());
        bus.register(new Thrower());
        bus.post(1L);
        // The handler logs the exception message after its "EBEH" prefix.
        assertTrue(logged(Log.ERROR, "EBEH thrown by subscriber"));
    }

    /** Other tests' threads may log too: looks for this line among the rest. */
    private static boolean logged(int type, String text) {
        // Matches on both the log level and a substring of the message.
        return ShadowLog.getLogsForTag("MyLog").stream().anyMatch(log -> log.type == type && log.msg.contains(text));
    }
}
