/*
 * Tests MyLog as the front end for two loggers. With an XLoggerImpl writing under the cache's log
 * directory, warnings and errors reach both logcat (read through ShadowLog) and the current day's
 * main_ log file, while debug lines are dropped because debug logging is off. With a hand-written
 * ILogger, records arrive on the logger's own thread carrying numeric priorities. The debug flag
 * is static, so tearDown switches it off for whichever test runs next.
 */
package com.kwai.chat.components.mylogger;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import com.kuaishou.android.vader.VaderPipelineTest;
import com.kwai.chat.components.mylogger.xlog.XLoggerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyLogTest {

    @After
    public void tearDown() {
        // openedLoggerGetsRecordsWithPriorityFlagsOnItsThread turns debug logging on, and the flag
        // outlives the test.
        MyLog.setEnableDebugLog(false);
    }

    @Test
    public void logsToLogcatAndToTheXlogFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "log");
        // The "app" given here shows up in each written line ahead of the tag, as asserted below.
        XLoggerImpl xlog = new XLoggerImpl("app", 0, 0, dir.getPath(), null, false);
        MyLog.init(xlog, context.getPackageName(), context);
        MyLog.setEnableDebugLog(false); // an app started by an earlier test may have turned it on

        MyLog.w("MyLogTest", "warned");
        MyLog.e("MyLogTest", "failed", new IllegalStateException("boom"));
        // Debug logging is off, so this line reaches neither logcat nor the file.
        MyLog.d("MyLogTest", "hidden");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyLogTest");
        // Only the warning and the error are in logcat; the error keeps its throwable, whose
        // message is checked.
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("warned", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("boom", logs.get(1).throwable.getMessage());

        // The file name is main_ followed by the current day as yyyyMMdd, formatted with a fixed
        // locale.
        File file = new File(dir, "main_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        Callable<String> written = () -> file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        // The file is written asynchronously, so it is polled until the error's message appears;
        // until the file exists the read yields an empty string.
        VaderPipelineTest.await(() -> written.call().contains("boom"));
        String text = written.call();
        assertTrue(text, text.contains("app MyLogTest") && text.contains("warned") && text.contains("boom"));
        assertFalse(text.contains("hidden"));
    }

    @Test
    public void openedLoggerGetsRecordsWithPriorityFlagsOnItsThread() throws Exception {
        final List<String> records = new CopyOnWriteArrayList<>();
        final CountDownLatch latch = new CountDownLatch(3);
        // Counts down once per record for tag T, three in all.
        MyLog.init(new ILogger() {
            @Override
            public void log(int priority, String tag, String msg, Throwable tr, long time, long threadId, String threadName) {
                // (other tests' threads may log meanwhile)
                if ("T".equals(tag)) {
                    records.add(priority + " " + tag + " " + msg + " " + Thread.currentThread().getName());
                    latch.countDown();
                }
            }

            @Override
            public void close() {
            }

            @Override
            public void flush(boolean sync) {
            }

            @Override
            public int getLogLevel() {
                return 0;
            }

            @Override
            public void open(HandlerThread thread, String processName, Context context) {
            }
        }, "main", RuntimeEnvironment.getApplication());

        // Debug logging is on, so the d call is delivered too.
        MyLog.setEnableDebugLog(true);
        MyLog.d("T", "d");
        MyLog.w("T", "w");
        MyLog.e("T", "e");
        // Waits at most 30 seconds for all three records before checking their order.
        assertTrue(latch.await(30, TimeUnit.SECONDS));
        // d, w and e arrive as priorities 2, 8 and 16, each on the thread named MyLog-main,
        // matching the "main" passed to init.
        assertEquals("2 T d MyLog-main", records.get(0));
        assertEquals("8 T w MyLog-main", records.get(1));
        assertEquals("16 T e MyLog-main", records.get(2));
    }
}
