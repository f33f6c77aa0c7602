/*
 * Runs app start-up once per process from Application.onCreate. applicationOnCreate stores the
 * context, sets up the event bus and registers this object, works out the process type, then
 * branches. The main process sets up statistics and the security SDK, then runs mainProcessInit,
 * which wires routing, foreground tracking, image loading, the long connection and the account
 * manager on the calling thread and moves logging and crash reporting to an urgent background
 * task. Other processes stop at once in the leak-analysis process; otherwise they run the shared
 * setup, and the game player process also starts the X5 web core. When an account-status event
 * reports a loaded or new account and the user is logged in, the main process posts a one-time
 * "account init completed" event.
 */
package com.kwai.experience.liveshow.launch;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.kuaishou.android.security.KSecurity;
import com.kuaishou.android.security.kfree.ISecurityDfpCallback;
import com.kuaishou.android.security.ku.KSException;
import com.kuaishou.android.security.ku.klog.KSecuritySdkILog;
import com.kwai.chat.components.appbiz.ScreenCompat;
import com.kwai.chat.components.appbiz.release.V2ReleaseChannelManager;
import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.clogic.service.BackToForegroundAutoStartService;
import com.kwai.chat.components.kanasstatistics.KanasStatistics;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.router.MyRouter;
import com.kwai.chat.components.router.common.DefaultRootUriHandler;
import com.kwai.chat.components.router.common.ToastUriHandleCompleteListener;
import com.kwai.chat.components.statistics.Statistics;
import com.kwai.experience.core.MyEventBusIndex;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.account.event.MyAccountStatusChangedEvent;
import com.kwai.experience.combus.base.AppProcessType;
import com.kwai.experience.combus.base.DeviceIdManager;
import com.kwai.experience.combus.base.GlobalRefWatcher;
import com.kwai.experience.combus.base.MyActivityLifecycleCallbacks;
import com.kwai.experience.combus.base.MyAppForegroundStatusTracker;
import com.kwai.experience.combus.debug.AppLog;
import com.kwai.experience.combus.debug.MyStetho;
import com.kwai.experience.combus.event.AppLaunchAccountLoadInitCompletedEvent;
import com.kwai.experience.combus.fresco.FrescoImageWorker;
import com.kwai.experience.combus.ipc.MainProcesssIPCServerService;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;
import com.kwai.experience.combus.upgrade.AppVersionInfoManager;
import com.kwai.experience.game.X5InitFinishedEvent;
import com.kwai.experience.liveshow.LiveShowConst;
import com.kwai.experience.liveshow.sdkparam.AIOConst;
import com.kwai.experience.liveshow.sdkparam.AzerothInitParams;
import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.location.Location;
import com.kwai.middleware.azeroth.Azeroth;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Process-wide singleton; the protected constructor lets subclasses create instances in addition
 * to the shared one from getInstance.
 */
public class AppLaunchInitManager {

    static final String TAG = "AppLaunchInitManager";
    static final String DEFAULT_HOST = "internalpage";
    static final String DEFAULT_SCHEME = "experience";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AppLaunchInitManager sInstance = null;

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the lock stops two racing threads from each creating an instance.
     */
    public static AppLaunchInitManager getInstance() {
        if (sInstance == null) {
            synchronized (AppLaunchInitManager.class) {
                if (sInstance == null) {
                    sInstance = new AppLaunchInitManager();
                }
            }
        }
        return sInstance;
    }

    protected AppLaunchInitManager() {
    }

    public AppProcessType getProcessType() {
        return mProcessType;
    }

    protected Context mContext;

    protected AppProcessType mProcessType;
    /**
     * Set only in the main process by mainProcessInitWhenAccountLoadSuccess and read from other
     * threads through isAccountLoadInitCompleted, hence volatile.
     */
    protected volatile boolean mAccountLoadInitCompleted = false;// 账号加载初始化是否完成
    /**
     * Set as the last step of mainProcessInit, so it reads true only after that whole sequence has
     * run.
     */
    private volatile boolean mMainInitCompleted = false;

    /**
     * True inside LeakCanary's heap-analysis process, where nonMainProcessInit returns before
     * doing any setup.
     */
    protected boolean isLeakProcess() {
        return LeakCanary.isInAnalyzerProcess(mContext);
    }

    /**
     * Reference watching runs only in debug builds; release builds skip it entirely.
     */
    protected void initLeakCanary() {
        if (V2ReleaseChannelManager.isDebug()) {
            GlobalRefWatcher.init(GlobalData.getApplication());
        }
    }

    /**
     * Block detection starts only in debug builds and needs mContext, so it must run after
     * applicationOnCreate has stored it.
     */
    protected void initBlockCanary() {
        if (V2ReleaseChannelManager.isDebug()) {
            BlockCanary.install(mContext, new BlockCanaryContext()).start();
            GlobalRefWatcher.init(GlobalData.getApplication());
        }
    }

    /**
     * Crash reports carry the release channel and current version name; the SDK debug mode and the
     * development-device flag both follow the debug-build flag.
     */
    protected void initBugly() {
        CrashReport.UserStrategy uploadStrategy = new CrashReport.UserStrategy(mContext);
        uploadStrategy.setAppChannel(V2ReleaseChannelManager.getReleaseChannel());
        uploadStrategy.setAppVersion(AppVersionInfoManager.getInstance().getCurrentVersionName());
        CrashReport.initCrashReport(mContext, LiveShowConst.BUGLY_APPID, V2ReleaseChannelManager.isDebug(), uploadStrategy);
        CrashReport.setIsDevelopmentDevice(mContext, V2ReleaseChannelManager.isDebug());
    }

    protected void initFresco() {
        FrescoImageWorker.initFresco(mContext);
    }

    //任何进程都会调用
    protected void commonInit() {
        // The same event-bus set-up applicationOnCreate already performs before branching; async
        // subscribers are dispatched on the urgent thread pool.
        EventBusProxy.init(new MyEventBusIndex(), AsyncTaskManager.getUrgentThreadPoolExecutor(), V2ReleaseChannelManager.isDebug());
    }

    /**
     * Runs on a background task in both branches and reads mProcessType, so it only works after
     * applicationOnCreate has set the process type.
     */
    protected void commonInitAsync() {
        AppLog.initAsync(mProcessType.getProcessName());
        MyStetho.init(mContext);
        initLeakCanary();
        initBlockCanary();
        initBugly();
    }

    protected void mainProcessInit() {
        // A repeat call returns without redoing any step, but only once the earlier call has
        // reached its final line.
        if (mMainInitCompleted) {
            return;
        }

        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "mainProcessInit");
        }
        commonInit();

        initMyRouter();//初始化路由

        AppVersionInfoManager.getInstance().checkVersionChangedForMainProcess();

        // The tracker is handed MyActivityLifecycleCallbacks and is itself registered on the
        // Application, so it sees every activity's lifecycle and can tell foreground from
        // background.
        MyAppForegroundStatusTracker.getInstance(GlobalData.getApplication()).registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        GlobalData.getApplication().registerActivityLifecycleCallbacks(MyAppForegroundStatusTracker.getInstance(mContext));
        // Foreground changes reach the services that restart on return, and the link's background mode.
        MyAppForegroundStatusTracker.getInstance(mContext).registerForegroundChangeListener((isForeground, duration) -> {
            BackToForegroundAutoStartService.setAppForeground(isForeground);
            KwaiLinkClientManager.getInstance().setBackground(!isForeground);
        });

        // Image loading is set up on the calling thread, before any screen can request an image.
        initFresco();

        //这个初始化放在后台初始化
        AsyncTaskManager.exeUrgentTask(new Runnable() {
            @Override
            public void run() {
                commonInitAsync();

                // Lazy routing work runs here in the background; the root URI handler was already
                // installed on the calling thread by initMyRouter above.
                MyRouter.lazyInit();
            }
        });

        // the long connection listens for the account-load event raised below
        KwaiLinkClientManager.getInstance().init();
        MyAccountManager.getInstance().init();

        //启动主进程的ipc服务
        MainProcesssIPCServerService.startService();
        //初始化完成，添加标记
        mMainInitCompleted = true;
    }

    /**
     * Entered from onEvent only in the main process with a logged-in user; the flag is set before
     * posting, so a subscriber that triggers this again returns early.
     */
    protected void mainProcessInitWhenAccountLoadSuccess() {
        //判断此进程是否初始化过
        if (mAccountLoadInitCompleted) {
            return;
        }

        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "mainProcessInitWhenAccLSuccess");
        }
        mAccountLoadInitCompleted = true;
        //把初始化好的消息发出去
        EventBusProxy.post(new AppLaunchAccountLoadInitCompletedEvent());
    }

    protected void nonMainProcessInit() {
        if (isLeakProcess()) {
            return;
        }
        commonInit();

        // The link process gets no process-specific work; among the others only the game player
        // process adds the X5 web-core start-up.
        if (!getProcessType().isLinkProcess()) {
            if (getProcessType().isGamePlayerProcess()) {
                gamePlayerProcessInit();
            }
        }

        AsyncTaskManager.exeUrgentTask(new Runnable() {
            @Override
            public void run() {
                commonInitAsync();

                // Crash reports from this process carry the account's user id as text, read when
                // the background task runs.
                CrashReport.setUserId(String.valueOf(MyAccountManager.getInstance().getUserId()));

                commonInit();

                if (!getProcessType().isLinkProcess()) {
                    if (getProcessType().isGamePlayerProcess()) {
                    }
                }
            }
        });
    }

    /**
     * Starts the X5 web core, allowing its download off Wi-Fi; X5InitFinishedEvent is posted once
     * view init finishes, whatever isX5Core reports.
     */
    private void gamePlayerProcessInit(){
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                MyLog.w(TAG, "onViewInitFinished isX5Core=" + isX5Core);
                X5InitFinishedEvent.post();
            }

            @Override
            public void onCoreInitFinished() {
                MyLog.w(TAG, "onCoreInitFinished");
            }
        };
        QbSdk.initX5Environment(GlobalData.app(), cb);
    }

    /**
     * Readable from any thread; false until the main process has seen a logged-in account load.
     */
    public boolean isAccountLoadInitCompleted() {
        return mAccountLoadInitCompleted;
    }

    public boolean isMainInitCompleted() {
        return mMainInitCompleted;
    }

    //Application.onCreate中调用
    protected void initMyRouter() {
        //path对应的scheme和host
        DefaultRootUriHandler rootUriHandler =
                new DefaultRootUriHandler(mContext, DEFAULT_SCHEME, DEFAULT_HOST);
        // Only debug builds attach the global completion listener to URI handling.
        if (V2ReleaseChannelManager.isDebug()) {
            rootUriHandler.setGlobalUriHandleCompleteListener(ToastUriHandleCompleteListener.INSTANCE);
        }
        MyRouter.init(rootUriHandler);
    }

    /**
     * Hands initParams to Azeroth first, then starts the security SDK; on success that SDK fetches
     * the device fingerprint asynchronously and writes it into the same initParams object as the
     * global id. Statistics are registered at the end even when security start-up throws.
     */
    private void initKanas(Application application) {
        AzerothInitParams initParams = new AzerothInitParams();
        Azeroth.get().init(initParams);
        // The agent supplies no A/B-test config and no location; both methods return null.
        KanasStatistics kanasStatistics = new KanasStatistics(application, new KanasAgent() {
            @Override
            public Map<String, String> abTestConfig() {
                return null;
            }

            @Override
            public Location location() {
                return null;
            }
        }, false).init(application);

        try {
            KSecurity.Initialize(application.getApplicationContext(),
                    "YOUR_KSECURITY_APP_KEY",
                    "YOUR_KSECURITY_SECRET",
                    AIOConst.PRODUCT_NAME,
                    DeviceIdManager.getSoftDeviceId(),
                    new KSecuritySdkILog() {

                        @Override
                        public void onSeucrityError(KSException error) {
                            if (MyLog.enableDebugLog()) {
                                MyLog.d(AIOConst.TAG, "安全sdk初始化失败: " + error.getMessage());
                            }
                        }

                        @Override
                        public void onSecuriySuccess() {
                            if (MyLog.enableDebugLog()) {
                                MyLog.d(AIOConst.TAG, "安全sdk初始化成功");
                            }

                            // 异步获取设备指纹
                            KSecurity.getEGidByCallback(AIOConst.PRODUCT_NAME, new ISecurityDfpCallback() {
                                @Override
                                public void onSuccess(String dfp) {
                                    if (MyLog.enableDebugLog()) {
                                        MyLog.d(AIOConst.TAG, "获取eGid成功: " + dfp);
                                    }
                                    // A null or empty fingerprint leaves the global id unset.
                                    if (!TextUtils.isEmpty(dfp)) {
                                        initParams.setGlobalId(dfp);
                                    }
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    if (MyLog.enableDebugLog()) {
                                        MyLog.d(AIOConst.TAG, "获取eGid失败:" + msg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void report(String id, String message) {
                            if (MyLog.enableDebugLog()) {
                                MyLog.d(AIOConst.TAG, "安全sdk上报的一些信息: " + id + " " + message);
                            }
                        }
                    });
        } catch (KSException e) {
            // Only the error code is logged; the method continues and still registers the
            // statistics below.
            MyLog.e(AIOConst.TAG, "KSecurity errorCode =" + e.getErrorCode());
        }
        Statistics.addStatistics(kanasStatistics);
    }

    //只在Application.onCreate中调用
    public void applicationOnCreate(Context context) {
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "applicationOnCreate");
        }
        this.mContext = context;

        //初始化eventbus并注册
        EventBusProxy.init(new MyEventBusIndex(), AsyncTaskManager.getUrgentThreadPoolExecutor(), V2ReleaseChannelManager.isDebug());
        // Registering here is what lets onEvent receive account-status events; it has to follow
        // the event-bus init just above.
        EventBusProxy.register(this);

        //初始化进程类
        mProcessType = new AppProcessType(context);

        //屏幕初始化
        ScreenCompat.init(GlobalData.getApplication(), 360);

        // onEvent later checks this flag, so account-dependent init only happens in the main
        // process.
        GlobalData.setMainProcess(mProcessType.isMainProcess());


        if (GlobalData.isMainProcess()) {
            //统计初始化
            initKanas(GlobalData.getApplication());
            mainProcessInit();
        } else {
            nonMainProcessInit();
        }
    }

    /**
     * Highest priority on the posting thread, so this runs before other subscribers to the same
     * event and in the poster's thread.
     */
    @Subscribe(priority = Integer.MAX_VALUE, threadMode = ThreadMode.POSTING)
    public void onEvent(MyAccountStatusChangedEvent myAccountStatusChangedEvent) {
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "onEvent MyAccStChangedEvent");
        }
        if (myAccountStatusChangedEvent == null) {
            return;
        }
        // Only a completed load or a newly set account counts; other status changes are ignored.
        if (myAccountStatusChangedEvent.isLoadCompleted() || myAccountStatusChangedEvent.isSetNewAccount()) {
            if (GlobalData.isMainProcess()) {//主进程
                if (MyAccountManager.getInstance().isLogin()) {
                    mainProcessInitWhenAccountLoadSuccess();
                }
            }
        }
    }
}
