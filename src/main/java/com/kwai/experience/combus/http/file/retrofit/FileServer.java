/*
 * Lazily creates one process-wide holder for the FileApi that MyRetrofitWorker builds with the
 * file cookie setting. Callers reach it only through getInstance().getFileApi().
 */
package com.kwai.experience.combus.http.file.retrofit;

import com.kwai.experience.combus.http.file.retrofit.api.FileApi;
import com.kwai.experience.combus.http.retrofit.MyRetrofitWorker;
import com.kwai.experience.combus.http.retrofit.httpclient.CookieEnum;

public class FileServer {
    private static final String TAG = "FileServer";

    private static volatile FileServer sInstance;

    private FileServer() {
        init();
    }

    /**
     * Double-checked locking. sInstance is volatile, so a thread that sees it non-null also sees
     * the fully built instance and its mFileApi.
     */
    public static FileServer getInstance() {
        if (sInstance == null) {
            synchronized(FileServer.class) {
                if (sInstance == null) {
                    sInstance = new FileServer();
                }
            }
        }
        return sInstance;
    }

    private volatile boolean mHasInit;
    private FileApi mFileApi;

    /**
     * Called only from the constructor, and the mHasInit guard turns any further call into a
     * no-op.
     */
    private void init() {
        if (mHasInit) {
            return;
        }
        mHasInit = true;
        initApi();
    }

    private void initApi() {
        mFileApi = MyRetrofitWorker.getInstance().createApi("http://10.60.255.16:9300", CookieEnum.COOKIE_FILE, FileApi.class);
    }

    public FileApi getFileApi() {
        return mFileApi;
    }
}
