/*
 * Tests StatisticsBiz against StatisticsContentProvider created under its authority. Three rows
 * are inserted for two users, one of them with statistics type 1, which orders first. The test
 * then checks ordering, per-user and single-row queries, the delete that keeps only type 1 rows,
 * delete by id, and that an empty table reads back as null.
 */
package com.kwai.chat.components.statistics.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.kwai.chat.components.clogic.data.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsStoreTest {

    @Test
    public void rowsAreStoredQueriedAndDeletedThroughTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // GlobalData gets the app first, then the provider is created under the authority
        // StatisticsBiz's calls go to.
        GlobalData.initialize(app, app);
        Robolectric.buildContentProvider(StatisticsContentProvider.class)
                .create("com.kwai.experience.liveshow.statistics");
        StatisticsBiz.insert(app, row("42", "VIEW", 0));
        // The only row with type 1, the kind that must be sent, so it survives the non-must
        // delete.
        StatisticsBiz.insert(app, row("42", "PAY", 1));
        StatisticsBiz.insert(app, row("7", "SHARE", 0));

        List<StatisticsDataObj> all = StatisticsBiz.getAllStatisticsData(app);
        assertEquals(3, all.size());
        // Rows that must be sent come first, then the newest.
        assertEquals("PAY", all.get(0).getEventId());
        assertEquals("SHARE", all.get(1).getEventId());
        // User 42 owns two of the three rows.
        assertEquals(2, StatisticsBiz.getStatisticsDataByUserId(app, "42").size());
        // Asked with 1, this query returns a single row.
        assertEquals(1, StatisticsBiz.getStatisticsData(app, 1).size());

        // Only the PAY row is left, still carrying the version name from its constructor.
        StatisticsBiz.deleteAllNonMustBeSuccessStatisticsData(app);
        List<StatisticsDataObj> left = StatisticsBiz.getAllStatisticsData(app);
        assertEquals(1, left.size());
        assertEquals("1.0", left.get(0).getVersionName());

        StatisticsBiz.deleteStatisticsData(app, Collections.singletonList(left.get(0).getId()));
        // Once the last row is deleted, the full query returns null rather than an empty list.
        assertNull(StatisticsBiz.getAllStatisticsData(app));
    }

    private static StatisticsDataObj row(String userId, String eventId, int statisticsType) {
        // The constructor's argument is the version name read back as "1.0".
        StatisticsDataObj row = new StatisticsDataObj("1.0");
        row.setUserId(userId);
        row.setEventId(eventId);
        row.setValue("{}");
        row.setStatisticsType(statisticsType);
        return row;
    }
}
