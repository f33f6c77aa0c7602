/*
 * Fetches a thumbnail over HTTP into memory. loadThumbImage runs download on AsyncTaskManager's
 * long-task pool, then posts the outcome to the main looper, so the listener always runs on the UI
 * thread. download returns the whole body as bytes. It returns null on a non-200 status or any
 * IOException. That null is what sends the listener to onLoadThumbFailed.
 */
package com.kwai.chat.components.myshare.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.mylogger.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a share thumbnail on the network pool and reports it on the main thread.
 */
public class DownLoader {
    /**
     * Used for both connect and read timeouts; the read timeout applies to each blocking read, not
     * to the whole body.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface DownLoaderListener {
        void onLoadThumbSuccess(byte[] thumbData);

        void onLoadThumbFailed();
    }

    public void loadThumbImage(final String url, Context context, final DownLoaderListener listener) {
        // The handler is created on the calling thread but bound to the main looper, so
        // loadThumbImage can be called from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTaskManager.exeLongTimeConsumingTask(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; the result is captured as final so the posted
                // runnable can read it.
                final byte[] data = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            listener.onLoadThumbSuccess(data);
                        } else {
                            listener.onLoadThumbFailed();
                        }
                    }
                });
            }
        });
    }

    public static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Only exactly 200 counts as success, so other 2xx codes such as 206 are also treated
            // as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, and every chunk read before it is appended in
                // order.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            MyLog.e(e);
            return null;
        } finally {
            // Runs on every path, including the early null return and the IOException path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
