/*
 * Callback interface for a lost service, called once a new one is bound.
 */
package com.kwai.chat.kwailink.client;

/**
 * Told when the link service died, once a new one is bound.
 */
public interface KwaiLinkServiceDiedListener {
    void onKwaiLinkServiceDied();
}
