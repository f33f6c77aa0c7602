/*
 * Concrete root handler. On first use, the generated AnnotationRouterUriInit registers routes into
 * this handler's own AnnotationRouterUriHandler. Every request is then passed straight to that
 * handler. The same default scheme and host fill in registrations that omit them and make up
 * getDefaultSchemeHost.
 */
package com.kwai.chat.components.router.common;

import android.content.Context;

import com.kwai.chat.components.router.core.RootUriHandler;
import com.kwai.chat.components.router.core.UriRequest;
import com.kwai.chat.components.router.generated.AnnotationRouterUriInit;

/**
 * Root handler of the app: routes scheme://host/path requests through the annotation route table,
 * which lazyInit fills from AnnotationRouterUriInit.
 */
public class DefaultRootUriHandler extends RootUriHandler {
    private final String mDefaultScheme;
    private final String mDefaultHost;
    private final AnnotationRouterUriHandler mAnnotationHandler;

    public DefaultRootUriHandler(Context context, String defaultScheme, String defaultHost) {
        super(context);
        mDefaultScheme = defaultScheme;
        mDefaultHost = defaultHost;
        mAnnotationHandler = new AnnotationRouterUriHandler(defaultScheme, defaultHost);
    }

    @Override
    public String getDefaultSchemeHost() {
        return mDefaultScheme + "://" + mDefaultHost;
    }

    @Override
    protected void onLazyInit() {
        // RootUriHandler.lazyInit calls this once, under its lock.
        AnnotationRouterUriInit.init(mAnnotationHandler);
    }

    @Override
    protected int handle(UriRequest request) {
        return mAnnotationHandler.handle(request);
    }
}
