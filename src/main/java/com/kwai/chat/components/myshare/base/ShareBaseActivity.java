/*
 * Base of the per-platform share screens. onCreate first fills the protected fields from the
 * intent, then calls onCreateAPI, then onShare. Subclasses can therefore rely on appId, appName
 * and platform being set when they build their API, and on that API existing when they share.
 */
package com.kwai.chat.components.myshare.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.chat.components.myshare.base.data.ShareInfo;

/**
 * A transparent activity that shares one ShareInfo to one platform: it reads the platform, the
 * share info and the platform app's id and name from its intent, creates the platform API, then
 * shares.
 */
public abstract class ShareBaseActivity extends Activity {
    public static final String KEY_PLATFORM_TYPE = "key_platform_type";
    public static final String KEY_SHARE_INFO = "share_info";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_NAME = "app_name";

    protected String appId;
    protected String appName;
    protected int platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing platform extra gives 0; missing app id or name extras give null.
        platform = intent.getIntExtra(KEY_PLATFORM_TYPE, 0);
        appId = intent.getStringExtra(KEY_APP_ID);
        appName = intent.getStringExtra(KEY_APP_NAME);
        onCreateAPI(savedInstanceState);
        // getSerializableExtra gives null when the extra is absent, so onShare can receive null. A
        // stored object that is not a ShareInfo makes this cast throw ClassCastException.
        onShare((ShareInfo) intent.getSerializableExtra(KEY_SHARE_INFO));
    }

    protected abstract void onCreateAPI(Bundle savedInstanceState);

    protected abstract void onShare(ShareInfo shareInfo);
}
