/*
 * Resolves the SDK's id and layout resources by name through getIdentifier, in the host app's
 * package, using the context from KsAdSDK.
 */
package com.kwad.sdk.utils;

import android.content.Context;

import com.kwad.sdk.KsAdSDK;

/**
 * Looks the SDK's resources up by name in the host app.
 */
public class ResourceUtils {

    public static int getId(String name) {
        return get(name, "id");
    }

    public static int getLayout(String name) {
        return get(name, "layout");
    }

    private static int get(String name, String type) {
        Context context = KsAdSDK.getContext();
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // treat 0 as not found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
