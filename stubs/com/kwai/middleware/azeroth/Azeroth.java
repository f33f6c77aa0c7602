/*
 * Stand-in for the Azeroth middleware SDK: it keeps the parameters the app initialises it with and
 * hands out their common part (device id, user, channel, ...).
 */
package com.kwai.middleware.azeroth;

import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.azeroth.configs.InitParams;

public final class Azeroth {
    private static final Azeroth INSTANCE = new Azeroth();

    private volatile InitParams initParams;

    private Azeroth() {
    }

    public static Azeroth get() {
        return INSTANCE;
    }

    public void init(InitParams initParams) {
        this.initParams = initParams;
    }

    public InitCommonParams getCommonParams() {
        return initParams.getCommonParams();
    }
}
