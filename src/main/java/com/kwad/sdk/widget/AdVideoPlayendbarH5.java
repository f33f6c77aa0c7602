/*
 * Builds the bottom bar of a landing-page ad in code: a weighted column with the app name and
 * description, followed by a fixed details label. setTemplateData fills the texts from the
 * template's first AdInfo, so at least one AdInfo must be present. The bar sets no click listener
 * of its own, so taps are left to whatever hosts it.
 */
package com.kwad.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

/**
 * Bottom bar of an ad with a landing page: title, description and "details". The page handles its
 * clicks.
 */
public class AdVideoPlayendbarH5 extends LinearLayout {
    private final TextView title;
    private final TextView description;

    public AdVideoPlayendbarH5(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#CC222222"));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        description = new TextView(context);
        description.setTextColor(Color.LTGRAY);
        texts.addView(title);
        texts.addView(description);
        // Zero width with weight 1 lets the texts fill the room that the details label leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView details = new TextView(context);
        details.setText("查看详情");
        details.setTextColor(Color.WHITE);
        details.setBackgroundColor(Color.parseColor("#FF5000"));
        // The padding is in raw pixels, not dp, so it looks smaller on dense screens.
        details.setPadding(24, 12, 24, 12);
        addView(details);
    }

    public void setTemplateData(AdTemplateSsp adTemplate) {
        AdInfo.AdBaseInfo baseInfo = adTemplate.getDefaultAdInfo().adBaseInfo;
        title.setText(baseInfo.appName);
        description.setText(baseInfo.adDescription);
    }
}
