/*
 * Checks that StatisticUtils.onEvent, called while GlobalData reports a non-main process, sends
 * the event over IPC to the main process's Statistics. A recorder added to Statistics collects
 * every event as a string, and bind requests for StatisticsIpcBinder.TAG are answered by a real
 * MainProcesssIPCServerService. The finally block puts the main-process flag back and removes the
 * recorder even if the test fails, so other tests are not affected.
 */
package com.kwai.experience.combus.statistic;

import static com.kwai.experience.combus.kwailink.KwaiLinkClientManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.statistics.Statistics;
import com.kwai.chat.components.statistics.StatisticsTest;
import com.kwai.experience.combus.ipc.MainProcesssIPCServerService;
import com.kwai.experience.combus.statistic.binder.StatisticsIpcBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An event of another process (the game player's) reaches the statistics of the main process.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsIpcTest {

    @Test
    public void eventOfAnotherProcessIsRecordedInTheMainOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        BlockingQueue<String> recorded = new LinkedBlockingQueue<>();
        // addStatistics returns the index that removeStatistics needs later.
        int index = Statistics.addStatistics(new StatisticsTest.Recorder("main", recorded));
        Intent intent = new Intent(app, MainProcesssIPCServerService.class).setAction(StatisticsIpcBinder.TAG);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MainProcesssIPCServerService.class),
                Robolectric.buildService(MainProcesssIPCServerService.class).create().get().onBind(intent));
        // Only a non-main process sends events through the IPC binder; in the main process they
        // would reach Statistics directly.
        GlobalData.setMainProcess(false);
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("level", "3");
            StatisticUtils.onEvent("GAME_START", params);
            // the client binds on a worker thread and waits for the main looper's callback
            await(() -> !recorded.isEmpty());
            // Sent once the connection exists; recorded.poll then shows that both events arrive in
            // the order they were sent.
            StatisticUtils.onEvent("GAME_END");
        } finally {
            GlobalData.setMainProcess(true);
            Statistics.removeStatistics(index);
        }
        // The recorder's "main" prefix shows the event was handled by the main-process Statistics,
        // and the HashMap parameters appear in braces.
        assertEquals("main:GAME_START{level=3}", recorded.poll());
        assertEquals("main:GAME_END", recorded.poll());
    }
}
