package com.kwai.experience.combus.http.file;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.account.MyAccountInfo;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.http.file.retrofit.FileRetrofitUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploadTest {
    /**
     * Fixed content, so the expected uri can be computed from its MD5.
     */
    private static final byte[] BYTES = "avatar bytes".getBytes(StandardCharsets.UTF_8);
    private String mPath;

    @Before
    public void setUp() throws Exception {
        CombusTestEnv.initWithServer();
        // A new temp file per test; its path is what both uploaders read.
        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), BYTES);
        mPath = file.getPath();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    private static void login(String serviceToken) {
        MyAccountInfo info = new MyAccountInfo();
        info.setUserId(42);
        info.setServiceToken(serviceToken);
        info.setsSecurity("sec");
        MyAccountManager.getInstance().setCurrentAccountInfo(info);
    }

    /** Completes with the uri, or with "error <code>". */
    private static FileUploader.FileTransferListener listener(CompletableFuture<String> result) {
        // Progress is ignored. A completed future ignores later completes, so the first outcome
        // wins.
        return new FileUploader.FileTransferListener() {
            public void onProgress(long totalSize, long uploadedSize) { }
            public void onFailure(int errorCode, IOException e) { result.complete("error " + errorCode); }
            public void onSuccess(String resultUri) { result.complete(resultUri); }
        };
    }

    /**
     * Lower-case hex of the MD5, two digits per byte, which is the key the server stores the file
     * under.
     */
    private static String md5Hex() throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(BYTES)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void avatarUploadGivesTheUriOfTheStoredFile() throws Exception {
        login(ApiServer.issueToken(42));
        CompletableFuture<String> result = new CompletableFuture<>();
        FileRetrofitUploader.upload(mPath, "jpg", listener(result));
        assertEquals("ks://" + md5Hex(), result.get(30, TimeUnit.SECONDS));
        assertArrayEquals(BYTES, ApiServer.FILES.get(md5Hex()));
        assertEquals("jpg", ApiServer.received("/file/upload").get(0).header("file-type"));
        // After success, no descriptor of this process may still point at the uploaded file.
        assertFalse("the body lets the file go", fileStillOpen());
    }

    @Test
    public void plainUploaderSendsTheFileTokenCookie() throws Exception {
        login(ApiServer.issueToken(42));
        CompletableFuture<String> result = new CompletableFuture<>();
        FileUploader.upload(mPath, "jpg", "image/jpeg", listener(result));
        assertEquals("ks://" + md5Hex(), result.get(30, TimeUnit.SECONDS));
        // The plain uploader sends its token as a cookie under this name.
        assertTrue(ApiServer.received("/file/upload").get(0).cookies.containsKey("im.file_st"));
        assertFalse("the body lets the file go", fileStillOpen());
    }

    /** Whether this process still holds the file open (Linux: /proc/self/fd). */
    private boolean fileStillOpen() throws IOException {
        // Uses the canonical path so it can equal the resolved targets of the descriptor links.
        String path = new File(mPath).getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            // Each entry in /proc/self/fd links to an open file. An entry that vanishes or cannot
            // be read counts as no match.
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    @Test
    public void refusedTokenIsRetriedOnceThenFails() throws Exception {
        // A token the server will not accept.
        login("expired");
        CompletableFuture<String> result = new CompletableFuture<>();
        FileRetrofitUploader.upload(mPath, "jpg", listener(result));
        assertEquals("error " + FileRetrofitUploader.ERROR_CODE_RETRY_FAIL, result.get(30, TimeUnit.SECONDS));
        // Two requests are recorded: the first try and exactly one retry.
        assertEquals(2, ApiServer.received("/file/upload").size());

        CompletableFuture<String> plain = new CompletableFuture<>();
        FileUploader.upload(mPath, "jpg", "image/jpeg", listener(plain));
        // The plain uploader reports error code -7 for the same refused token.
        assertEquals("error -7", plain.get(30, TimeUnit.SECONDS));
    }
}
