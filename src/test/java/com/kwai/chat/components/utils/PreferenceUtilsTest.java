package com.kwai.chat.components.utils;

import android.app.Application;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void defaultPreferencesRoundTripAndRemove() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(PreferenceUtils.getDefaultString(context, "s", null));
        PreferenceUtils.setDefaultString(context, "s", "v");
        PreferenceUtils.setDefaultBoolean(context, "b", true);
        PreferenceUtils.setDefaultInt(context, "i", 3);
        PreferenceUtils.setDefaultLong(context, "l", 4L);
        assertEquals("v", PreferenceUtils.getDefaultString(context, "s", null));
        assertTrue(PreferenceUtils.getDefaultBoolean(context, "b", false));
        assertEquals(3, PreferenceUtils.getDefaultInt(context, "i", 0));
        assertEquals(4L, PreferenceUtils.getDefaultLong(context, "l", 0L));

        PreferenceUtils.removeDefaultPreference(context, "s");
        assertFalse(PreferenceUtils.hasDefaultKey(context, "s"));
        assertTrue(PreferenceUtils.hasDefaultKey(context, "b"));
    }

    @Test
    public void conversionsFallBackOnBadInput() {
        assertEquals(12, ConvertUtils.getInt(" 12 "));
        assertEquals(0, ConvertUtils.getInt("x"));
        assertEquals(-1000, ConvertUtils.getInt(null, -1000));
        assertEquals(0L, ConvertUtils.getLong(null));
        assertEquals("", StringUtils.getStringNotNull(null));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.getMd5Digest(null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getMd5Digest("abc"));
    }

    @Test
    public void zipsDirectoryRecursivelyAndDigestsFiles() throws Exception {
        File dir = tmp.newFolder("log");
        File sub = new File(dir, "sub");
        assertTrue(FileUtils.ensureDirsExist(sub).isDirectory());
        File file = new File(sub, "a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(16, MD5Utils.getFileMD5Digest(file.getPath()).length);

        File zip = new File(tmp.getRoot(), "log.zip");
        assertTrue(ZipUtils.zip(dir, zip));
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertNotNull(zipFile.getEntry("sub/a.txt"));
        }
        assertFalse(ZipUtils.zip(new File(dir, "missing"), zip));
    }

    @Test
    public void readsChannelFileNameFromApkMetaInf() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = tmp.newFile("app.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            out.putNextEntry(new ZipEntry("META-INF/channel_store"));
            out.closeEntry();
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("channel_store", AndroidUtils.getFileNameFromApkMetaInf(context, "channel_"));
        assertNull(AndroidUtils.getFileNameFromApkMetaInf(context, "other_"));
    }
}
