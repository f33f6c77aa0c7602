/*
 * Shows a long toast for each failed route: the code, the uri and, when an error message is set,
 * that message on a second line. Successes show nothing.
 */
package com.kwai.chat.components.router.common;

import android.widget.Toast;

import com.kwai.chat.components.router.core.UriHandleCompleteListener;
import com.kwai.chat.components.router.core.UriRequest;

/**
 * Debug builds: shows a failed route with its code and error message.
 */
public class ToastUriHandleCompleteListener implements UriHandleCompleteListener {
    public static final ToastUriHandleCompleteListener INSTANCE = new ToastUriHandleCompleteListener();

    @Override
    public void onSuccess(UriRequest request) {
    }

    @Override
    public void onError(UriRequest request, int resultCode) {
        String msg = request.getErrorMessage();
        // Toast.makeText throws on a thread without a Looper, so with this listener set, routes
        // should be started on a looper thread.
        Toast.makeText(request.getContext(), "跳转失败(" + resultCode + ") " + request
                + (msg == null ? "" : "\n" + msg), Toast.LENGTH_LONG).show();
    }
}
