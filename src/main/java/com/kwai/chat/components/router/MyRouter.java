/*
 * Static entry point for the router. It holds one RootUriHandler, set once by init on the main
 * thread, and one ActivityLauncher, and it forwards URI and path starts to the handler. init must
 * run before the other calls, because getRootHandler throws while no handler is set, and getUriStr
 * reads the handler without that check. Activity starts go to the launcher, which defaults to
 * DefaultActivityLauncher.INSTANCE.
 */
package com.kwai.chat.components.router;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.kwai.chat.components.router.activity.ActivityLauncher;
import com.kwai.chat.components.router.common.DefaultActivityLauncher;
import com.kwai.chat.components.router.common.UriSource;
import com.kwai.chat.components.router.core.RootUriHandler;
import com.kwai.chat.components.router.core.UriRequest;
import com.kwai.chat.components.router.utils.RouterUtils;

public class MyRouter {

    @NonNull
    private static volatile RootUriHandler sRootHandler ;

    @NonNull
    private static volatile ActivityLauncher sActivityLauncher = DefaultActivityLauncher.INSTANCE;

    public static RootUriHandler getRootHandler() {
        if (sRootHandler == null) {
            throw new RuntimeException("请先调用init初始化RouterRootUriHandler");
        }
        return sRootHandler;
    }

    public static void init(@NonNull RootUriHandler rootHandler) {
        // Rejecting other threads keeps the check-then-set below on one thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("初始化方法init应该在主线程调用");
        }
        // Only the first handler is kept; later init calls are ignored without an error.
        if (sRootHandler == null) {
            sRootHandler = rootHandler;
        }
    }

    public static void lazyInit() {
        getRootHandler().lazyInit();
    }

    public static void startUri(Context context, String uri) {
        getRootHandler().startUri(new UriRequest(context, uri));
    }

    public static void startUri(UriRequest request) {
        getRootHandler().startUri(request);
    }

    /**
     * 启动路径，例如/home，或者 home
     * @param context
     * @param path
     */
    public static void startPath(Context context, String path) {
        // Turns the path into a full URI string with getUriStr before building the request.
        getRootHandler().startUri(new UriRequest(context, getUriStr(path)));
    }

    public static String getUriStr(String str) {
        // Joins the default scheme and host with the path after addSlashPrefix, so callers may
        // leave out the leading slash.
        return sRootHandler.getDefaultSchemeHost() + RouterUtils.addSlashPrefix(str);
    }

    public static int startActivity(@NonNull UriRequest request, @NonNull Intent targetIntent) {
        return sActivityLauncher.startActivity(request, targetIntent);
    }

    public static void setActivityLauncher(ActivityLauncher activityLauncher) {
        // A null argument leaves the current launcher in place; the second check puts back the
        // default whenever the field is null.
        if (activityLauncher != null) {
            sActivityLauncher = activityLauncher;
        }
        if (sActivityLauncher == null) {
            sActivityLauncher = DefaultActivityLauncher.INSTANCE;
        }
    }

    /**
     * set whether the exported control in UriSource is disabled
     * @param disable
     */
    public static void setDisableExportedControl(boolean disable) {
        UriSource.setDisableExportedControl(disable);
    }
}
