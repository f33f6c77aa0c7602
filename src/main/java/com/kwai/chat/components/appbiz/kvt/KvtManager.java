/*
 * Keeps the process-wide settings and the single KvtDao used by all kvt operations. init records
 * the database name prefix and the preference type once, and clears any DAO so the next
 * getKvtDaoInstance builds a fresh one with the current prefix. close only clears the initialised
 * flag so that init can run again. releaseClose also resets every setting and drops the DAO.
 */
package com.kwai.chat.components.appbiz.kvt;

import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyAssert;
import com.kwai.chat.components.mylogger.MyLog;

/**
 * Kvt 管理器
 */
public class KvtManager {

    private static final String TAG = "KvtManager";

    /**
     * 是否已初始化
     */
    private static volatile boolean sInited = false;

    /**
     * 是否添加自定义数据库名前缀
     */
    private static boolean sAddDBNamePrefix;

    /**
     * 数据库名称前缀
     */
    private static String sDBNamePrefix;

    /**
     * 存储SharedPreference数据时kvt的type值
     */
    private static int sPreferenceKvtType = -1;

    /**
     * Kvt 数据库操作类，整个进程中只新建一个实例，所以所有关于Kvt数据的操作都走这个实例的方法
     */
    private static volatile KvtDao sKvtDaoInstance;

    public static boolean isAddDBNamePrefix() {
        return sAddDBNamePrefix;
    }

    public static String getDBNamePrefix() {
        return sDBNamePrefix;
    }

    public static int getPreferenceKvtType() {
        return sPreferenceKvtType;
    }

    /**
     * 初始化（可多次调用，但只有 close 之后才会重新初始化）
     *
     * @param addDBNamePrefix   是否添加自定义数据库名前缀
     * @param dbNamePrefix      数据库名称前缀
     * @param preferenceKvtType 存储SharedPreference数据时kvt的type值
     */
    public static synchronized void init(boolean addDBNamePrefix, String dbNamePrefix, int preferenceKvtType) {
        // Calls after a successful init are ignored until close or releaseClose clears sInited.
        if (!sInited) {
            MyLog.v(TAG, "init start");
            sAddDBNamePrefix = addDBNamePrefix;
            sDBNamePrefix = dbNamePrefix;

            MyAssert.forceAssert(!sAddDBNamePrefix || !TextUtils.isEmpty(sDBNamePrefix), "WTF! dbNamePrefix is empty!");

            sPreferenceKvtType = preferenceKvtType;

            // Dropped so that a DAO built with an old prefix is not reused after a re-init.
            sKvtDaoInstance = null;
            sInited = true;
        }
    }

    /**
     * 关闭初始化，之后可再次调用 init() 重新初始化
     */
    public static synchronized void close() {
        MyLog.v(TAG, "close");
        sInited = false;
    }

    /**
     * 无论初始化与否，都把所有东西都释放掉
     */
    public static synchronized void releaseClose() {
        MyLog.v(TAG, "releaseClose");

        sKvtDaoInstance = null;
        sAddDBNamePrefix = false;
        sDBNamePrefix = null;
        sPreferenceKvtType = -1;
        sInited = false;
    }

    /**
     * 取得 Kvt 数据库操作类实例
     */
    synchronized static KvtDao getKvtDaoInstance() {
        // The init check runs only when a new DAO must be built. After close, the existing
        // instance keeps being returned without any assertion.
        if (sKvtDaoInstance == null) {
            checkInited();
            sKvtDaoInstance = new KvtDao(new KvtDatabaseHelper(), GlobalData.app());
        }
        return sKvtDaoInstance;
    }

    private static void checkInited() {
        MyAssert.forceAssert(sInited, "WTF! kvt is not inited!");
    }
}
