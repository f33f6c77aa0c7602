package com.kwai.chat.components.modularization;

import android.support.annotation.NonNull;

/**
 * ModRouterImpl implements this contract, and ModRouterCenter forwards its static calls to a
 * single instance.
 */
public interface IRouter {

    /**
     * 向路由模块发出请求，返回完成的结果
     *
     * @param request
     * @return
     */
    ModActionResult route(@NonNull ModRequest request);

    /**
     * 广播模块发生了变化消息，接收都可以收到通知
     *
     * @param event
     */
    void broadcastModChange(@NonNull ModChangeEvent event);

    /**
     * 注册模块变化消息通知
     *
     * @param modChangeCallback
     */
    void registerModChangeCallback(@NonNull ModChangeCallback modChangeCallback);

    /**
     * 反注册模块变化消息通知
     *
     * @param modChangeCallback
     */
    void unregisterModChangeCallback(@NonNull ModChangeCallback modChangeCallback);
}
