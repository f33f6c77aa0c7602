/*
 * Feeds LocalMediaManager a content provider registered under the "media" authority and backed by
 * an in-memory SQLite table, then checks the buckets it builds: a recent-images bucket first, then
 * one per album. Native graphics mode gives real image decoding, which the test relies on when the
 * store has no size for a file. The manager's change event is caught by a listener registered on
 * the event bus around the call.
 */
package com.kwai.chat.components.appbiz.media;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.kwai.chat.components.appbiz.media.event.AllLocalMediaBucketItemListChangedEvent;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalMediaManagerTest {

    /** The media provider: image rows in a SQLite table, queried with the caller's selection and order. */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database, so its rows last only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_data TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored and everything goes to the one table. The caller's projection,
            // selection and sort order reach SQLite unchanged, so the filtering and ordering the
            // test sees come from the manager's own query arguments.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The URI is ignored, which lets addImage pass null.
            db.insert("images", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static class Listener {
        /**
         * Holds the last bucket-list change event delivered while the listener is registered.
         */
        AllLocalMediaBucketItemListChangedEvent event;

        @Subscribe
        public void onEvent(AllLocalMediaBucketItemListChangedEvent event) {
            this.event = event;
        }
    }

    /**
     * Stores a square image, with height equal to width. The _size and date_added columns are left
     * NULL, and date_modified is what fixes the order in the recent-images bucket.
     */
    private static void addImage(MediaProvider provider, String path, String mime, int width, long modified, String bucket) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("mime_type", mime);
        values.put("width", width);
        values.put("height", width);
        values.put("date_modified", modified);
        values.put("bucket_id", bucket);
        values.put("bucket_display_name", bucket);
        provider.insert(null, values);
    }

    @Test
    public void listsRecentImagesAndAlbumsOfPermittedTypes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        MediaProvider provider = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
        // the store gives no size for this one: it is read from the file
        File unsized = new File(app.getCacheDir(), "b1.png");
        // A 48 x 32 image whose sides differ, so the assertions can tell the decoded size apart
        // from the square sizes in the store.
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", unsized);
        // Four rows with modified times 1 to 4. Album A gets a jpeg and a png, and album B gets
        // the unsized png and a gif.
        addImage(provider, "/a1.jpg", "image/jpeg", 10, 1, "A");
        addImage(provider, unsized.getPath(), "image/png", 0, 3, "B");
        addImage(provider, "/a2.png", "image/png", 10, 2, "A");
        addImage(provider, "/b2.gif", "image/gif", 10, 4, "B");
        Listener listener = new Listener();
        EventBusProxy.register(listener);

        List<LocalMediaBucketItem> buckets = LocalMediaManager.getInstance().getAllLocalMediaBucketItem();
        // Unregistered only after the call, so an event posted while the buckets are built is
        // still caught.
        EventBusProxy.unregister(listener);

        // The gif is left out as a type that is not permitted, which leaves three images. That
        // gives three buckets: recent with all three, A with two, and B with one.
        assertEquals(3, buckets.size());
        LocalMediaBucketItem recent = buckets.get(0);
        assertTrue(recent.isRecenetMedia());
        assertEquals("最近图片", recent.geTitle());
        assertEquals(3, recent.size());
        // Newest first by modified time: the unsized png (3) comes before a2 (2) and a1 (1), and
        // the gif (4) is excluded.
        assertEquals(unsized.getPath(), recent.get(0).localPath);
        // The store's width of 0 is replaced by the decoded file's 48 x 32.
        assertEquals(48, recent.get(0).width);
        assertEquals(32, recent.get(0).height);
        assertEquals("A", buckets.get(1).geTitle());
        assertEquals(2, buckets.get(1).size());
        assertEquals(1, buckets.get(2).size());
        assertNotNull(listener.event);

        assertEquals(1, LocalMediaManager.getInstance().getLocalImageList(1).size());
    }
}
