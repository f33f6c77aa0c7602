/*
 * Callback interface for a completed bind of the link service.
 */
package com.kwai.chat.kwailink.client;

/**
 * Told when the client has bound the link service.
 */
public interface KwaiLinkServiceConnectedListener {
    void onKwaiLinkServiceConnected();
}
