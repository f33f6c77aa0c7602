/*
 * Tracks whether the app is in the foreground using Activity lifecycle events, screen broadcasts
 * and the running-process list, and forwards every lifecycle event to one optional callbacks
 * object. Resume and stop check at once; start and stop also schedule a check 1500 ms later, which
 * only the main process runs and which it also restarts when another process of the app broadcasts
 * a resume or pause. Entering the foreground records a start time and notifies the listener;
 * leaving it reports the foreground time, with time spent screen-locked cut out by the screen
 * receiver. Lifecycle methods run only once the instance is registered with the Application.
 */
package com.kwai.experience.combus.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;

import java.lang.ref.WeakReference;
import java.util.List;

//跟踪应用的前后台状态，并把Activity生命周期回调转发给注册的callback
public class MyAppForegroundStatusTracker implements Application.ActivityLifecycleCallbacks {
  private static final String TAG = "MyAFSTracker";
  private static final String ACTION_OTHER_PROCESS_ACTIVITY_LIFECYCLE_CHANGED =
      "ACTION_OTHER_PROCESS_ACTIVITY_LIFECYCLE_CHANGED";
  /**
   * Delay in ms before the pending foreground recheck runs; for example a stop at elapsedRealtime
   * 10000 leads to a recheck near 11500, unless a later event removes or restarts it.
   */
  private static final int CHECK_FOREGROUND_DELAY = 1500;
  private Context mContext;
  private final String mPackageName;
  private final boolean mIsMainProcess;
  private static volatile MyAppForegroundStatusTracker sInstance;
  private ActivityManager mActivityManager;
  private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

  /**
   * Weak references so the tracker does not keep a finished Activity alive; the UntilStop one
   * stays set through pause and is cleared only when that same Activity stops, while the
   * UntilPause one is cleared when it pauses.
   */
  private WeakReference<Activity> mCurrentForegroundActivityUntilStop;
  private WeakReference<Activity> mCurrentForegroundActivityUntilPause;

  /**
   * Last foreground state seen by checkForeground; the listener is told only when a new check
   * differs from it.
   */
  private boolean mForeground = false;
  /**
   * elapsedRealtime at which the current foreground span began, moved forward at screen off and at
   * unlock; 0 means no span has started yet.
   */
  private long mForegroundStartTime = 0L;
  /**
   * Foreground time cut off at screen off events, added to the final span when the app goes to
   * background and then reset to 0.
   */
  private long mPartForegroundDurationInMills = 0L;

  private MyAppForegroundChangeListener mListener;

  public interface MyAppForegroundChangeListener {
    void onForegroundChanged(boolean isForeground,
        long foregroundDurationInMillsIfNotForeground);
  }

  /**
   * Delayed recheck with false as argument, so unlike the resume path it can report both entering
   * and leaving the foreground.
   */
  private AsyncTaskManager.MyScheduledRunnable mPendingCheckForegroundTask = new AsyncTaskManager.MyScheduledRunnable() {
    @Override
    public void scheduledRun() {
      if (MyLog.enableDebugLog()) {
        MyLog.d(TAG, "PendingCheckFTask");
      }
      checkForeground(false);
    }
  };

  /**
   * Uses the application context so the singleton does not hold on to an Activity.
   */
  private MyAppForegroundStatusTracker(Context context) {
    mContext = context.getApplicationContext();
    mPackageName = mContext.getPackageName();
    mIsMainProcess = GlobalData.isMainProcess();
    registerScreenReceiver();
    registerCoreProcessReceiver();
  }

  /**
   * Double-checked locking on the volatile field builds one instance per process; only the first
   * caller's context is used and later arguments are ignored.
   */
  public static MyAppForegroundStatusTracker getInstance(Context context) {
    if (sInstance == null) {
      synchronized (MyAppForegroundStatusTracker.class) {
        if (sInstance == null) {
          sInstance = new MyAppForegroundStatusTracker(context);
        }
      }
    }

    return sInstance;
  }

  private void registerScreenReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    mContext.registerReceiver(mScreenReceiver, filter);
  }

  /**
   * Only the main process listens for lifecycle broadcasts from other processes, matching the fact
   * that only it schedules the delayed check.
   */
  private void registerCoreProcessReceiver() {
    if (mIsMainProcess) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(ACTION_OTHER_PROCESS_ACTIVITY_LIFECYCLE_CHANGED);
      mContext.registerReceiver(mCoreProcessReceiver, filter);
    }
  }

  /**
   * Sent on resume and pause in non-main processes; setPackage keeps the broadcast within this app
   * so the main process can reschedule its check.
   */
  private void sendActivityLifecycleChangedBroadcastInNonCoreProcess() {
    if (!mIsMainProcess) {
      Intent intent = new Intent(ACTION_OTHER_PROCESS_ACTIVITY_LIFECYCLE_CHANGED);
      intent.setPackage(mPackageName);
      mContext.sendBroadcast(intent);
    }
  }

  /**
   * Both scheduling helpers do nothing outside the main process, so other processes rely only on
   * the immediate checks in resume and stop.
   */
  private void removeSchedulePendingCheckForegroundTask() {
    if (mIsMainProcess) {
      AsyncTaskManager.removeScheduleRunnable(mPendingCheckForegroundTask);
    }
  }

  private void schedulePendingCheckForegroundTask() {
    if (mIsMainProcess) {
      AsyncTaskManager.schedule(mPendingCheckForegroundTask, CHECK_FOREGROUND_DELAY);
    }
  }

  /**
   * Lazily caches the ActivityManager; only getForegroundActivityComponentName uses this getter.
   */
  private ActivityManager getActivityManager() {
    if (mActivityManager == null) {
      mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }
    return mActivityManager;
  }

  //---------------------start-------Implement Application.ActivityLifecycleCallbacks------------------------
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Cancels a pending recheck without scheduling a new one; the following start schedules it
    // again.
    removeSchedulePendingCheckForegroundTask();
    if (MyLog.enableDebugLog()) {
      MyLog.d(TAG, "actCreated "+activity.getClass().getSimpleName());
    }
    if(mActivityLifecycleCallbacks != null) {
      mActivityLifecycleCallbacks.onActivityCreated(activity, savedInstanceState);
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Removing before scheduling restarts the 1500 ms wait from this start, so quick successive
    // transitions lead to one later check.
    removeSchedulePendingCheckForegroundTask();
    if (MyLog.enableDebugLog()) {
      MyLog.d(TAG, "actStarted "+activity.getClass().getSimpleName());
    }
    if(mActivityLifecycleCallbacks != null) {
      mActivityLifecycleCallbacks.onActivityStarted(activity);
    }
    schedulePendingCheckForegroundTask();
  }

  @Override
  public void onActivityResumed(Activity activity) {
    removeSchedulePendingCheckForegroundTask();
    // Passing true makes checkForeground return at once when already foreground, so repeated
    // resumes skip the process query; it runs before the references are updated and before the
    // callbacks are forwarded.
    checkForeground(true);
    if (MyLog.enableDebugLog()) {
      MyLog.d(TAG, "actResumed "+activity.getClass().getSimpleName());
    }
    // Both fields share one WeakReference to the resumed Activity.
    mCurrentForegroundActivityUntilStop = new WeakReference<>(activity);
    mCurrentForegroundActivityUntilPause = mCurrentForegroundActivityUntilStop;
    if(mActivityLifecycleCallbacks != null) {
      mActivityLifecycleCallbacks.onActivityResumed(activity);
    }
    sendActivityLifecycleChangedBroadcastInNonCoreProcess();
  }

  @Override
  public void onActivityPaused(Activity activity) {
    if (MyLog.enableDebugLog()) {
      MyLog.d(TAG, "actPaused "+activity.getClass().getSimpleName());
    }
    if(mActivityLifecycleCallbacks != null) {
      mActivityLifecycleCallbacks.onActivityPaused(activity);
    }
    // Clears only if the pausing Activity is the recorded one, so an older Activity pausing after
    // a newer one resumed leaves the newer one in place.
    if (activity == getCurrentForegroundActivityUntilPause()) {
      mCurrentForegroundActivityUntilPause = null;
    }
    sendActivityLifecycleChangedBroadcastInNonCoreProcess();
  }

  @Override
  public void onActivityStopped(Activity activity) {
    removeSchedulePendingCheckForegroundTask();
    // Checks at once with false so a switch to background can be reported; the delayed recheck
    // scheduled at the end looks again 1500 ms later.
    checkForeground(false);
    if (MyLog.enableDebugLog()) {
      MyLog.d(TAG, "actStopped "+activity.getClass().getSimpleName());
    }
    if(mActivityLifecycleCallbacks != null) {
      mActivityLifecycleCallbacks.onActivityStopped(activity);
    }
    // Same identity rule as in pause; the reference is cleared after the forwarded callback has
    // run.
    if (activity == getCurrentForegroundActivityUntilStop()) {
      mCurrentForegroundActivityUntilStop = null;
    }
    schedulePendingCheckForegroundTask();
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    if (MyLog.enableDebugLog()) {
      MyLog.d(TAG, "actSaveInstanceState "+activity.getClass().getSimpleName());
    }
    if(mActivityLifecycleCallbacks != null) {
      mActivityLifecycleCallbacks.onActivitySaveInstanceState(activity, outState);
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    if (MyLog.enableDebugLog()) {
      MyLog.d(TAG, "actDestroyed "+activity.getClass().getSimpleName());
    }
    if(mActivityLifecycleCallbacks != null) {
      mActivityLifecycleCallbacks.onActivityDestroyed(activity);
    }
  }
  //---------------------end-------Implement Application.ActivityLifecycleCallbacks------------------------

  //当screen off的时候，去计算上一次的前台持续时间，并累加到mPartForegroundDurationInMills
  //当屏幕解锁的时候，如果app在前台的话，则更新前台时间
  private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
        if (MyLog.enableDebugLog()) {
          MyLog.d(TAG, "screen_on");
        }
      } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
        // Adds the span up to screen off and moves the start there, so that span is counted once.
        // The span restarts at USER_PRESENT, so locked time is left out of the total.
        computePartForegroundDurationWhenScreenOff(mForeground, mForegroundStartTime);
        if (MyLog.enableDebugLog()) {
          MyLog.d(TAG, "screen_off partDuration="+mPartForegroundDurationInMills);
        }
      } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
        if (mForeground) {
          mForegroundStartTime = SystemClock.elapsedRealtime();
          if (MyLog.enableDebugLog()) {

            MyLog.d(TAG, "user_present FstartTime="+mForegroundStartTime);
          }
        } else {
          if (MyLog.enableDebugLog()){
            MyLog.d(TAG, "user_present in background");
          }
        }
      }
    }
  };

  //非主进程的Activity生命周期变化通过广播通知主进程，主进程收到后重新安排前台状态检查
  private BroadcastReceiver mCoreProcessReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Activities in other processes do not reach this process's callbacks, so their resume and
      // pause broadcasts restart the delayed recheck here, where isAppForeground also counts a
      // foreground WebView process.
      if (ACTION_OTHER_PROCESS_ACTIVITY_LIFECYCLE_CHANGED.equals(intent.getAction())) {
        removeSchedulePendingCheckForegroundTask();
        schedulePendingCheckForegroundTask();
      }
    }
  };

  public Activity getCurrentForegroundActivityUntilStop() {
    if (mCurrentForegroundActivityUntilStop != null) {
      return mCurrentForegroundActivityUntilStop.get();
    }
    return null;
  }

  public Activity getCurrentForegroundActivityUntilPause() {
    if (mCurrentForegroundActivityUntilPause != null) {
      return mCurrentForegroundActivityUntilPause.get();
    }
    return null;
  }

  /**
   * Asks the system for the top Activity of the most recent task rather than using the stored
   * references.
   */
  public ComponentName getCurrentForegroundActivityComponentName() {
    return getForegroundActivityComponentName();
  }

  public MyAppForegroundStatusTracker registerForegroundChangeListener(
      MyAppForegroundChangeListener listener) {
    mListener = listener;
    return this;
  }

  public MyAppForegroundStatusTracker unregisterForegroundChangeListener() {
    mListener = null;
    return this;
  }

  public MyAppForegroundStatusTracker registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
    mActivityLifecycleCallbacks = callbacks;
    return this;
  }

  public MyAppForegroundStatusTracker unregisterActivityLifecycleCallbacks() {
    mActivityLifecycleCallbacks = null;
    return this;
  }

  /**
   * Returns true if any running process has IMPORTANCE_FOREGROUND and is named as the main or
   * WebView process by AppProcessType; for example a foreground WebView process alone still makes
   * the app foreground. A null process list counts as background.
   */
  private boolean isAppForeground() {
    List<ActivityManager.RunningAppProcessInfo> processesInfoList =
        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
    if (processesInfoList == null) {
      return false;
    }
    for (ActivityManager.RunningAppProcessInfo processInfo : processesInfoList) {
      if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
          && (AppProcessType.isMainProcess(processInfo.processName)
          || AppProcessType.isWebViewProcess(processInfo.processName))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds time only when foreground and a span has started; for example foreground since 1000 and
   * screen off at 5000 adds 4000 and moves the start to 5000.
   */
  private void computePartForegroundDurationWhenScreenOff(boolean isForeground, long startTime) {
    if (isForeground && startTime > 0) {
      mForegroundStartTime = SystemClock.elapsedRealtime();
      mPartForegroundDurationInMills += mForegroundStartTime - startTime;
    }
  }

  /**
   * A true argument, passed only from onActivityResumed, skips the process query when already
   * foreground, so that path can only turn background into foreground.
   */
  private void checkForeground(boolean calledInResumeOrStart) {
    if (mForeground && calledInResumeOrStart) {
      return;
    }
    boolean isForegroundCurrent = isAppForeground();
    if (mForeground != isForegroundCurrent) {
      mForeground = isForegroundCurrent;
      // A start time of 0 lasts only until the first switch to foreground, which sets it here.
      if (mForeground) {
        mForegroundStartTime = SystemClock.elapsedRealtime();
        if (MyLog.enableDebugLog()) {

          MyLog.d(TAG, "in foreground. FStartTime="+mForegroundStartTime);
        }
        if (mListener != null) {
          mListener.onForegroundChanged(true, 0);
          if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "isForeground=true");
          }
        }
      } else {
        // Duration is the last span plus the screen-off parts; for example foreground at 1000,
        // screen off at 5000 (part 4000), unlock at 9000 (start 9000) and background at 12000 give
        // 3000 + 4000 = 7000 ms.
        long foregroundDurationInMills = 0;
        if (mForegroundStartTime > 0) {
          foregroundDurationInMills = SystemClock.elapsedRealtime() - mForegroundStartTime;
          if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "in background. foregroundDurationInMills="+foregroundDurationInMills);
          }
        } else {
          if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "in background. not compute foreground duraion, startTime <= 0");
          }
        }
        foregroundDurationInMills += mPartForegroundDurationInMills;
        if (MyLog.enableDebugLog()) {
          MyLog.d(TAG, "plus part foregroundDurationInMills="+foregroundDurationInMills);
        }
        if (mListener != null) {
          mListener.onForegroundChanged(false, foregroundDurationInMills);
          if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "isForeground=false");
          }
        }
        // Reset after reporting, even with no listener, so the next foreground period carries no
        // earlier time.
        mPartForegroundDurationInMills = 0;
      }
    }
  }

  private ComponentName getForegroundActivityComponentName() {
    // getRunningTasks(1) returns at most one task; a null or empty list yields null.
    List<ActivityManager.RunningTaskInfo> runningTaskInfos = getActivityManager().getRunningTasks(1);
    if(runningTaskInfos != null && runningTaskInfos.size() > 0) {
      return runningTaskInfos.get(0).topActivity;
    }
    return null;
  }
}
