/*
 * Keeps the client config current by calling ClientConfigManager's async update check once, when
 * the single instance is made, and again on every link state change event. Each call happens only
 * when KwaiLinkClientManager reports that the link can send.
 */
package com.kwai.experience.combus;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.config.ClientConfigManager;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;
import com.kwai.experience.combus.kwailink.event.KwaiLinkStateChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Init that waits until the app is first shown (the home screen asks for it on each resume): the
 * client config is brought up to date from the server as soon as the link can send, and checked
 * again each time the link becomes able to send (no request is queued while it cannot, so a
 * queued one and the one made on connecting never both go out). Each change is handled on the
 * thread that posts it, with the state it was posted in, so a late handler of an earlier change
 * does not ask a second time once the link can send.
 */
public class AppVisibleInitManager {

    /**
     * Volatile, so the unlocked first null check in getInstance sees a fully built instance.
     */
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

    /**
     * Registering before the first check means a state change during construction still leads to a
     * check. The direct check covers a link that could already send before this instance existed.
     */
    private AppVisibleInitManager() {
        EventBusProxy.register(this);
        checkUpdateWhenLinkCanSend();
    }

    /**
     * The event's own fields are not read. The send state is asked again when the handler runs, so
     * an event whose state has since changed triggers nothing unless the link can send now.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(KwaiLinkStateChangeEvent event) {
        checkUpdateWhenLinkCanSend();
    }

    private void checkUpdateWhenLinkCanSend() {
        if (KwaiLinkClientManager.getInstance().isSendAvailableState()) {
            ClientConfigManager.getInstance().checkUpdateAsync();
        }
    }
}
