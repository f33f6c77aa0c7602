/*
 * Shows the h5Url of a template's first AdInfo in a full-screen dialog, with a WebView and a close
 * label pinned to the top end corner. An empty url returns at once, before any dialog is created.
 * Each launch builds a new dialog and WebView, and the close label only dismisses the dialog.
 */
package com.kwad.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwad.sdk.protocol.model.AdTemplateSsp;

/**
 * The ad's landing page, in a full-screen dialog over the ad page.
 */
public class AwardWebviewPage {

    public static void launch(Context context, AdTemplateSsp adTemplate) {
        // The template needs at least one AdInfo.
        String url = adTemplate.getDefaultAdInfo().adConversionInfo.h5Url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        WebView webView = new WebView(context);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.parseColor("#99000000"));
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        // Loading starts before show, so the page may already be fetching when the dialog appears.
        webView.loadUrl(url);
        dialog.show();
    }
}
