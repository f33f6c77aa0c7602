/*
 * Brings up the local servers before the app process, so that MainActivity's launch talks to them,
 * and shuts them down afterwards. A single run drives the home screen for two seconds of looper
 * time, then walks the view tree for text and renders it to a PNG. Native graphics mode is what
 * lets root.draw produce real pixels.
 */
package com.kwai.experience.liveshow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.sdk.KsAdSDK;
import com.kwai.experience.liveshow.launch.AppLaunchInitManager;
import com.kwai.experience.liveshow.launch.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import adserver.AdServer;
import apiserver.ApiServer;
import kwailinkserver.KwaiLinkServer;
import logserver.LogServer;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in servers on 127.0.0.1, starts the app
 * (MyApplication, as TestLiveShowApp with the server environment pointed at them: testing,
 * 127.0.0.1), launches MainActivity as the launcher does, prints the home screen's visible texts and writes a
 * screenshot to target/start/home.png. Not a *Test class, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveShowStart {

    private static KwaiLinkServer sLinkServer;
    private static AdServer sAdServer;

    @BeforeClass
    public static void startServers() throws Exception {
        ApiServer.start(ApiServer.APP_PORTS);
        LogServer.register();
        sLinkServer = new KwaiLinkServer(KwaiLinkServer.DEFAULT_PORT);
        sAdServer = new AdServer(18090, new File("stubs/adserver/material")).start();
        // The ad SDK's server is passed as a system property holding the local ad server's base
        // URL, and it is set before the app starts.
        System.setProperty(KsAdSDK.SERVER_PROPERTY, sAdServer.getBaseUrl());
        System.out.println("stand-in servers on 127.0.0.1: API " + Arrays.toString(ApiServer.APP_PORTS)
                + ", KwaiLink " + sLinkServer.getPort() + ", ads " + sAdServer.getBaseUrl());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // Shut down in the reverse of their start order.
        sAdServer.stop();
        sLinkServer.close();
        ApiServer.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Two seconds of looper time lets delayed launch steps run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // Printed so a run can tell a complete home screen from one whose main init has not
        // finished.
        System.out.println("main init completed: " + AppLaunchInitManager.getInstance().isMainInitCompleted());
        System.out.println("home screen texts:");
        for (String text : visibleTexts(root, new ArrayList<String>())) {
            System.out.println("  " + text);
        }

        // The bitmap is sized to the laid-out decor view; at 360 by 640 dp and xhdpi this is 720
        // by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/home.png");
        // Creates target/start on the first run; if the folder exists, nothing changes.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk in child order that collects non-empty TextView texts into the same list it
     * returns. A view that is not shown is skipped along with its whole subtree, because isShown
     * is false whenever an ancestor is hidden.
     */
    private static List<String> visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }
}
