package com.kwai.chat.components.router.activity;

import android.content.Intent;

import com.kwai.chat.components.router.core.UriRequest;

/**
 * Starts the Activity a request was routed to.
 */
public interface ActivityLauncher {

    /**
     * @return the result code (RootUriHandler.CODE_*)
     */
    int startActivity(UriRequest request, Intent intent);
}
