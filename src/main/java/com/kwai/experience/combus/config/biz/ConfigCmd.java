/*
 * Holds the command name sent with the client config request packet.
 */
package com.kwai.experience.combus.config.biz;

public interface ConfigCmd
{
    public static final String CLIENT_CONFIG_GET = "Client.Config.Get";
}
