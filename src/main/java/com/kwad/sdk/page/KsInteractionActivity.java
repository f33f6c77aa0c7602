/*
 * Runs a full-screen video ad page for a template passed in the launching intent. buildIntent
 * packs the template, orientation flag and show-scene string into extras and parks the caller's
 * listener in a static field. onCreate then applies orientation, reads the template and builds the
 * views, player and end bar, playing the video from the disk cache and starting a countdown.
 * WeakHandler ticks call handleMessage once a second until the close button fades in; video
 * completion, a player error or closing the page lead to listener callbacks and AdReporter
 * reports. The back key is ignored until closing is enabled, and the page-dismiss callback fires
 * at most once per instance.
 */
package com.kwad.sdk.page;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.cache.DiskCacheManager;
import com.kwad.sdk.export.i.KsInteractionAd;
import com.kwad.sdk.export.proxy.AdVideoPlayerCreatorProxy;
import com.kwad.sdk.export.proxy.AdVideoPlayerProxy;
import com.kwad.sdk.log.Logger;
import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.AdReporter;
import com.kwad.sdk.utils.JsonUtils;
import com.kwad.sdk.utils.ResourceUtils;
import com.kwad.sdk.utils.WeakHandler;
import com.kwad.sdk.widget.AdVideoPlayendbar;
import com.kwad.sdk.widget.AdVideoPlayendbarH5;
import com.kwad.sdk.widget.AwardWebviewPage;
import com.kwad.sdk.widget.SafeTextureView;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class KsInteractionActivity extends BaseActivity implements View.OnClickListener, WeakHandler.HandlerCallback {

    /**
     * Static, so buildIntent can set it before any instance exists. Every instance shares it; each
     * buildIntent call replaces it and onDestroy sets it to null.
     */
    public static KsInteractionAd.AdInteractionListener listener;
    /**
     * The what value of countdown messages; removeMessages with it cancels any pending tick.
     */
    private static final int MSG_TIME_COUNT = 241;
    /**
     * Values written to closeType: FORCE on a player error, COMPLETE once the video ends, and USER
     * when close is tapped before closing is enabled.
     */
    private static final int CLOSE_TYPE_FORCE = 0;
    private static final int CLOSE_TYPE_COMPLETE = 1;
    private static final int CLOSE_TYPE_USER = 2;
    /**
     * Messages sent here are delivered back to handleMessage on this activity.
     */
    private WeakHandler handler = new WeakHandler(this);
    private AdTemplateSsp adTemplate;
    private AdVideoPlayerProxy videoPlayer;
    private SafeTextureView videoTextureView;
    private ImageView thumbImage;
    private View closeButton;
    private boolean closeEnabled;
    private boolean videoCompleted;
    private View playEndBar;
    /**
     * Milliseconds left on the countdown, including one extra second that the first, immediate
     * tick uses up.
     */
    private long remainingTime;
    /**
     * Only compared against zero; the stored clock time itself is never used in arithmetic.
     */
    private long pauseTime;
    private int closeType = CLOSE_TYPE_USER;
    private ImageView soundSwitch;
    private TextView timeCountText;
    boolean portrait;
    private boolean pageShown;
    /**
     * Lets finish and onDestroy both call notifyPageDismiss while the listener hears onPageDismiss
     * only once.
     */
    private boolean dismissNotified;
    /**
     * Stays null when no show scene was given; it is passed along with every AdReporter call.
     */
    private JSONObject showSceneExt;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the page. initTemplate finishes the
     * page unless the template extra turns out to be an AdTemplateSsp.
     */
    public static Intent buildIntent(Context context, @NonNull AdTemplateBase adTemplate,
                                     KsInteractionAd.AdInteractionListener adInteractionListener, Boolean isVertical, String showScene) {
        Intent intent = new Intent();
        intent.setClass(context, KsInteractionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_template", adTemplate);
        intent.putExtra("screen_orientation", isVertical);
        intent.putExtra("key_show_scence", showScene);
        listener = adInteractionListener;
        return intent;
    }

    private void applyOrientation() {
        // Falls back to portrait when no orientation flag is found.
        portrait = getIntent().getBooleanExtra("screen_orientation", true);
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // Fills the parent when the video's aspect matches the screen orientation, else uses the video size
    private void adjustVideoLayout(View view, int videoWidth, int videoHeight) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // In portrait, a 720x1280 video fills the parent, while a 1280x720 one gets a 1280x720
        // pixel layout. The cast requires the view to sit in a FrameLayout.
        if (portrait ? videoHeight > videoWidth : videoWidth > videoHeight) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = videoWidth;
            lp.height = videoHeight;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Returns without a template. Code 399 is reported even when no listener is set.
     */
    private void notifyPlayStart(AdVideoPlayerProxy player) {
        if (adTemplate == null) {
            return;
        }
        if (listener != null) {
            Logger.debug("KsAdSDK", "notifyPlayStart");
            listener.onVideoPlayStart();
        }
        AdReporter.report(adTemplate, 399, showSceneExt);
    }

    /**
     * Unlike start and end, a play error is only passed to the listener and nothing is reported.
     */
    private void notifyPlayError(AdVideoPlayerProxy player, int code, int extra) {
        if (adTemplate == null) {
            return;
        }
        if (listener != null) {
            Logger.debug("KsAdSDK", "notifyPlayError code：" + code + "--extra：" + extra);
            listener.onVideoPlayError(code, extra);
        }
    }

    /**
     * On a missing or wrong-typed extra, adTemplate stays null. finish then skips the dismiss
     * callback, and onCreate skips initViews.
     */
    private void initTemplate() {
        closeEnabled = false;
        pageShown = false;
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("key_template");
        if (!(serializable instanceof AdTemplateSsp)) {
            finish();
            return;
        }
        adTemplate = (AdTemplateSsp) serializable;
        initShowScene();
    }

    private void notifyPlayEnd(AdVideoPlayerProxy player) {
        if (adTemplate == null) {
            return;
        }
        if (listener != null) {
            Logger.debug("KsAdSDK", "notifyPlayEnd");
            listener.onVideoPlayEnd();
        }
    }

    /**
     * A show scene of "feed" yields {"ext_showscene":"feed"}. An empty or null string leaves no
     * extras for reports.
     */
    private void initShowScene() {
        String showScene = getIntent().getStringExtra("key_show_scence");
        if (TextUtils.isEmpty(showScene)) {
            showSceneExt = null;
        } else {
            showSceneExt = new JSONObject();
            JsonUtils.putValue(showSceneExt, "ext_showscene", showScene);
        }
    }

    /**
     * Must run after initTemplate, because initPlayEndBar and every report read adTemplate and
     * showSceneExt.
     */
    private void initViews() {
        videoTextureView = findViewById(ResourceUtils.getId("ksad_video_textureview"));
        soundSwitch = findViewById(ResourceUtils.getId("ksad_video_soundswitch"));
        // Selected means audio is on, matching setAudioEnabled(true) below; onClick relies on this
        // pairing.
        soundSwitch.setSelected(true);
        soundSwitch.setOnClickListener(this);
        closeButton = findViewById(ResourceUtils.getId("ksad_video_close"));
        closeButton.setOnClickListener(this);
        timeCountText = findViewById(ResourceUtils.getId("ksad_video_timecount"));
        thumbImage = findViewById(ResourceUtils.getId("ksad_video_imgThumb"));
        initPlayEndBar();
        AdVideoPlayerCreatorProxy adVideoPlayerCreatorProxy = KsAdSDK.getProxyForAdVideo();
        // Finishing here leaves videoPlayer null, which is why the lifecycle methods check it
        // before use.
        if (null == adVideoPlayerCreatorProxy) {
            finish();
            return;
        }
        videoPlayer = adVideoPlayerCreatorProxy.createVideoPlayer(videoTextureView);
        videoPlayer.setLooping(false);
        videoPlayer.setAudioEnabled(true);
        videoPlayer.setOnPlayerEventListener(new AdVideoPlayerProxy.OnPlayerEventListener() {
            @Override
            public void onPlayerStarted(AdVideoPlayerProxy player) {
                int w = player.getVideoWidth();
                int h = player.getVideoHeight();
                // The thumbnail is sized like the video so the end image shown after completion
                // covers the same area.
                adjustVideoLayout(videoTextureView, w, h);
                adjustVideoLayout(thumbImage, w, h);
                videoCompleted = false;
                notifyPlayStart(player);
            }

            @Override
            public void onPlayerStopped(AdVideoPlayerProxy player) {
            }

            @Override
            public void onCompletion(AdVideoPlayerProxy player) {
                videoCompleted = true;
                notifyPlayEnd(player);
                onVideoCompleted();
            }

            @Override
            public void onBuffering(AdVideoPlayerProxy player, int percent) {
            }

            @Override
            public void onPlayerError(AdVideoPlayerProxy player, int code, int extra) {
                notifyPlayError(player, code, extra);
                onVideoError();
            }
        });
        // Any exception in the chained material lookup, such as a null link, finishes the page.
        try {
            String playUrl = adTemplate.getDefaultAdInfo().adMaterialInfo.getVideoMaterial().materialUrl;
            File videoFile = DiskCacheManager.getInstance().getCacheFile(playUrl);
            // With no cached file nothing plays, yet code 1 is still reported and the countdown
            // still runs, so close eventually appears.
            if (videoFile != null && videoFile.exists()) {
                videoPlayer.play(videoFile.getAbsolutePath());
            }
            AdReporter.report(adTemplate, 1, showSceneExt);
            startCountdown();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The null check keeps a second call from re-binding the bar.
     */
    private void initPlayEndBar() {
        if (playEndBar != null) {
            return;
        }
        // Download ads get the native bar with its own click callback; other ads get the H5 bar,
        // whose clicks go to onClick.
        if (adTemplate.getDefaultAdInfo().isDownloadType()) {
            AdVideoPlayendbar apk = findViewById(ResourceUtils.getId("ksad_playendbar"));
            apk.bindTemplate(adTemplate, showSceneExt);
            apk.setPermissionHelper(new AdVideoPlayendbar.PermissionRequester() {
                @Override
                public void requestPermission(final Runnable pass, String... permissions) {
                    // Bridges the bar's permission request to checkPermissions. A denial only
                    // logs, so the pending action never runs.
                    checkPermissions(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            pass.run();
                        }

                        @Override
                        public void onDenied() {
                            Logger.debug("KsAdSDK", "VideoAd Manifest.permission.WRITE_EXTERNAL_STORAGE it not allowed");
                        }
                    }, permissions);
                }
            });
            apk.setOnAdClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
            playEndBar = apk;
        } else {
            AdVideoPlayendbarH5 h5 = findViewById(ResourceUtils.getId("ksad_playendbar_h5"));
            h5.setTemplateData(adTemplate);
            playEndBar = h5;
            playEndBar.setOnClickListener(this);
        }
        // Either bar is made visible straight away, not only after the video ends.
        playEndBar.setVisibility(View.VISIBLE);
    }

    private void onVideoCompleted() {
        // Shows the cached default image over the finished video. A decode failure hides the
        // thumbnail instead of ending the page.
        final String imageUrl = adTemplate.getDefaultAdInfo().adMaterialInfo.getDefaultImg();
        if (!TextUtils.isEmpty(imageUrl)) {
            File file = DiskCacheManager.getInstance().getCacheFile(imageUrl);
            if (file != null) {
                try {
                    if (file.exists()) {
                        thumbImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        thumbImage.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    thumbImage.setVisibility(View.GONE);
                }
            }
        }
        showCloseButton();
        // Stops any pending tick, since the countdown no longer matters once the video has ended.
        handler.removeMessages(MSG_TIME_COUNT);
        AdReporter.report(adTemplate, 400, showSceneExt);
        closeType = CLOSE_TYPE_COMPLETE;
        markPageShown();
        // Only non-download ads report code 2 and open the award page automatically; download ads
        // rely on their end bar.
        if (!adTemplate.getDefaultAdInfo().isDownloadType()) {
            AdReporter.report(adTemplate, 2, showSceneExt);
            openAwardPage();
        }
    }

    private void onVideoError() {
        // Finishing here also fires the dismiss callback through finish.
        closeType = CLOSE_TYPE_FORCE;
        finish();
    }

    private void openAwardPage() {
        AwardWebviewPage.launch(this, adTemplate);
    }

    private void startCountdown() {
        // With adShowDuration 5 and videoDuration 15, showDuration is 5 and remainingTime is 6000.
        // The immediate first tick shows 5s, and the fifth tick after that reaches 0 and shows
        // close. The product is computed in int before it is widened to long.
        int showDuration = Math.min(adTemplate.getDefaultAdInfo().adBaseInfo.adShowDuration,
                adTemplate.getDefaultAdInfo().adMaterialInfo.getVideoMaterial().videoDuration);
        remainingTime = showDuration * 1000 + 1000;
        handler.removeMessages(MSG_TIME_COUNT);
        handler.sendEmptyMessage(MSG_TIME_COUNT);
    }

    private void pauseCountdown() {
        // Cancels the next tick. The time is stored only so resumeCountdown knows a pause
        // happened.
        handler.removeMessages(MSG_TIME_COUNT);
        pauseTime = System.currentTimeMillis();
    }

    private void resumeCountdown() {
        // pauseTime only serves as a flag here. The first onResume after onCreate finds it 0 and
        // posts nothing, because startCountdown already posted the first tick. After a pause, the
        // next tick waits a full second; once the close button shows, no tick is posted.
        if (pauseTime > 0 && !closeEnabled) {
            pauseTime = 0;
            handler.sendEmptyMessageDelayed(MSG_TIME_COUNT, 1000);
        }
    }

    private void showCloseButton() {
        closeEnabled = true;
        handler.removeMessages(MSG_TIME_COUNT);
        // The width is read before the animation starts, so each frame scales from the full width
        // down to zero.
        final int textWidth = timeCountText.getWidth();
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setAlpha(0f);
        // Shrinks and fades out the countdown text while fading in the close button
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = Float.valueOf("" + animation.getAnimatedValue());
                timeCountText.setWidth((int) (textWidth * scale));
                timeCountText.setAlpha(scale);
                closeButton.setAlpha(1f - scale);
            }
        });
        animator.start();
    }

    /**
     * Only sets the flag, once, when a template exists.
     */
    private void markPageShown() {
        if (adTemplate == null || pageShown) {
            return;
        }
        pageShown = true;
    }

    private void notifyPageDismiss() {
        if (adTemplate == null) {
            return;
        }
        // dismissNotified is set before the call, so even a re-entrant finish cannot notify twice.
        if (listener != null && !dismissNotified) {
            dismissNotified = true;
            listener.onPageDismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TIME_COUNT) {
            // Integer division rounds down, so 4500 ms would show 4. A duration of zero or less
            // gives 0 on the first tick, and close shows at once.
            remainingTime -= 1000;
            int seconds = (int) (remainingTime / 1000);
            if (seconds > 0) {
                String text = seconds + "s后可关闭";
                SpannableString styledText = new SpannableString(text);
                // Only the digits are colored: one character for 5s, two for 10s.
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#9BE20D")), 0,
                        String.valueOf(seconds).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                timeCountText.setText(styledText);
                // Each tick schedules the next one, so a single removeMessages call stops the
                // chain.
                handler.sendEmptyMessageDelayed(MSG_TIME_COUNT, 1000);
            } else {
                showCloseButton();
            }
        }
    }

    @Override
    public void finish() {
        Logger.debug("KsAdSDK", "VideoAd Activityfinish");
        // Notifies before the activity goes away. onDestroy's later call is skipped thanks to
        // dismissNotified.
        notifyPageDismiss();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Until the countdown or the video finishes, the back key does nothing.
        if (closeEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getId("ksad_video_close")) {
            // Once closing is enabled, closeType is left as it is, for example COMPLETE after the
            // video ended.
            if (!closeEnabled) {
                closeType = CLOSE_TYPE_USER;
            }
            Logger.debug("KsAdSDK", "click closeBtn ");
            finish();
        } else if (id == ResourceUtils.getId("ksad_video_soundswitch")) {
            // Reads the old selected state before flipping it, so audio and icon stay in step.
            videoPlayer.setAudioEnabled(!soundSwitch.isSelected());
            soundSwitch.setSelected(!soundSwitch.isSelected());
        } else if (id == ResourceUtils.getId("ksad_playendbar_h5")) {
            // Same report code and award page as automatic completion for non-download ads, plus
            // the click callback.
            AdReporter.report(adTemplate, 2, showSceneExt);
            openAwardPage();
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before the layout is inflated.
        applyOrientation();
        setContentView(ResourceUtils.getLayout("ksad_activity_video"));
        initTemplate();
        // initTemplate has already called finish in this case, so no views or player get built.
        if (adTemplate == null) {
            return;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Logger.debug("KsAdSDK", "VideoAd onDestroy");
            notifyPageDismiss();
            if (videoPlayer != null) {
                videoPlayer.release();
            }
            // Clearing the static field drops the reference to the caller's listener once the page
            // is gone.
            listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After completion the player is left alone, and the countdown is paused in every case.
        if (videoPlayer != null && !videoCompleted) {
            videoPlayer.pause();
        }
        pauseCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback only for an unfinished video. resumeCountdown reposts a tick only after
        // a real pause.
        if (videoPlayer != null && !videoCompleted) {
            videoPlayer.resume();
        }
        resumeCountdown();
    }

    /**
     * Only logs; pausing and releasing happen in onPause and onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("KsAdSDK", "VideoAd onStop");
    }
}
