/*
 * Base of an ad template, carrying the position id and the server request id; it is Serializable
 * so the template can travel in an intent.
 */
package com.kwad.sdk.protocol.model;

import java.io.Serializable;

/**
 * What the ad page receives in its intent.
 */
public class AdTemplateBase implements Serializable {
    private static final long serialVersionUID = 1L;

    public long posId;
    /** Server request id, sent back with every report. */
    public long llsid;
}
