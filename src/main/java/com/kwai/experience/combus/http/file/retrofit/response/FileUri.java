/*
 * Gson model for an upload reply, holding the "uri" JSON field, read through getUri and shown by
 * toString.
 */
package com.kwai.experience.combus.http.file.retrofit.response;

import com.google.gson.annotations.SerializedName;

public class FileUri {

    @SerializedName("uri")
    private String mUri;

    public String getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        return "FileUri{" +
                "mUri='" + mUri + '\'' +
                '}';
    }
}
