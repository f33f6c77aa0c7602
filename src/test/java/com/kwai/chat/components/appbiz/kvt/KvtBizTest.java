/*
 * Exercises KvtBiz, a store of string values addressed by a (type, key) pair, between a KvtManager
 * init and release. setUp initialises GlobalData and re-creates the manager, and tearDown releases
 * it. The tests cover single and bulk writes, deletes by key and by key list, the change event
 * posted on a notifying update, and the assertion raised on use before init.
 */
package com.kwai.chat.components.appbiz.kvt;

import android.app.Application;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.mydao.event.DatabaseChangedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KvtBizTest {

    public static class Listener {
        /**
         * Holds the last DatabaseChangedEvent delivered while the listener is registered.
         */
        DatabaseChangedEvent event;

        @Subscribe
        public void onEvent(DatabaseChangedEvent event) {
            this.event = event;
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        // Releasing first means each test starts from a freshly initialised manager even if an
        // earlier test in the process left one open.
        KvtManager.releaseClose();
        KvtManager.init(false, null, 1);
    }

    @After
    public void tearDown() {
        KvtManager.releaseClose();
    }

    @Test
    public void storesUpdatesAndDeletesValuesByTypeAndKey() {
        assertTrue(KvtBiz.updateValue(1, "k", "v1"));
        assertTrue(KvtBiz.updateValue(1, "k", "v2"));
        assertTrue(KvtBiz.updateValue(2, "k", "other"));
        assertEquals("v2", KvtBiz.getValue(1, "k"));
        // The second write to (1, "k") replaced the first instead of adding a row, and the row
        // under type 2 is kept apart, so type 1 holds a single entry.
        assertEquals(1, KvtBiz.getKvtByType(1).size());

        assertTrue(KvtBiz.deleteKvt(1, "k"));
        assertFalse(KvtBiz.isKeyExist(1, "k"));
        assertEquals("other", KvtBiz.getValue(2, "k"));
        // Once its last row is deleted, a type's map is null, not an empty map.
        assertNull(KvtBiz.getKvtMapByType(1));
    }

    @Test
    public void bulkInsertKeepsDistinctTypeKeyPairsAndDeletesByKeyList() {
        // The constructor arguments are key, value, type, as the reads below show. The two objects
        // for (12, "3") collapse into one row, so 2 is returned and the later value "c" wins.
        int inserted = KvtBiz.bulkInsertKvt(Arrays.asList(new KvtDataObj("23", "a", 1),
                new KvtDataObj("3", "b", 12), new KvtDataObj("3", "c", 12)));
        assertEquals(2, inserted);
        assertEquals("a", KvtBiz.getValue(1, "23"));
        assertEquals("c", KvtBiz.getValue(12, "3"));

        KvtBiz.updateValue(1, "x", "1");
        // Removes both type-1 keys in one call. Type 12 is untouched, so its map is still present.
        assertTrue(KvtBiz.deleteKvt(1, Arrays.asList("23", "x")));
        Map<String, KvtDataObj> left = KvtBiz.getKvtMapByType(12);
        assertNotNull(left);
        assertNull(KvtBiz.getKvtMapByType(1));
        // A null key list is reported as a failed delete with false, not an exception.
        assertFalse(KvtBiz.deleteKvt(1, (java.util.List<String>) null));
    }

    @Test
    public void notifyingUpdatePostsRelatedChangeEvent() {
        Listener listener = new Listener();
        EventBusProxy.register(listener);
        try {
            // The fourth argument asks for a change notification. The assertions below expect the
            // event to have reached the listener before it is unregistered.
            KvtBiz.updateValue(3, "k", "v", true);
        } finally {
            EventBusProxy.unregister(listener);
        }
        assertNotNull(listener.event);
        assertTrue(KvtBiz.isRelatedDatabaseChangedEvent(listener.event));
    }

    /**
     * With asserts enabled, a read after release fails with an AssertionError. The finally block
     * turns asserts back off so later tests run without them.
     */
    @Test(expected = AssertionError.class)
    public void useBeforeInitFailsTheAssertWhenEnabled() {
        KvtManager.releaseClose();
        com.kwai.chat.components.mylogger.MyAssert.setEnableAssert(true);
        try {
            KvtBiz.getValue(1, "k");
        } finally {
            com.kwai.chat.components.mylogger.MyAssert.setEnableAssert(false);
        }
    }
}
