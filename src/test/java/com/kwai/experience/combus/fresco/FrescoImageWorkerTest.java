/*
 * Checks the Fresco-based image loader in several ways: the bitmap cache size derived from the
 * memory class, the controller and rounding set on a drawee view, a border color reaching an image
 * already shown, a real file decode, and the sample size helper. app() prepares the global app
 * data the loader reads, and each drawing test calls initFresco first. The file test runs with
 * native graphics and waits by spinning the main looper.
 */
package com.kwai.experience.combus.fresco;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.drawable.Rounded;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.image.ImageInfo;
import com.kwai.chat.components.appbiz.data.BaseImageData;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrescoImageWorkerTest {

    /**
     * Robolectric gives each test a new application, so each test sets the global app again before
     * any loader code runs.
     */
    private static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        return app;
    }

    /**
     * Sets the shadow memory class and returns the bitmap cache limit in whole megabytes,
     * truncated by integer division.
     */
    private static int bitmapCacheMb(ActivityManager am, int memoryClass) {
        shadowOf(am).setMemoryClass(memoryClass);
        return new FrescoMemoryCacheParamsSupplier(am).getBitmapMemorySupplier().get().maxCacheSize / ByteConstants.MB;
    }

    @Test
    public void memoryCachesGrowWithTheDevicesMemoryClass() {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Traced: a class of 24 gives 4, 48 gives 6, 96 gives 12 and 256 gives 32. The size grows
        // with the class but is relatively larger at the low end.
        assertEquals(4, bitmapCacheMb(am, 24));
        assertEquals(6, bitmapCacheMb(am, 48));
        assertEquals(12, bitmapCacheMb(am, 96));
        assertEquals(32, bitmapCacheMb(am, 256));
    }

    @Test
    public void initializedFrescoLoadsIntoTheDraweeViews() {
        Application app = app();
        FrescoImageWorker.initFresco(app);
        assertTrue(Fresco.hasBeenInitialized());

        EpisodeDraweeView view = new EpisodeDraweeView(app);
        BaseImageData data = new BaseImageData();
        data.filePath = "/sdcard/a.jpg";
        data.url = "http://images.example/a.jpg";
        data.lowResUrl = "http://images.example/a_small.jpg";
        data.isCircle = true;
        data.overlayColor = Color.WHITE;
        assertTrue(FrescoImageWorker.loadImage(data, view));
        // Null data returns false and leaves the controller from the first load in place, which
        // the next check relies on.
        assertFalse(FrescoImageWorker.loadImage(null, view));

        PipelineDraweeController controller = (PipelineDraweeController) view.getController();
        // Both the file path and the url end in a.jpg, so this only shows that one of them went
        // into the request.
        assertTrue(controller.toString(), controller.toString().contains("a.jpg"));
        RoundingParams rounding = view.getHierarchy().getRoundingParams();
        assertTrue(rounding.getRoundAsCircle());
        assertEquals(Color.WHITE, rounding.getOverlayColor());
        // A circle with an overlay color uses the overlay rounding method.
        assertEquals(RoundingParams.RoundingMethod.OVERLAY_COLOR, rounding.getRoundingMethod());
    }

    /**
     * Walks the drawable tree depth first. Forwarding drawables are unwrapped, array layers are
     * tried in order, and the first Rounded found wins. Any other drawable is returned only if it
     * is itself Rounded, otherwise null.
     */
    private static Rounded rounded(Drawable drawable) {
        if (drawable instanceof ForwardingDrawable) {
            return rounded(((ForwardingDrawable) drawable).getDrawable());
        }
        // The instanceof check runs in the loop condition, so a non-array drawable leaves the loop
        // at once.
        for (int i = 0; drawable instanceof ArrayDrawable && i < ((ArrayDrawable) drawable).getNumberOfLayers(); i++) {
            Rounded rounded = rounded(((ArrayDrawable) drawable).getDrawable(i));
            if (rounded != null) {
                return rounded;
            }
        }
        return drawable instanceof Rounded ? (Rounded) drawable : null;
    }

    @Test
    public void aBorderColorReachesTheImageAlreadyShown() {
        FrescoImageWorker.initFresco(app());
        EpisodeDraweeView view = new EpisodeDraweeView(app());
        view.setRoundAsCircle(true);
        // The image is set before the border color, so the check shows the color reaches the
        // existing rounded drawable.
        view.getHierarchy().setImage(new ColorDrawable(Color.RED), 1f, true);
        view.setBorderColor(Color.BLUE);
        assertEquals(Color.BLUE, rounded(view.getHierarchy().getTopLevelDrawable()).getBorderColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileImageArrivesInTheDrawee() throws Exception {
        Application app = app();
        FrescoImageWorker.initFresco(app);
        File file = new File(app.getCacheDir(), "arrives.png");
        // Writes a 48 by 32 PNG with ImageIO, which native graphics mode can then decode.
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", file);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        EpisodeDraweeView view = new EpisodeDraweeView(screen.get());
        screen.get().setContentView(view);
        // The activity is made visible so the view is attached and shown while the image loads.
        screen.start().resume().visible();
        BaseImageData data = new BaseImageData();
        data.filePath = file.getPath();
        // Holds whichever callback arrives, the image info or the failure, and ends the wait.
        AtomicReference<Object> result = new AtomicReference<>();
        FrescoImageWorker.loadImage(data, view, new CustomFrescoBaseControllerListener(view, data) {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                result.set(imageInfo);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                result.set(throwable);
            }
        });
        // Waits up to ten seconds, running main looper tasks where the listener callbacks are
        // delivered.
        KwaiLinkClientManagerTest.await(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof ImageInfo);
        assertEquals(48, ((ImageInfo) result.get()).getWidth());
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoThatKeepsTheViewCovered() {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // For 4000x3000 to 500x500, halving gives 2000x1500, then 1000x750, both still covering
        // the target, so the result is 4. Going to 8 would give 500x375, below 500 high. A target
        // equal to the image gives 1.
        assertEquals(4, FrescoImageWorker.calculateInSampleSize(options, 500, 500));
        assertEquals(1, FrescoImageWorker.calculateInSampleSize(options, 4000, 3000));
    }
}
