/*
 * No ApiServer is started in this test, so reportImei gets no answer, and the expected result for
 * that case is null rather than error info.
 */
package com.kwai.experience.liveshow.utils;

import com.kwai.experience.liveshow.TestLiveShowApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;

/** The report itself is tested through the home screen (MainActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class ImeiUploadHelperTest {

    @Test
    public void unreachableServerGivesNoErrorInfo() {
        assertNull(ImeiUploadHelper.reportImei());
    }
}
