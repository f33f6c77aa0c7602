/*
 * Decides the caller side of a route. getSource reads FIELD_FROM and treats a missing or
 * non-Integer value as internal. shouldHandle lets a request through when control is disabled,
 * when the route is exported, or when the source is not FROM_EXTERNAL. For example, an external
 * request to a non-exported route is refused.
 */
package com.kwai.chat.components.router.common;

import com.kwai.chat.components.router.MyRouterConst;
import com.kwai.chat.components.router.core.UriRequest;

/**
 * Where a request comes from (field MyRouterConst.FIELD_FROM): requests are internal unless marked
 * external, and an external one may open only exported routes unless the control is disabled.
 */
public class UriSource {
    public static final int FROM_EXTERNAL = 0;
    public static final int FROM_INTERNAL = 1;

    /**
     * Static, so the switch affects every handler in the process.
     */
    private static boolean sDisableExportedControl = false;

    public static void setDisableExportedControl(boolean disable) {
        sDisableExportedControl = disable;
    }

    public static int getSource(UriRequest request) {
        return request.getField(Integer.class, MyRouterConst.FIELD_FROM, FROM_INTERNAL);
    }

    public static boolean shouldHandle(UriRequest request, boolean exported) {
        return sDisableExportedControl || exported || getSource(request) != FROM_EXTERNAL;
    }
}
