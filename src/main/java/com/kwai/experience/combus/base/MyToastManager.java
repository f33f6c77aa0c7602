/*
 * Shows short or long toasts through one shared Toast, but only for callers whose integer code was
 * added with addActivityUniqueCode and not removed. Each show call runs showToast on the global UI
 * handler's thread, directly when already there and posted otherwise. The shown code is remembered
 * so cancelToast only cancels a toast that the same code put up.
 */
package com.kwai.experience.combus.base;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.kwai.chat.components.clogic.data.GlobalData;

import java.util.HashSet;

//统一管理一个Toast实例
public class MyToastManager {
  private Toast mToast;
  /**
   * Codes allowed to show toasts; as a HashSet, adding a code twice keeps one entry and a single
   * remove drops it.
   */
  private HashSet<Integer> mActivityUniqueCodeSet = new HashSet<>();
  /**
   * Code of the last caller that showed a toast, or -1 before any show and after a cancel.
   */
  private int mCurrentUniqueCode = -1;

  private static volatile MyToastManager sInstance;

  public static MyToastManager getInstance() {
    if (sInstance == null) {
      synchronized (MyToastManager.class) {
        if (sInstance == null) {
          sInstance = new MyToastManager();
        }
      }
    }

    return sInstance;
  }

  public void addActivityUniqueCode(int uniqueCode) {
    mActivityUniqueCodeSet.add(uniqueCode);
  }

  public void removeActivityUniqueCode(int uniqueCode) {
    mActivityUniqueCodeSet.remove(uniqueCode);
  }

  public void cancelToast(int uniqueCode) {
    if (mCurrentUniqueCode == uniqueCode && mToast != null) {
      mToast.cancel();
      mCurrentUniqueCode = -1;
    }
  }

  public final void showToastShort(final int uniqueCode, final int stringId) {
    // Runs inline on the UI looper's thread, otherwise posts, so the code check and the Toast
    // calls in showToast happen on that thread; in the posted case the string id is resolved when
    // the post runs.
    if (Looper.myLooper() == GlobalData.getGlobalUIHandler().getLooper()) {
      showToast(uniqueCode, GlobalData.app().getString(stringId), Toast.LENGTH_SHORT);
    } else {
      GlobalData.getGlobalUIHandler().post(() -> showToast(uniqueCode, GlobalData.app().getString(stringId), Toast.LENGTH_SHORT));
    }
  }

  public final void showToastShort(final int uniqueCode, final CharSequence sequence) {
    if (Looper.myLooper() == GlobalData.getGlobalUIHandler().getLooper()) {
      showToast(uniqueCode, sequence, Toast.LENGTH_SHORT);
    } else {
      GlobalData.getGlobalUIHandler().post(() -> showToast(uniqueCode, sequence, Toast.LENGTH_SHORT));
    }
  }

  public final void showToastLong(final int uniqueCode, final int stringId) {
    if (Looper.myLooper() == GlobalData.getGlobalUIHandler().getLooper()) {
      showToast(uniqueCode, GlobalData.app().getString(stringId), Toast.LENGTH_LONG);
    } else {
      GlobalData.getGlobalUIHandler().post(() -> showToast(uniqueCode, GlobalData.app().getString(stringId), Toast.LENGTH_LONG));
    }
  }

  public final void showToastLong(final int uniqueCode, final CharSequence sequence) {
    if (Looper.myLooper() == GlobalData.getGlobalUIHandler().getLooper()) {
      showToast(uniqueCode, sequence, Toast.LENGTH_LONG);
    } else {
      GlobalData.getGlobalUIHandler().post(() -> showToast(uniqueCode, sequence, Toast.LENGTH_LONG));
    }
  }

  private final void showToast(final int uniqueCode, final CharSequence sequence, final int duration) {
    if (TextUtils.isEmpty(sequence)) {
      return;
    }

    // A code removed before a posted show runs, for example after its Activity went away, drops
    // the toast silently.
    if (!mActivityUniqueCodeSet.contains(uniqueCode)) {
      return;
    }

    mCurrentUniqueCode = uniqueCode;

    // The single Toast is reused: later calls change its text and duration and show it again,
    // replacing rather than stacking messages.
    if (mToast == null) {
      mToast = Toast.makeText(GlobalData.app(), sequence, duration);
      mToast.setText(sequence);
    } else {
      mToast.setText(sequence);
      mToast.setDuration(duration);
    }

    mToast.show();
  }
}
