/*
 * Checks shared behaviour of the base screens and helpers: BaseActivity closing on
 * FinishActivityEvent, filtered by scope and finish tag; progress dialogs and toasts; posting
 * after destroy; and back key handling through the fragment stack. It also checks the two-state
 * image helper and that the loading dialogs play only the Lottie animations that are visible.
 * TaggedActivity and BackFragment are small subclasses that give each test a finish tag and a back
 * key answer it can control.
 */
package com.kwai.experience.combus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.event.FinishActivityEvent;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManagerTest;
import com.kwai.experience.combus.ui.dialog.LoadingJumpProgressDialog;
import com.kwai.experience.combus.ui.dialog.LoadingProgressDialog;
import com.kwai.experience.combus.ui.tint.TintHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Its finish tag "Tagged" is what the scoped FinishActivityEvents below match against.
     */
    public static class TaggedActivity extends BaseFragmentActivity {
        @Override
        protected String getFinishTag() {
            return "Tagged";
        }
    }

    /**
     * mConsumeBack sets what onBackKeyPressed returns: true keeps the activity open, false lets it
     * finish.
     */
    public static class BackFragment extends BaseFragment {
        boolean mConsumeBack;

        @Override
        public View createLayoutView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void initViews() {
        }

        @Override
        public boolean onBackKeyPressed() {
            return mConsumeBack;
        }
    }

    @Before
    public void setUp() {
        CombusTestEnv.init();
    }

    @Test
    public void finishEventsFinishByScopeAndTag() {
        BaseActivity plain = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TaggedActivity tagged = Robolectric.buildActivity(TaggedActivity.class).setup().get();

        // SCOPE_ALL_EXCLUDED_FINISH_TAG with "Tagged" finishes every base activity except the one
        // carrying that tag; the checks straight after post show that delivery completes during
        // the post call.
        EventBusProxy.post(new FinishActivityEvent(FinishActivityEvent.SCOPE_ALL_EXCLUDED_FINISH_TAG, "Tagged"));
        assertTrue(plain.isFinishing());
        assertFalse(tagged.isFinishing());

        // SCOPE_SPECIFIED_FINISH_TAG finishes only activities whose tag matches, so "Other" leaves
        // the tagged activity open.
        EventBusProxy.post(new FinishActivityEvent(FinishActivityEvent.SCOPE_SPECIFIED_FINISH_TAG, "Other"));
        assertFalse(tagged.isFinishing());
        EventBusProxy.post(new FinishActivityEvent(FinishActivityEvent.SCOPE_SPECIFIED_FINISH_TAG, "Tagged"));
        assertTrue(tagged.isFinishing());
    }

    @Test
    public void progressDialogFromAnyThreadToastsAndNothingAfterDestroy() throws Exception {
        ActivityController<TaggedActivity> controller = Robolectric.buildActivity(TaggedActivity.class).setup();
        TaggedActivity activity = controller.get();

        // The dialog is requested from a thread that is not the UI thread; after join, idling the
        // main looper runs the show it posted.
        Thread worker = new Thread(() -> activity.showProgressDialog("稍候", false));
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("稍候", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
        activity.dismissProgressDialog();
        assertFalse(dialog.isShowing());

        activity.showToastShort("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        // After destroy, postInUIHandler refuses the task and returns false.
        assertFalse(activity.postInUIHandler(() -> { }));
    }

    @Test
    public void backKeyGoesToTheTopFragmentFirst() {
        TaggedActivity activity = Robolectric.buildActivity(TaggedActivity.class).setup().get();
        BackFragment fragment = new BackFragment();
        // Adds the fragment into the content container under the tag "back", then idles the looper
        // so the transaction commits before back is pressed.
        activity.addFragmentToStack(fragment, android.R.id.content, "back", true);
        ShadowLooper.idleMainLooper();

        fragment.mConsumeBack = true;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        fragment.mConsumeBack = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDefaultTwoStateImageHelperSetsTheImage() {
        ImageView image = new ImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // The helper puts the resource on the image drawable and leaves the background empty.
        TintHelper.defaultSetTwoStatusImageView(image, R.drawable.navi_icon_share_normal);
        assertNotNull(image.getDrawable());
        assertNull(image.getBackground());
    }

    @Test
    public void loadingDialogsPlayOnlyTheAnimationTheyShow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records, for each Lottie view, whether it was animating once its composition had loaded.
        Map<LottieAnimationView, Boolean> playingOnceLoaded = new HashMap<>();
        Handler main = new Handler(Looper.getMainLooper());
        List<LottieAnimationView> inflated = new ArrayList<>();
        // The factory intercepts only LottieAnimationView inflation so it can attach the listener;
        // returning null for any other name leaves inflation to the default path.
        LayoutInflater.from(activity).setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return onCreateView(name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if (!name.equals(LottieAnimationView.class.getName())) {
                    return null;
                }
                LottieAnimationView view = new LottieAnimationView(context, attrs);
                // a cached composition loads inside setAnimation, before play: look once the caller is done
                view.addLottieOnCompositionLoadedListener(composition -> main.post(() -> playingOnceLoaded.put(view, view.isAnimating())));
                inflated.add(view);
                return view;
            }
        });
        LoadingProgressDialog.show(activity, false);
        LoadingJumpProgressDialog.show(activity, "稍候", false);
        // The two dialogs together inflate four Lottie views; the wait ends when all four have
        // reported.
        KwaiLinkClientManagerTest.await(() -> playingOnceLoaded.size() == 4);
        for (LottieAnimationView view : inflated) {
            // Each view plays only if it is shown, so hidden animations stay stopped.
            assertEquals(view.isShown(), playingOnceLoaded.get(view));
        }
    }
}
