/*
 * Process-wide singleton that compares the installed version code with the one last saved in
 * default preferences, to spot an upgrade or a first install. Each public check runs
 * checkVersionInfos, which reads and updates the stored code once per process. It then passes the
 * old and current codes to a handler, which returns early unless the code rose. On a rise, the
 * common handler queues an urgent task that clears the upgrade info held by UpgradeManager. The
 * current code and name are loaded lazily and cached.
 */
package com.kwai.experience.combus.upgrade;

import android.content.Context;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyAssert;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.PreferenceUtils;

/**
 * 程序更新信息的管理类
 */

public class AppVersionInfoManager {

    private static final String TAG = "AppVIMgr";

    private static final String PREF_KEY_VERSION_CODE = "pref_key_version_code";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AppVersionInfoManager sInstance = null;

    private Context mContext;
    /**
     * -1 marks "not yet loaded"; getCurrentVersionCode and checkVersionInfos fill it on first use.
     */
    private int mCurrentVersionCode = -1;
    private String mCurrentVersionName;
    /**
     * Stays 0 until checkVersionInfos runs; 0 is also what a first install reads back from
     * preferences.
     */
    private int mOldVersionCode;

    private volatile boolean mHasChecked = false;

    private AppVersionInfoManager() {
        mContext = GlobalData.app();
    }

    public static AppVersionInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (AppVersionInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new AppVersionInfoManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 检查versionCode改变, 有改变会异步地进行处理; 该方法只在主进程中调用
     * 注意: 该方法只检查versionCode改变了(即升级安装了一次新版本的apk)
     */
    public void checkVersionChangedForMainProcess() {
        MyAssert.forceAssert(GlobalData.isMainProcess(), "WTF! checkVersionChangedForMainProcess only run in main process");
        checkVersionInfos();
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "checkVer, oldVC=" + mOldVersionCode + ", curVC=" + mCurrentVersionCode);
        }
        onVersionChangeForCommon(mOldVersionCode, mCurrentVersionCode);
    }

    /**
     * 有登录用户态的情况下检查versionCode, 有改变会异步地进行处理; 该方法只在主进程中调用
     * 注意: 该方法只检查versionCode改变了(即升级安装了一次新版本的apk)
     *
     * @param curUserId 当前用户的userId
     */
    public void checkVersionChangedWhenHasAccountForMainProcess(long curUserId) {
        MyAssert.forceAssert(GlobalData.isMainProcess(), "WTF! checkVersionChangedWhenHasAccountForMainProcess only run in main process");
        // A userId of 0 or below skips everything, including the first preference read.
        if (curUserId > 0) {
            checkVersionInfos();
            if (MyLog.enableDebugLog()) {
                MyLog.d(TAG, "checkVerHasAcc, oldVC=" + mOldVersionCode + ", curVC=" + mCurrentVersionCode + ", userId=" + curUserId);
            }
            onVersionChangeForHasAccount(mOldVersionCode, mCurrentVersionCode, curUserId);
        }
    }

    public boolean isVersionChanged() {
        // Reads the fields without running the check. Before any check mOldVersionCode is 0, so
        // this returns false while the current code is still -1, but true once
        // getCurrentVersionCode has loaded it.
        return mOldVersionCode < mCurrentVersionCode;
    }

    // 获取老的版本Code
    public int getOldVersionCode() {
        return mOldVersionCode;
    }

    //获取当前的版本Code
    public int getCurrentVersionCode() {
        if (mCurrentVersionCode == -1) {
            mCurrentVersionCode = AndroidUtils.getCurrentVersionCode(mContext);
        }
        return mCurrentVersionCode;
    }

    //获取当前版本Name
    public String getCurrentVersionName() {
        if (mCurrentVersionName == null) {
            mCurrentVersionName = AndroidUtils.getCurrentVersionName(mContext);
        }
        return mCurrentVersionName;
    }

    private void checkVersionInfos() {
        // Runs once per instance. Later calls keep the old code read the first time, so each check
        // method called afterwards sees the same rise, e.g. 0 to 120 on a fresh install, and runs
        // its handler again.
        if (!mHasChecked) {
            if (mCurrentVersionCode == -1) {
                mCurrentVersionCode = AndroidUtils.getCurrentVersionCode(mContext);
            }
            mOldVersionCode = PreferenceUtils.getDefaultInt(GlobalData.app(), PREF_KEY_VERSION_CODE, 0);
            // Only a higher code is saved. After a downgrade the stored, higher code stays, and
            // the handlers return early.
            if (mCurrentVersionCode > mOldVersionCode) {
                // 把新的versionCode写回配置
                PreferenceUtils.setDefaultInt(GlobalData.app(), PREF_KEY_VERSION_CODE, mCurrentVersionCode);
            }
            mHasChecked = true;
        }
    }

    private void onVersionChangeForHasAccount(int oldVersionCode, int curVersionCode, long curUserId) {
        if (oldVersionCode >= curVersionCode) {
            return;
        }
        // 新的安装, 要特殊处理下
        if (0 == oldVersionCode) {
            onNewInstallationForHasAccount(curUserId);
        }

        AsyncTaskManager.exeUrgentTask(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    private void onVersionChangeForCommon(int oldVersionCode, int curVersionCode) {
        if (oldVersionCode >= curVersionCode) {
            return;
        }
        // 新的安装, 要特殊处理下
        if (0 == oldVersionCode) {
            onNewInstallationForCommon();
        }

        // 清除上次残留的升级信息
        AsyncTaskManager.exeUrgentTask(new Runnable()
        {
            @Override
            public void run() {
                UpgradeManager.getInstance().clearUpgradeInfo();
            }
        });
    }

    private void onNewInstallationForCommon() {
    }

    private void onNewInstallationForHasAccount(long curUserId) {
    }
}
