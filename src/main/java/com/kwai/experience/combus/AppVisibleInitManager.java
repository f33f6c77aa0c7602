package com.kwai.experience.combus;

import com.kwai.experience.combus.config.ClientConfigManager;

/**
 * Init that waits until the app is first shown (the home screen asks for it on each resume): the
 * first request brings the client config up to date from the server.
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
        ClientConfigManager.getInstance().checkUpdateAsync();
    }
}
