/*
 * Callback interface that runs when the service-created broadcast arrives.
 */
package com.kwai.chat.kwailink.client;

/**
 * Told when a link service was created (also in a process that has not bound it).
 */
public interface ServiceCreatedListener {
    void onServiceCreated();
}
