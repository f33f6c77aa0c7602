/*
 * Keeps up to mMaxPooled cleared StringBuilderObjects for reuse, shared across threads through the
 * method locks. obtain hands out the most recently recycled one, since push and poll both work at
 * the head, or makes a new one when the pool is empty. recycle empties a builder and keeps it
 * while there is room.
 */
package com.kwai.chat.components.mylogger;

import java.util.ArrayDeque;

class StringBuilderObjectPool {
    private final int mMaxPooled;
    private final ArrayDeque<StringBuilderObject> mPool = new ArrayDeque<>();

    StringBuilderObjectPool(int maxPooled) {
        mMaxPooled = maxPooled;
    }

    synchronized StringBuilderObject obtain(int capacity) {
        StringBuilderObject object = mPool.poll();
        if (object == null) {
            return new StringBuilderObject(capacity);
        }
        // ensureCapacity only grows the buffer, so a reused builder keeps any larger capacity from
        // earlier uses.
        object.getStringBuilder().ensureCapacity(capacity);
        return object;
    }

    synchronized void recycle(StringBuilderObject object) {
        // A null object, or one arriving when the pool is full, is dropped and left to the garbage
        // collector.
        if (object != null && mPool.size() < mMaxPooled) {
            object.getStringBuilder().setLength(0);
            mPool.push(object);
        }
    }
}
