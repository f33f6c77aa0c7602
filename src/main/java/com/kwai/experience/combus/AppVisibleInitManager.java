package com.kwai.experience.combus;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.config.ClientConfigManager;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;
import com.kwai.experience.combus.kwailink.event.KwaiLinkStateChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Init that waits until the app is first shown (the home screen asks for it on each resume): the
 * first request brings the client config up to date from the server. A request made before the
 * link can send is dropped, so the check is made again each time the link becomes able to send.
 */
public class AppVisibleInitManager {

    private static volatile AppVisibleInitManager sInstance;

    public static AppVisibleInitManager getInstance() {
        if (sInstance == null) {
            synchronized (AppVisibleInitManager.class) {
                if (sInstance == null) {
                    sInstance = new AppVisibleInitManager();
                }
            }
        }
        return sInstance;
    }

    private AppVisibleInitManager() {
        EventBusProxy.register(this);
        ClientConfigManager.getInstance().checkUpdateAsync();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(KwaiLinkStateChangeEvent event) {
        if (KwaiLinkClientManager.getInstance().isSendAvailableState()) {
            ClientConfigManager.getInstance().checkUpdateAsync();
        }
    }
}
