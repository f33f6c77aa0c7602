/*
 * init does nothing and getOkHttpInterceptor always returns null; callers must accept a null
 * interceptor.
 */
package com.kwai.experience.combus.debug;

import android.content.Context;

import okhttp3.Interceptor;

public class MyStetho {

    public static void init(Context context) {
    }

    public static Interceptor getOkHttpInterceptor() {
        return null;
    }

}
