/*
 * startUri is the single entry point. It makes sure lazyInit has run, then calls the subclass's
 * handle. Any RuntimeException becomes CODE_ERROR, with its text stored as the error message. The
 * code is stored in FIELD_RESULT_CODE, and then the request's own listener and the global one are
 * told, in that order. Only 200 counts as success; everything else goes to onError.
 */
package com.kwai.chat.components.router.core;

import android.content.Context;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.router.MyRouterConst;

/**
 * Root of the router: loads its route table once (lazyInit, also done by the first request),
 * handles each request and reports the result code to the request's and the global listener.
 */
public abstract class RootUriHandler {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FORBIDDEN = 403;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_ERROR = 500;

    protected final Context mContext;
    private UriHandleCompleteListener mGlobalListener;
    /**
     * Read and written only inside the synchronized lazyInit.
     */
    private boolean mInited;

    public RootUriHandler(Context context) {
        mContext = context;
    }

    public void setGlobalUriHandleCompleteListener(UriHandleCompleteListener listener) {
        mGlobalListener = listener;
    }

    public synchronized void lazyInit() {
        if (!mInited) {
            // The flag is set before onLazyInit runs, so a route table that throws is not loaded
            // again on the next request, and a re-entrant call from the same thread does not
            // recurse.
            mInited = true;
            onLazyInit();
        }
    }

    /**
     * @return the scheme and host a bare path is routed under, e.g. "experience://internalpage"
     */
    public abstract String getDefaultSchemeHost();

    protected abstract void onLazyInit();

    /**
     * @return the result code of the request (CODE_*)
     */
    protected abstract int handle(UriRequest request);

    public void startUri(UriRequest request) {
        if (request == null) {
            return;
        }
        // Loads the table on the first request even if the app never called lazyInit; later calls
        // just take the lock and return.
        lazyInit();
        int code;
        try {
            code = handle(request);
        } catch (RuntimeException e) {
            MyLog.e(e);
            request.putField(MyRouterConst.FIELD_ERROR_MSG, e.toString());
            code = CODE_ERROR;
        }
        // Stored before the listeners run, so they, and the caller after startUri returns, can
        // read it.
        request.putField(MyRouterConst.FIELD_RESULT_CODE, code);
        notifyComplete(request.getField(UriHandleCompleteListener.class,
                MyRouterConst.FIELD_URI_HANDLE_COMPLETE_LISTENER, null), request, code);
        notifyComplete(mGlobalListener, request, code);
    }

    private static void notifyComplete(UriHandleCompleteListener listener, UriRequest request, int code) {
        if (listener == null) {
            return;
        }
        if (code == CODE_SUCCESS) {
            listener.onSuccess(request);
        } else {
            listener.onError(request, code);
        }
    }
}
