/*
 * Data carried by a module change broadcast: the event name, raw JSON, an optional object and the
 * provider name. ModActionProvider.broadcastModChange fills in the provider name before sending.
 */
package com.kwai.chat.components.modularization;

public final class ModChangeEvent {

    public String eventName;

    public String jsonData;

    public Object dataObject;

    public String providerName;

    public ModChangeEvent(String eventName, String jsonData) {
        this(eventName, jsonData, null);
    }

    public ModChangeEvent(String eventName, String jsonData, Object dataObject) {
        this.eventName = eventName;
        this.jsonData = jsonData;
        this.dataObject = dataObject;
    }
}
