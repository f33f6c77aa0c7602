package com.kwai.chat.components.router.common;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.chat.components.router.MyRouter;
import com.kwai.chat.components.router.MyRouterConst;
import com.kwai.chat.components.router.core.RootUriHandler;
import com.kwai.chat.components.router.core.UriRequest;
import com.kwai.chat.components.router.utils.RouterUtils;

import java.util.HashMap;

/**
 * The route table of the @AnnotationRouterUri classes: scheme://host/path to an Activity (its class
 * or class name), started through MyRouter.startActivity.
 */
public class AnnotationRouterUriHandler {
    private final String mDefaultScheme;
    private final String mDefaultHost;
    private final HashMap<String, Object> mTargets = new HashMap<>();
    private final HashMap<String, Boolean> mExported = new HashMap<>();

    public AnnotationRouterUriHandler(String defaultScheme, String defaultHost) {
        mDefaultScheme = defaultScheme;
        mDefaultHost = defaultHost;
    }

    /**
     * @param target an Activity class or its name; empty scheme or host mean the defaults
     */
    public synchronized void register(String scheme, String host, String path, Object target, boolean exported) {
        String key = key(TextUtils.isEmpty(scheme) ? mDefaultScheme : scheme,
                TextUtils.isEmpty(host) ? mDefaultHost : host, path);
        // Registering the same key again replaces both the target and its exported flag.
        mTargets.put(key, target);
        mExported.put(key, exported);
    }

    private static String key(String scheme, String host, String path) {
        return scheme + "://" + host + RouterUtils.addSlashPrefix(path);
    }

    public int handle(UriRequest request) {
        Uri uri = request.getUri();
        String key = key(uri.getScheme(), uri.getHost(), uri.getPath());
        Object target;
        boolean exported;
        synchronized (this) {
            target = mTargets.get(key);
            // A missing flag counts as not exported.
            exported = Boolean.TRUE.equals(mExported.get(key));
        }
        if (target == null) {
            request.putField(MyRouterConst.FIELD_ERROR_MSG, "no route for " + key);
            return RootUriHandler.CODE_NOT_FOUND;
        }
        // An unknown route reports 404 before any export check runs.
        if (!UriSource.shouldHandle(request, exported)) {
            request.putField(MyRouterConst.FIELD_ERROR_MSG, "route not exported: " + key);
            return RootUriHandler.CODE_FORBIDDEN;
        }
        // A Class target is used directly. Any other object is taken as a class name inside the
        // request context's package.
        Intent intent = target instanceof Class ? new Intent(request.getContext(), (Class<?>) target)
                : new Intent().setClassName(request.getContext(), target.toString());
        // The started Activity can read the full uri, including query parameters, through getData.
        intent.setData(uri);
        return MyRouter.startActivity(request, intent);
    }
}
