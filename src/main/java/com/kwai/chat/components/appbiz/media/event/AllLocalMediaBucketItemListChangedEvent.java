/*
 * An event object carrying the new list of local media bucket items; it keeps the list reference
 * it is given.
 */
package com.kwai.chat.components.appbiz.media.event;

import com.kwai.chat.components.appbiz.media.LocalMediaBucketItem;

import java.util.List;

/**
 * 本地媒体相册列表已更新
 */
public class AllLocalMediaBucketItemListChangedEvent {
    private final List<LocalMediaBucketItem> mBucketItemList;

    public AllLocalMediaBucketItemListChangedEvent(List<LocalMediaBucketItem> bucketItemList) {
        mBucketItemList = bucketItemList;
    }
}
