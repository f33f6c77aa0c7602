/*
 * Static entry point over a single ModRouterImpl created when the class loads. Every route,
 * broadcast, callback registration and provider registration made through this class goes to that
 * one instance. Providers registered here are therefore the ones ModRequest.route reaches.
 */
package com.kwai.chat.components.modularization;

import android.support.annotation.NonNull;

/**
 * 模块路由中心，组织所有的调用和变化通知
 */
public class ModRouterCenter {

    private static ModRouterImpl sRouterImpl = new ModRouterImpl();

    public static ModActionResult route(@NonNull ModRequest request) {
        return sRouterImpl.route(request);
    }

    public static void broadcastModChange(@NonNull ModChangeEvent event) {
        sRouterImpl.broadcastModChange(event);
    }

    public static void registerModChangeCallback(@NonNull ModChangeCallback callback) {
        sRouterImpl.registerModChangeCallback(callback);
    }

    public static void unregisterModChangeCallback(@NonNull ModChangeCallback callback) {
        sRouterImpl.unregisterModChangeCallback(callback);
    }

    public static ModActionProvider registerActionProvider(ModActionProvider modActionProvider) {
        return sRouterImpl.registerActionProvider(modActionProvider);
    }

    public static ModActionProvider registerActionProvider(String className) {
        return sRouterImpl.registerActionProvider(className);
    }
}
