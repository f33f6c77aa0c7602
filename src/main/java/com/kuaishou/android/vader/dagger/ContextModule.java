/*
 * Dagger module that gives the graph the Context passed to its constructor, as one instance per
 * component.
 */
package com.kuaishou.android.vader.dagger;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ContextModule {

    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return context;
    }
}
