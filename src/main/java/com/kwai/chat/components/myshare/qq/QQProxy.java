/*
 * Runs a QQ or Qzone share inside a short-lived activity. The static shareQQ or shareQZone
 * launchers start it with platform 4 or 5 and the share info in the intent, onShare picks the
 * target, and the two share methods fill an SDK parameter bundle for either a web share or a
 * picture share. Images given as resource ids or http URLs are first written to one fixed cache
 * file, which every share reuses. The Tencent instance made in onCreateAPI is used for each share
 * and released in onDestroy, and SDK results come back through onActivityResult to one listener
 * that finishes the activity.
 */
package com.kwai.chat.components.myshare.qq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.kwai.chat.components.myshare.base.ShareBaseActivity;
import com.kwai.chat.components.myshare.base.data.PicInfo;
import com.kwai.chat.components.myshare.base.data.ShareInfo;
import com.kwai.chat.components.myshare.base.data.WebInfo;
import com.kwai.chat.components.myshare.base.util.BitmapUtils;
import com.kwai.chat.components.myshare.base.util.DownLoader;
import com.kwai.chat.components.myshare.base.util.UrlUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * platform, appId and appName are not declared here and come from ShareBaseActivity; the static
 * launchers put the matching values into the intent extras.
 */
public class QQProxy extends ShareBaseActivity {

    /**
     * Created in onCreateAPI; shareToQQ, shareToQZone and onDestroy all use it without a null
     * check, so it must be set before any of them runs.
     */
    private Tencent qqApi;

    @Override
    protected void onCreateAPI(Bundle savedInstanceState) {
        // Built from the inherited appId with the application context.
        qqApi = Tencent.createInstance(appId, getApplicationContext());
    }

    /**
     * 对分享内容进行梳理
     */
    @Override
    protected void onShare(ShareInfo shareInfo) {
        if (shareInfo == null) {
            // A null share info returns without calling the SDK or finish.
            return;
        }
        // 4: QQ, 5: QQ空间
        if (platform == 4) {
            // Any platform value other than 4 or 5 sends nothing.
            shareToQQ(shareInfo);
        } else if (platform == 5) {
            shareToQZone(shareInfo);
        }
    }


    /**
     * 分享到QQ
     */
    private void shareToQQ(ShareInfo shareInfo) {
        // Final because the thumbnail download callback below captures it and fills it in later. A
        // share info that is neither web nor picture leaves it unused and sends nothing.
        final Bundle params = new Bundle();
        //网页分享
        if (shareInfo.isWebType()) {
            // Web share: sends req_type 1 with title, target URL and summary, plus one imageUrl
            // chosen by the form of the image URL.
            WebInfo webInfo = (WebInfo) shareInfo;
            params.putInt("req_type", 1);
            params.putInt("cflag", 0);
            params.putString("title", webInfo.getTitle());
            params.putString("targetUrl", webInfo.getActionUrl());
            params.putString("summary", webInfo.getDescription());
            String iconUrl = webInfo.getImageUrl();
            if (UrlUtils.isResUrl(iconUrl)) {
                // parseInt turns the resource URL string into the resource id, so a resource URL
                // must be a decimal number here.
                int resId = Integer.parseInt(iconUrl);
                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), resId);
                // The decoded bitmap is written as PNG to the fixed cache file, replacing any
                // earlier share image, and that file's path is what the SDK receives.
                BitmapUtils.bitmapToImage(iconBitmap, new File(QQConfig.QQ_SHARE_DIR, QQConfig.QQ_SHARE_NAME), Bitmap.CompressFormat.PNG);
                // Recycled right after writing, since only the file is used from here on.
                iconBitmap.recycle();
                params.putString("imageUrl", QQConfig.QQ_SHARE_DIR + QQConfig.QQ_SHARE_NAME);
            } else if (UrlUtils.isLocalFileUrl(iconUrl)) {
                // Strips the first seven characters of the local-file URL and passes the rest as
                // imageUrl.
                params.putString("imageUrl", iconUrl.substring(7));
            } else if (UrlUtils.isHttpUrl(iconUrl)) {
                params.putString("imageUrl", iconUrl);
            } else {
                // With no recognised image form, imageUrl is sent as null.
                params.putString("imageUrl", null);
            }
            params.putString("appName", appName);
            // Each outcome reaches qqShareListener, which finishes this activity.
            qqApi.shareToQQ(QQProxy.this, params, qqShareListener);
        }
        //分享图片
        else if (shareInfo.isPicType()) {
            // Picture share: req_type 5 with cflag 0, and the image is always handed over as
            // imageLocalUrl.
            PicInfo picInfo = (PicInfo) shareInfo;
            params.putInt("req_type", 5);
            params.putInt("cflag", 0);
            String imageUrl = picInfo.getImageUrl();
            if (UrlUtils.isResUrl(imageUrl)) {
                int resId = Integer.parseInt(imageUrl);
                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), resId);
                BitmapUtils.bitmapToImage(iconBitmap, new File(QQConfig.QQ_SHARE_DIR, QQConfig.QQ_SHARE_NAME), Bitmap.CompressFormat.PNG);
                iconBitmap.recycle();
                params.putString("imageLocalUrl", QQConfig.QQ_SHARE_DIR + QQConfig.QQ_SHARE_NAME);
                params.putString("appName", appName);
                qqApi.shareToQQ(QQProxy.this, params, qqShareListener);
            } else if (UrlUtils.isHttpUrl(imageUrl)) {
                // 先下载图片缩略图
                new DownLoader().loadThumbImage(imageUrl, QQProxy.this, new DownLoader.DownLoaderListener() {
                    // The share starts only here, after the thumbnail bytes arrive, not when
                    // loadThumbImage returns; the bytes go to the same fixed cache file.
                    @Override
                    public void onLoadThumbSuccess(byte[] thumbData) {
                        //图片下载完毕
                        File imageFile = BitmapUtils.byteToImage(thumbData, QQConfig.QQ_SHARE_DIR, QQConfig.QQ_SHARE_NAME);
                        params.putString("imageLocalUrl", imageFile.getPath());
                        params.putString("appName", appName);
                        qqApi.shareToQQ(QQProxy.this, params, qqShareListener);
                    }

                    @Override
                    public void onLoadThumbFailed() {
                        // 图片下载失败，直接中断
                        QQProxy.this.finish();
                    }
                });
            } else {
                // Any other value, including a local-file URL, is passed unchanged as
                // imageLocalUrl, with no prefix stripped as in the web branch.
                params.putString("imageLocalUrl", imageUrl);
                params.putString("appName", appName);
                qqApi.shareToQQ(QQProxy.this, params, qqShareListener);
            }
        }
    }


    /**
     * 分享到QQ空间
     */
    private void shareToQZone(ShareInfo shareInfo) {
        // Final for the same callback capture as in shareToQQ.
        final Bundle params = new Bundle();

        // 网页分享，包括普通文本分享
        if (shareInfo.isWebType()) {
            WebInfo webInfo = (WebInfo) shareInfo;
            // Uses the same keys as the QQ web share, except that imageUrl is a list and appName
            // is put before it.
            params.putInt("req_type", 1);
            params.putInt("cflag", 0);
            params.putString("title", webInfo.getTitle());
            params.putString("summary", webInfo.getDescription());
            params.putString("targetUrl", webInfo.getActionUrl());
            params.putString("appName", appName);
            // Holds at most one image and is sent empty when the image URL matches none of the
            // three forms, where the QQ web branch sends null instead.
            ArrayList<String> iconUrls = new ArrayList<>(1);
            String iconUrl = webInfo.getImageUrl();
            if (UrlUtils.isResUrl(iconUrl)) {
                int resId = Integer.parseInt(iconUrl);
                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), resId);
                BitmapUtils.bitmapToImage(iconBitmap, new File(QQConfig.QQ_SHARE_DIR, QQConfig.QQ_SHARE_NAME), Bitmap.CompressFormat.PNG);
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    iconBitmap.recycle();
                }
                iconUrls.add(QQConfig.QQ_SHARE_DIR + QQConfig.QQ_SHARE_NAME);
            } else if (UrlUtils.isHttpUrl(iconUrl)) {
                iconUrls.add(iconUrl);
            } else if (UrlUtils.isLocalFileUrl(iconUrl)) {
                iconUrls.add(iconUrl.substring(7));
            }
            params.putStringArrayList("imageUrl", iconUrls);
            // Only web content goes through shareToQzone; the picture branch below calls
            // shareToQQ.
            qqApi.shareToQzone(QQProxy.this, params, qqShareListener);
        }
        //分享图片，通过QQ分享并自动打开QQ空间
        else if (shareInfo.isPicType()) {
            PicInfo picInfo = (PicInfo) shareInfo;
            params.putInt("req_type", 5);
            // cflag is 1 here while every other bundle uses 0; otherwise the image handling
            // matches the QQ picture branch step for step.
            params.putInt("cflag", 1);
            String imageUrl = picInfo.getImageUrl();
            if (UrlUtils.isResUrl(imageUrl)) {
                int resId = Integer.parseInt(imageUrl);
                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), resId);
                BitmapUtils.bitmapToImage(iconBitmap, new File(QQConfig.QQ_SHARE_DIR, QQConfig.QQ_SHARE_NAME), Bitmap.CompressFormat.PNG);
                iconBitmap.recycle();
                params.putString("imageLocalUrl", QQConfig.QQ_SHARE_DIR + QQConfig.QQ_SHARE_NAME);
                params.putString("appName", appName);
                // Sent with shareToQQ, not shareToQzone, with the cflag set above.
                qqApi.shareToQQ(QQProxy.this, params, qqShareListener);
            } else if (UrlUtils.isHttpUrl(imageUrl)) {
                // 先下载图片缩略图
                new DownLoader().loadThumbImage(imageUrl, QQProxy.this, new DownLoader.DownLoaderListener() {
                    // Same download-then-share flow as in shareToQQ, writing to the same cache
                    // file.
                    @Override
                    public void onLoadThumbSuccess(byte[] thumbData) {
                        //图片下载完毕
                        File imageFile = BitmapUtils.byteToImage(thumbData, QQConfig.QQ_SHARE_DIR, QQConfig.QQ_SHARE_NAME);
                        params.putString("imageLocalUrl", imageFile.getPath());
                        params.putString("appName", appName);
                        qqApi.shareToQQ(QQProxy.this, params, qqShareListener);
                    }

                    @Override
                    public void onLoadThumbFailed() {
                        // 图片下载失败，直接中断
                        QQProxy.this.finish();
                    }
                });
            } else {
                // As in shareToQQ, a value that is neither a resource nor an http URL is passed
                // through unchanged.
                params.putString("imageLocalUrl", imageUrl);
                params.putString("appName", appName);
                qqApi.shareToQQ(QQProxy.this, params, qqShareListener);
            }
        }
    }

    /**
     * Shared by every share call and by onActivityResult; cancel, complete and error all finish
     * the activity, so it closes once the SDK reports any result.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            QQProxy.this.finish();
        }

        @Override
        public void onComplete(Object response) {
            QQProxy.this.finish();
        }

        @Override
        public void onError(UiError uiError) {
            QQProxy.this.finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SDK instance after the base teardown, relying on qqApi having been created
        // in onCreateAPI.
        qqApi.releaseResource();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103: QQ分享, 10104: QQ空间分享
        if (requestCode == 10103) {
            // Only the two SDK request codes are forwarded, both to the same listener; any other
            // result is dropped and super is not called.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        } else if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }


    /**
     * Does nothing when share info or context is null; otherwise it starts this activity with
     * platform 4 and the app id and name as extras.
     */
    public static void shareQQ(ShareInfo shareInfo, Context context, String appId, String appName) {
        if (shareInfo == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, QQProxy.class);
        intent.putExtra(ShareBaseActivity.KEY_PLATFORM_TYPE, 4);
        intent.putExtra(ShareBaseActivity.KEY_SHARE_INFO, shareInfo);
        intent.putExtra(ShareBaseActivity.KEY_APP_ID, appId);
        intent.putExtra(ShareBaseActivity.KEY_APP_NAME, appName);
        context.startActivity(intent);
    }


    /**
     * Same as shareQQ except for platform extra 5, which routes onShare to shareToQZone.
     */
    public static void shareQZone(ShareInfo shareInfo, Context context, String appId, String appName) {
        if (shareInfo == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, QQProxy.class);
        intent.putExtra(ShareBaseActivity.KEY_PLATFORM_TYPE, 5);
        intent.putExtra(ShareBaseActivity.KEY_SHARE_INFO, shareInfo);
        intent.putExtra(ShareBaseActivity.KEY_APP_ID, appId);
        intent.putExtra(ShareBaseActivity.KEY_APP_NAME, appName);

        context.startActivity(intent);
    }
}
