/*
 * Callback for the end of a route. RootUriHandler.startUri calls it on the same thread that
 * started the route.
 */
package com.kwai.chat.components.router.core;

/**
 * Told how a request ended: onSuccess for code 200, else onError with the code (RootUriHandler.CODE_*).
 */
public interface UriHandleCompleteListener {

    void onSuccess(UriRequest request);

    void onError(UriRequest request, int resultCode);
}
