/*
 * Marks X5 as initialized and posts an event so a waiting player activity can create and load its
 * WebView.
 */
package com.kwai.experience.game;

import com.kwai.chat.components.clogic.event.EventBusProxy;

public class X5InitFinishedEvent {

    public static boolean sInitFinished = false;

    private X5InitFinishedEvent() {
        // empty private constructor
    }

    public static void post() {
        sInitFinished = true;
        EventBusProxy.post(new X5InitFinishedEvent());
    }
}
