/*
 * Empty event class with no fields; only its type carries meaning.
 */
package com.kwai.experience.combus.config.event;

public class ClientConfigInitEvent {
}
