/*
 * Three upload channels. Records store the ordinal, so reordering or inserting constants changes
 * what stored records mean.
 */
package com.kuaishou.android.vader;

/**
 * The three upload channels. A record keeps its channel as the ordinal.
 */
public enum Channel {
    REAL_TIME,
    HIGH_FREQ,
    NORMAL
}
