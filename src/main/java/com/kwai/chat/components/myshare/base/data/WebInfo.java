/*
 * Web page share content, tagged TYPE_WEB. All four strings are stored exactly as given, with no
 * checks, so any of them may be null. The icon's form can be told apart with UrlUtils.
 */
package com.kwai.chat.components.myshare.base.data;

/**
 * A web page to share: title, description, the page url and an icon (resource id, file:// path or
 * http url).
 */
public class WebInfo extends ShareInfo {
    private final String mTitle;
    private final String mDescription;
    private final String mActionUrl;
    private final String mImageUrl;

    public WebInfo(String title, String description, String actionUrl, String imageUrl) {
        super(TYPE_WEB);
        mTitle = title;
        mDescription = description;
        mActionUrl = actionUrl;
        mImageUrl = imageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getActionUrl() {
        return mActionUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
