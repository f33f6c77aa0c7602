/*
 * Tests the static Statistics registry of IStatistics backends. addStatistics returns consecutive
 * indices; an event without an index goes to every registered backend in registration order, an
 * event with an index goes only to that backend, and a removed backend gets nothing more. Recorder
 * writes each event it gets into one shared list, so the list shows both the fan-out and its
 * order. The registry outlives a test, so tearDown empties it.
 */
package com.kwai.chat.components.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        // Backends are held statically, and a left-over Recorder would add calls to the next
        // test's list.
        Statistics.removeAllStatistics();
    }

    @Test
    public void eventsReachEveryBackendInOrderAndIndexedEventsOnlyOne() {
        int first = Statistics.addStatistics(new Recorder("first", calls));
        int second = Statistics.addStatistics(new Recorder("second", calls));
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");

        Statistics.onEvent("LOGIN", params);
        // The third argument sends SHARE to the second backend only, through the two-argument
        // onEvent without parameters.
        Statistics.onEvent("SHARE", 0, second);
        Statistics.removeStatistics(first);
        // After the first backend is removed, an unindexed event reaches only the second.
        Statistics.onEvent("LOGOUT");

        // Indices are handed out one after another, so the second registration gets first + 1.
        assertEquals(first + 1, second);
        assertEquals(java.util.Arrays.asList("first:LOGIN{type=1}", "second:LOGIN{type=1}",
                "second:SHARE", "second:LOGOUT"), calls);
    }

    /** A backend that records "name:eventId" and the parameters of each event it gets. */
    public static class Recorder implements IStatistics {
        private final String name;
        private final Collection<String> calls;

        public Recorder(String name, Collection<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        @Override
        public void onEvent(String eventId, int eventCustomValue) {
            calls.add(name + ":" + eventId);
        }

        @Override
        public void onEvent(String eventId, HashMap eventParameters, int eventCustomValue) {
            // Parameters are appended through HashMap's toString, so LOGIN with type 1 is recorded
            // as "first:LOGIN{type=1}".
            calls.add(name + ":" + eventId + eventParameters);
        }

        /**
         * The remaining callbacks are left empty; the test checks only onEvent calls.
         */
        @Override
        public void onEventValue(String eventId, Map<String, String> eventParameters, int eventLabel,
                                 int eventCustomValue) {
        }

        @Override
        public void onResume(Context context, int eventCustomValue) {
        }

        @Override
        public void onPause(Context context, int eventCustomValue) {
        }

        @Override
        public void onPageStart(String pageId, int eventCustomValue) {
        }

        @Override
        public void onPageEnd(String pageId, int eventCustomValue) {
        }
    }
}
