/*
 * A single policy value, NORMAL, is defined.
 */
package com.kuaishou.android.vader.config;

/**
 * What the log server asks the client to do with its logs.
 */
public enum LogPolicy {
    NORMAL
}
