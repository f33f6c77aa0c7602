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
import org.greenrobot.eventbus.a.b_2;
import org.greenrobot.eventbus.a.c;
import org.greenrobot.eventbus.a.d;
import org.greenrobot.eventbus.a.e;

public class MyEventBusIndex implements d {
    private static final Map<Class<?>, c> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, c>();

        putIndex(new b_2(BaseActivity.class,
                true, new e[] {
            new e("onEvent", FinishActivityEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new b_2(KwaiLinkClientManager.class,
                true, new e[] {
            new e("onEvent", AppLaunchAccountLoadInitCompletedEvent.class, ThreadMode.ASYNC),
            new e("onEvent", ServerEnvironmentChangeEvent.class),
        }));

        putIndex(new b_2(BaseFragmentActivity.class,
                true, new e[] {
            new e("onEvent", FinishActivityEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(c info) {
        SUBSCRIBER_INDEX.put(info.a(), info);
    }

    @Override
    public c getSubscriberInfo(Class<?> subscriberClass) {
        c info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
