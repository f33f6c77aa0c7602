/*
 * Builds the bottom bar of a download ad in code and fills it from a template's first AdInfo. On a
 * button click it reports a click, starts a system download of the app and notifies the page.
 * bindTemplate must run before the button is clicked, because the click path reads adTemplate and
 * ext. When a PermissionRequester is set, the click work is handed to it together with the storage
 * permission; without one, the work runs at once.
 */
package com.kwad.sdk.widget;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.sdk.cache.DiskCacheManager;
import com.kwad.sdk.log.Logger;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.AdReporter;

import org.json.JSONObject;

import java.io.File;

/**
 * Bottom bar of an app-download ad: icon, app name, description and a download button. The
 * download needs the storage permission, asked for through the PermissionRequester.
 */
public class AdVideoPlayendbar extends LinearLayout implements View.OnClickListener {
    private final ImageView icon;
    private final TextView name;
    private final TextView description;
    private AdTemplateSsp adTemplate;
    private JSONObject ext;
    /**
     * Optional; when it is null the click skips the permission step.
     */
    private PermissionRequester permissionRequester;
    private OnClickListener adClickListener;

    public AdVideoPlayendbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#CC222222"));
        icon = new ImageView(context);
        // The icon is 48 dp square, converted to pixels by dp.
        addView(icon, new LayoutParams(dp(48), dp(48)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        name = new TextView(context);
        name.setTextColor(Color.WHITE);
        description = new TextView(context);
        description.setTextColor(Color.LTGRAY);
        texts.addView(name);
        texts.addView(description);
        // Zero width with weight 1 lets the text column take whatever space the icon and the
        // button leave.
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = dp(8);
        addView(texts, textsParams);
        Button download = new Button(context);
        download.setText("立即下载");
        download.setOnClickListener(this);
        addView(download);
    }

    private int dp(int value) {
        // Scales by screen density and truncates; for example, 48 dp at density 2.75 gives 132 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void bindTemplate(AdTemplateSsp adTemplate, JSONObject ext) {
        this.adTemplate = adTemplate;
        this.ext = ext;
        // Requires a template with at least one AdInfo, whose base info fills the texts.
        AdInfo.AdBaseInfo baseInfo = adTemplate.getDefaultAdInfo().adBaseInfo;
        name.setText(baseInfo.appName);
        description.setText(baseInfo.adDescription);
        // The icon is shown only if it is already in the disk cache; nothing is downloaded here,
        // so an uncached icon leaves the ImageView empty.
        File iconFile = DiskCacheManager.getInstance().getCacheFile(baseInfo.appIconUrl);
        if (iconFile != null && iconFile.exists()) {
            icon.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
        }
    }

    public void setPermissionHelper(PermissionRequester permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    public void setOnAdClickListener(OnClickListener listener) {
        this.adClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Bundled into one Runnable, so the click report, the download and the listener call
        // happen together and in this order, whether they run now or through the permission
        // requester.
        Runnable download = new Runnable() {
            @Override
            public void run() {
                // Action type 2 is the click event.
                AdReporter.report(adTemplate, 2, ext);
                startDownload();
                if (adClickListener != null) {
                    adClickListener.onClick(AdVideoPlayendbar.this);
                }
            }
        };
        if (permissionRequester != null) {
            permissionRequester.requestPermission(download, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            download.run();
        }
    }

    private void startDownload() {
        AdInfo adInfo = adTemplate.getDefaultAdInfo();
        String url = adInfo.adConversionInfo.appDownloadUrl;
        // With no download url nothing is downloaded, even though the click has already been
        // reported.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(adInfo.adBaseInfo.appName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved in the public Downloads folder under the url's last path segment.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (RuntimeException e) {
            Logger.error("KsAdSDK", "download failed: " + e);
        }
    }

    /**
     * Implemented by the hosting page; it receives the work to run and the permissions that work
     * needs.
     */
    public interface PermissionRequester {
        void requestPermission(Runnable pass, String... permissions);
    }
}
