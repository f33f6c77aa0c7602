/*
 * Callback interface through which the link reports its events; a state change gives both codes,
 * e.g. oldState 1 and newState 2 when a connect finishes.
 */
package com.kwai.chat.kwailink.client;

/**
 * Events of the link: credentials wanted or refused, a bad packet, state changes (0
 * disconnected, 1 connecting, 2 connected), a kick-off, and actions dropped after a logoff.
 */
public interface LinkEventListener {
    void onLinkEventGetServiceToken();

    void onLinkEventInvalidPacket();

    void onLinkEventConnectStateChanged(int oldState, int newState);

    void onLinkEventInvalidServiceToken();

    void onLinkEventRelogin(int reasonCode, String reasonMsg);

    void onLinkEventIgnoreActionDueToLogoff();
}
