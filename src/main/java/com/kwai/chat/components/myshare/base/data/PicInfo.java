/*
 * Picture share content: a single image reference, tagged TYPE_PIC so that isPicType is true.
 */
package com.kwai.chat.components.myshare.base.data;

/**
 * A picture to share: resource id, http url or local path.
 */
public class PicInfo extends ShareInfo {
    private final String mImageUrl;

    public PicInfo(String imageUrl) {
        super(TYPE_PIC);
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
