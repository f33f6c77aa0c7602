/*
 * A single callback that receives the exceptions raised while parsing the config, loading ids and
 * running uploads.
 */
package com.kuaishou.android.vader;

/**
 * Where Vader reports the exceptions it catches on its own threads.
 */
public interface Logger {

    void exception(Exception e);
}
