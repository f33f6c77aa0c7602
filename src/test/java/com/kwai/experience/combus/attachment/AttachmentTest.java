/*
 * Checks Attachment.equals on attachments with only filePath and url set: it must answer the same
 * both ways, match on url when filePath is empty or null, match on filePath when url is null, and
 * differ when the urls differ.
 */
package com.kwai.experience.combus.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    private static Attachment attachment(String filePath, String url) {
        Attachment attachment = new Attachment();
        attachment.filePath = filePath;
        attachment.url = url;
        return attachment;
    }

    @Test
    public void equalityIsTheSameBothWays() {
        Attachment local = attachment("/attachment/pic/s1.jpg", "http://127.0.0.1/s1.jpg");
        Attachment remote = attachment("", "http://127.0.0.1/s1.jpg");
        // The test does not fix whether local and remote are equal, only that both calls give the
        // same answer.
        assertEquals(local.equals(remote), remote.equals(local));

        assertTrue(remote.equals(attachment(null, "http://127.0.0.1/s1.jpg")));
        assertTrue(local.equals(attachment("/attachment/pic/s1.jpg", null)));
        assertFalse(remote.equals(attachment("", "http://127.0.0.1/s2.jpg")));
    }
}
