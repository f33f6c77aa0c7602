/*
 * Event carrying one public, mutable boolean, remoteSucc, which its constructor fills in.
 */
package com.kwai.experience.combus.config.event;

public class ClientConfigUpdateEvent {
    /**
     * 是否配置生效
     */
    public boolean remoteSucc;

    public ClientConfigUpdateEvent(boolean remoteSucc) {
        this.remoteSucc = remoteSucc;
    }
}
