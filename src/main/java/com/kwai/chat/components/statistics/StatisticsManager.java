/*
 * Keeps one process-wide registry of IStatistics sinks and relays statistics calls to them.
 * addStatistics files a sink under the next integer index and returns that index. The IStatistics
 * methods loop over all sinks in index order, while the overloads that take an index reach just
 * that sink. Every read and change of the registry runs while holding the instance's monitor, so
 * registration and dispatch from different threads do not interleave, and each sink callback also
 * runs under that lock.
 */
package com.kwai.chat.components.statistics;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 这是一个单例类，对外提供统一的业务统计API。
 */
class StatisticsManager implements IStatistics {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile StatisticsManager sInstance;

    /**
     * Counter for the next index. It only grows, so indices are never reused, even after removal
     * or removeAllStatistics. Example: adding A gives 0, adding B gives 1, and removing 0 then
     * adding C gives 2.
     */
    private volatile int mIndex = 0;

    private SparseArray<IStatistics> mStatisticsMap;

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second stops two threads that both saw null from each creating one.
     */
    public static StatisticsManager getInstance() {
        if (sInstance == null) {
            synchronized (StatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsManager();
                }
            }
        }
        return sInstance;
    }

    private StatisticsManager() {
        mStatisticsMap = new SparseArray<>();
    }

    /**
     * A null sink is not stored and yields -1, which removeStatistics rejects.
     */
    public synchronized int addStatistics(IStatistics statistics) {
        if (statistics != null) {
            final int index = mIndex++;
            mStatisticsMap.put(index, statistics);
            return index;
        }
        return -1;
    }

    /**
     * Returns true for any non-negative index, whether or not a sink was stored there. Only
     * negative indices return false.
     */
    public synchronized boolean removeStatistics(int index) {
        if (index >= 0) {
            mStatisticsMap.delete(index);
            return true;
        }
        return false;
    }

    /**
     * Drops all sinks but leaves mIndex as it is, so new sinks still get fresh indices.
     */
    public synchronized void removeAllStatistics() {
        mStatisticsMap.clear();
    }

    @Override
    public void onEvent(String eventId, int eventCustomValue) {
        synchronized (this) {
            // valueAt walks entries in ascending index order, so sinks see events in the order
            // they were added. An exception from one sink ends the loop for the sinks after it.
            for (int i = 0; i < mStatisticsMap.size(); ++i) {
                IStatistics item = mStatisticsMap.valueAt(i);
                item.onEvent(eventId, eventCustomValue);
            }
        }
    }

    @Override
    public void onEvent(String eventId, HashMap eventParameters, int eventCustomValue) {
        synchronized (this) {
            for (int i = 0; i < mStatisticsMap.size(); ++i) {
                IStatistics item = mStatisticsMap.valueAt(i);
                item.onEvent(eventId, eventParameters, eventCustomValue);
            }
        }
    }

    @Override
    public void onEventValue(String eventId, Map<String, String> eventParameters, int eventLabel, int eventCustomValue) {
        synchronized (this) {
            for (int i = 0; i < mStatisticsMap.size(); ++i) {
                IStatistics item = mStatisticsMap.valueAt(i);
                item.onEventValue(eventId, eventParameters, eventLabel, eventCustomValue);
            }
        }
    }

    @Override
    public void onResume(Context context, int eventCustomValue) {
        synchronized (this) {
            for (int i = 0; i < mStatisticsMap.size(); ++i) {
                IStatistics item = mStatisticsMap.valueAt(i);
                item.onResume(context, eventCustomValue);
            }
        }
    }

    @Override
    public void onPause(Context context, int eventCustomValue) {
        synchronized (this) {
            for (int i = 0; i < mStatisticsMap.size(); ++i) {
                IStatistics item = mStatisticsMap.valueAt(i);
                item.onPause(context, eventCustomValue);
            }
        }
    }

    @Override
    public void onPageStart(String pageName, int eventCustomValue) {
        synchronized (this) {
            for (int i = 0; i < mStatisticsMap.size(); ++i) {
                IStatistics item = mStatisticsMap.valueAt(i);
                item.onPageStart(pageName, eventCustomValue);
            }
        }
    }

    @Override
    public void onPageEnd(String pageName, int eventCustomValue) {
        synchronized (this) {
            for (int i = 0; i < mStatisticsMap.size(); ++i) {
                IStatistics item = mStatisticsMap.valueAt(i);
                item.onPageEnd(pageName, eventCustomValue);
            }
        }
    }

    /**
     * An index that was never issued or has been removed makes this and the other indexed
     * overloads do nothing.
     */
    public synchronized void onEvent(String eventId, int eventCustomValue, int index) {
        IStatistics statistics = mStatisticsMap.get(index);
        if (statistics != null) {
            statistics.onEvent(eventId, eventCustomValue);
        }
    }

    public synchronized void onEvent(String eventId, HashMap eventParameters, int eventCustomValue, int index) {
        IStatistics statistics = mStatisticsMap.get(index);
        if (statistics != null) {
            statistics.onEvent(eventId, eventParameters, eventCustomValue);
        }
    }

    public synchronized void onEventValue(String eventId, Map<String, String> eventParameters, int eventLabel, int eventCustomValue, int index) {
        IStatistics statistics = mStatisticsMap.get(index);
        if (statistics != null) {
            statistics.onEventValue(eventId, eventParameters, eventLabel, eventCustomValue);
        }
    }

    public synchronized void onResume(Context context, int eventCustomValue, int index) {
        IStatistics statistics = mStatisticsMap.get(index);
        if (statistics != null) {
            statistics.onResume(context, eventCustomValue);
        }
    }

    public synchronized void onPause(Context context, int eventCustomValue, int index) {
        IStatistics statistics = mStatisticsMap.get(index);
        if (statistics != null) {
            statistics.onPause(context, eventCustomValue);
        }
    }

    public synchronized void onPageStart(String pageName, int eventCustomValue, int index) {
        IStatistics statistics = mStatisticsMap.get(index);
        if (statistics != null) {
            statistics.onPageStart(pageName, eventCustomValue);
        }
    }

    public synchronized void onPageEnd(String pageName, int eventCustomValue, int index) {
        IStatistics statistics = mStatisticsMap.get(index);
        if (statistics != null) {
            statistics.onPageEnd(pageName, eventCustomValue);
        }
    }
}
