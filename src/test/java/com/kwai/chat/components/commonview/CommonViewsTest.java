/*
 * Exercises the common views on a fresh Robolectric activity: text and edit views, the alert
 * dialog, pressed-state image and text backgrounds, round progress, auto-scrolling vertical text,
 * the carousel adapters, the banner dots and the indexable list's section bar. The helpers build
 * one-attribute sets, lay a view out at an exact size without a window, and make touch events at
 * the current uptime. Timing is driven through Robolectric's main looper.
 */
package com.kwai.chat.components.commonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.kwai.chat.components.commonview.baseview.BaseEditText;
import com.kwai.chat.components.commonview.baseview.BaseTextView;
import com.kwai.chat.components.commonview.carousel.BannerIndicateView;
import com.kwai.chat.components.commonview.carousel.CarouselViewAdapter;
import com.kwai.chat.components.commonview.carousel.CustomCarouselViewAdapter;
import com.kwai.chat.components.commonview.imageview.AlphaAnimatedDrawable;
import com.kwai.chat.components.commonview.imageview.AlphaAnimatedImageView;
import com.kwai.chat.components.commonview.indexablelistview.IndexableListView;
import com.kwai.chat.components.commonview.mydialog.MyAlertDialog;
import com.kwai.chat.components.commonview.textview.MultiStyleTextView;
import com.kwai.chat.components.commonview.textview.VerticalTextView;
import com.kwai.chat.components.commonview.view.RoundProgressBarTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AttributeSet attrs(int attr, String value) {
        // Builds a set holding only the one attribute, so each view sees nothing else from XML.
        return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
    }

    private static void layout(View view, int width, int height) {
        // Exact measure specs followed by layout at the origin give the view a known size with no
        // window, which the drawing and touch tests depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both now, with no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void baseViews() {
        // (the JVM's native Paint keeps no fake-bold flag, so only the padding rule is checked)
        BaseTextView text = new BaseTextView(activity, attrs(R.attr.fakeBoldText, "true"));
        assertFalse(text.getIncludeFontPadding());

        // typing past the limit drops the new input, not the old tail
        BaseEditText edit = new BaseEditText(activity);
        final List<Integer> limits = new ArrayList<>();
        edit.setMaxLength(5, new BaseEditText.OnCouldNotInputListener() {
            @Override
            public void OnCouldNotInput(BaseEditText editText, int maxLength) {
                limits.add(maxLength);
            }
        });
        // Five characters, already at the limit of 5.
        edit.setText("abxyz");
        edit.setSelection(2);
        // Inserting "12" at the cursor would give 7 characters, so the insert is rejected: the
        // text stays "abxyz", the cursor stays at 2, and the listener is told once with the limit
        // 5.
        edit.getText().insert(2, "12");
        assertEquals("abxyz", edit.getText().toString());
        assertEquals(2, edit.getSelectionEnd());
        assertEquals(Arrays.asList(5), limits);
        edit.setSelection(99);
        // An out-of-range selection is expected to be clamped to the text length 5 instead of
        // throwing.
        assertEquals(5, edit.getSelectionEnd());
    }

    @Test
    public void alertDialogButtonRunsListenerThenCloses() {
        final List<Integer> clicks = new ArrayList<>();
        MyAlertDialog dialog = new MyAlertDialog.Builder(activity)
                .setTitle("title")
                .setMessage("message")
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicks.add(which);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The builder's setCancelable(false) carries over to the created dialog.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs anything posted by the click, so the dismissal is complete before the checks.
        ShadowLooper.idleMainLooper();
        // The listener receives BUTTON_NEUTRAL as its which argument.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEUTRAL), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alphaAnimatedImageDimsWhilePressed() {
        AlphaAnimatedImageView image = new AlphaAnimatedImageView(activity, attrs(R.attr.src, "@drawable/slide_dot"));
        // The src attribute's drawable is wrapped in an AlphaAnimatedDrawable, which the casts
        // below also treat as a BitmapDrawable.
        assertTrue(image.getDrawable() instanceof AlphaAnimatedDrawable);
        image.setPressed(true);
        // Pressing dims the alpha to 120, and releasing restores it to 255.
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getAlpha());
        image.setPressed(false);
        assertEquals(255, ((BitmapDrawable) image.getDrawable()).getAlpha());
    }

    @Test
    public void multiStyleTextSwapsBackgroundOnPress() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.normalBg, "#ff00ff00").addAttribute(R.attr.pressedBg, "#ffff0000").build();
        MultiStyleTextView text = new MultiStyleTextView(activity, attrs);
        assertEquals(Color.GREEN, ((ColorDrawable) text.getBackground()).getColor());
        text.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        // ACTION_DOWN swaps in the pressed colour, and ACTION_UP restores the normal one.
        assertEquals(Color.RED, ((ColorDrawable) text.getBackground()).getColor());
        text.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        assertEquals(Color.GREEN, ((ColorDrawable) text.getBackground()).getColor());
        // a press that a scrolling parent takes over ends as a cancel
        text.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        text.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 1));
        assertEquals(Color.GREEN, ((ColorDrawable) text.getBackground()).getColor());
    }

    @Test
    public void roundProgressClampsAndDraws() {
        RoundProgressBarTextView progress = new RoundProgressBarTextView(activity,
                attrs(R.attr.strokeProgressTailDrawable, "@drawable/slide_dot_highlight"));
        progress.setProgress(150);
        // A value above the maximum is clamped to 100, not rejected.
        assertEquals(100, progress.getProgress());
        try {
            // A negative value throws IllegalArgumentException and leaves the earlier 100 in
            // place.
            progress.setProgress(-1);
            throw new AssertionError("negative progress accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals(100, progress.getProgress());
        }
        try {
            // A maximum of 0 is rejected with IllegalArgumentException.
            progress.setMax(0);
            throw new AssertionError("max 0 accepted");
        } catch (IllegalArgumentException expected) {
        }
        progress.setProgress(30);
        layout(progress, 100, 100);
        // Drawing at 30% onto a real bitmap passes as long as nothing throws.
        progress.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void verticalTextLoopsThroughItsTitles() {
        VerticalTextView text = new VerticalTextView(activity);
        text.setTextList(new ArrayList<>(Arrays.asList("a", "b", "c")));
        // Before scrolling starts, the first title is showing.
        assertEquals("a", ((TextView) text.getCurrentView()).getText().toString());

        // (no slide animations: the looper then has only the scroll messages to run)
        text.setInAnimation(null);
        text.setOutAnimation(null);
        text.startAutoScroll();
        ShadowLooper.idleMainLooper();
        // Running the due messages advances one title, from "a" to "b".
        assertEquals("b", ((TextView) text.getCurrentView()).getText().toString());

        // past one pass through the list it goes on scrolling
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten seconds is far past three titles, yet a task is still scheduled, so scrolling wraps
        // around the list instead of stopping.
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Stops the auto-scroll task.
        text.stopAutoScroll();
    }

    @Test
    public void carouselWrapsPagesAndBannerHighlightsCurrentDot() {
        List<View> pages = Arrays.asList(new View(activity), new View(activity));
        CarouselViewAdapter adapter = new CarouselViewAdapter(pages, 2);
        FrameLayout container = new FrameLayout(activity);
        // With more than one page the count is Integer.MAX_VALUE, so the pager can scroll on
        // without reaching an end.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        // Position 5 maps to page 5 % 2 = 1, which is added to the container.
        assertSame(pages.get(1), adapter.instantiateItem(container, 5));
        assertSame(container, pages.get(1).getParent());
        // A single page gives a count of 1 and an empty list a count of 0, so neither wraps.
        assertEquals(1, new CarouselViewAdapter(pages.subList(0, 1), 1).getCount());
        assertEquals(0, new CarouselViewAdapter(new ArrayList<View>(), 0).getCount());

        final List<String> bound = new ArrayList<>();
        CustomCarouselViewAdapter custom = new CustomCarouselViewAdapter(Arrays.asList("x", "y", "z")) {
            @Override
            public View getPageView() {
                return new View(activity);
            }

            @Override
            public void bindPageView(View view, Object data) {
                bound.add((String) data);
            }
        };
        // Position 4 maps to item 4 % 3 = 1, so "y" is bound to a new page view.
        Object first = custom.instantiateItem(container, 4);
        custom.destroyItem(container, 4, first);
        // Position 6 maps to item 0. It gets the view destroyed above back, rebound with "x", so
        // bound holds "y" then "x".
        assertSame(first, custom.instantiateItem(container, 6));
        assertEquals(Arrays.asList("y", "x"), bound);

        BannerIndicateView banner = new BannerIndicateView(activity);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.banner_indicate_view_height);
        // Laid out at the resource height, so the dots are drawn at the size the resources call
        // for.
        layout(banner, 200, height);
        banner.setIndicateCount(3);
        // With three dots, the middle one is white when it is current and 0xFF999999 grey
        // otherwise.
        assertEquals(Color.WHITE, middleDotColor(banner, 1));
        assertEquals(0xFF999999, middleDotColor(banner, 0));
    }

    /** Colour of the first opaque pixel in the middle column: the centre dot of three. */
    private static int middleDotColor(BannerIndicateView banner, int current) {
        banner.setCurIndex(current);
        Bitmap bitmap = Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888);
        banner.draw(new Canvas(bitmap));
        // Scans the centre column top down and stops at the first fully opaque pixel, skipping the
        // transparent area around the dot.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, y);
            if (Color.alpha(pixel) == 255) {
                return pixel;
            }
        }
        // Reached only if the column has no opaque pixel. The 0 then fails the colour assertions.
        return 0;
    }

    static class SectionAdapter extends ArrayAdapter<String> implements SectionIndexer {
        SectionAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1);
            for (int i = 0; i < 40; i++) {
                // Forty rows named by section letter and index: 'A' + i / 10 gives A0 to A9, B10
                // to B19, and so on up to D39.
                add(String.valueOf((char) ('A' + i / 10)) + i);
            }
        }

        @Override
        public Object[] getSections() {
            return new String[]{"A", "B", "C", "D"};
        }

        @Override
        public int getPositionForSection(int section) {
            // Each section starts ten rows after the previous one, matching the rows built above.
            return section * 10;
        }

        @Override
        public int getSectionForPosition(int position) {
            return position / 10;
        }
    }

    @Test
    public void indexBarTouchJumpsToTheSection() {
        IndexableListView list = new IndexableListView(activity);
        SectionAdapter adapter = new SectionAdapter(activity);
        list.setAdapter(adapter);
        list.setSectionIndexer(adapter);
        layout(list, 400, 850);

        // the bar runs down the right edge; its four slots share the height between the margins
        float density = activity.getResources().getDisplayMetrics().density;
        // Four slots share the height left after the margins. The first slot begins 10 dp from the
        // top, as the touch y below uses.
        float slot = (850 - 4 * 5 * density) / 4;
        // 11 dp in from the right edge, inside the index bar.
        float x = 400 - 11 * density;
        // The y lands in the middle of slot 2 (2.5 slots down), section C, so the list jumps to
        // C's first row, 20. The touch is consumed, so onTouchEvent returns true.
        assertTrue(list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 10 * density + 2.5f * slot)));
        // A second layout lets the new selection show in getFirstVisiblePosition.
        layout(list, 400, 850);
        assertEquals(20, list.getFirstVisiblePosition());

        list.onTouchEvent(touch(MotionEvent.ACTION_UP, x, 10 * density + 2.5f * slot));
        // outside the bar the list scrolls as usual and the section stays
        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10 * density + 3.5f * slot));
        layout(list, 400, 850);
        // Had x = 100 been inside the bar, 3.5 slots down would have been section D at row 30. The
        // first visible row stays 20.
        assertEquals(20, list.getFirstVisiblePosition());
    }
}
