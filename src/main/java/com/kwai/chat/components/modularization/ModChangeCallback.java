package com.kwai.chat.components.modularization;

/**
 * The router calls onModChanged only when isAccepted returns true, and calls both while holding
 * its callback lock.
 */
public interface ModChangeCallback {

    /**
     * 是否接收并处理该事件
     *
     * @param event
     * @return
     */
    boolean isAccepted(ModChangeEvent event);

    /**
     * 当数据发生改变
     *
     * @param event
     */
    void onModChanged(ModChangeEvent event);
}
