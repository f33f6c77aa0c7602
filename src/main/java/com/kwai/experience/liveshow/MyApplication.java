/*
 * Sets up the process at startup. attachBaseContext installs MultiDex on older devices and
 * initializes GlobalData. onCreate then registers the app name and package, and hands
 * GlobalData.app() to the launch manager.
 */
package com.kwai.experience.liveshow;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.base.AppConfig;
import com.kwai.experience.liveshow.launch.AppLaunchInitManager;

public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lollipop and later load multiple dex files natively, so MultiDex is installed only below
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }
        // Runs before onCreate, so GlobalData.app() is ready when onCreate uses it.
        GlobalData.initialize(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(LiveShowConst.APP_NAME, LiveShowConst.APP_PACKAGE_NAME);
        AppLaunchInitManager.getInstance().applicationOnCreate(GlobalData.app());
    }
}
