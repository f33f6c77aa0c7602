/*
 * Supplies EventBus with a fixed map from subscriber class to its subscriber methods, so
 * registering those classes can read method names, event types and thread modes from here instead
 * of scanning the class. The static block fills the map once through putIndex, and
 * getSubscriberInfo is the only read path.
 */
package com.kwai.experience.core;

import com.kwai.experience.combus.debug.event.ServerEnvironmentChangeEvent;
import com.kwai.experience.combus.event.AppLaunchAccountLoadInitCompletedEvent;
import com.kwai.experience.combus.event.FinishActivityEvent;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;
import com.kwai.experience.combus.ui.BaseActivity;
import com.kwai.experience.combus.ui.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class; a second putIndex for the same class would replace the earlier
     * entry.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument lets EventBus go on to check superclass entries too;
        // onEvent(FinishActivityEvent) is delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(BaseActivity.class,
                true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FinishActivityEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(KwaiLinkClientManager.class,
                true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AppLaunchAccountLoadInitCompletedEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", ServerEnvironmentChangeEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(BaseFragmentActivity.class,
                true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FinishActivityEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Lookup is by exact class, so any class missing from the map yields null.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
