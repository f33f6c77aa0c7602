/*
 * Wraps one StringBuilder for reuse by a pool; the builder lives as long as the object, and only
 * its contents and capacity change between uses.
 */
package com.kwai.chat.components.mylogger;

/**
 * 可复用的StringBuilder
 */
public class StringBuilderObject {
    private final StringBuilder mStringBuilder;

    StringBuilderObject(int capacity) {
        mStringBuilder = new StringBuilder(capacity);
    }

    public StringBuilder getStringBuilder() {
        return mStringBuilder;
    }

    @Override
    public String toString() {
        return mStringBuilder.toString();
    }
}
