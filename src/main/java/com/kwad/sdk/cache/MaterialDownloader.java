/*
 * Streams a URL's response body into a DiskLruCache entry over HttpURLConnection, all on the
 * calling thread. downloadToCache opens an editor for the key and lets copyUrlToStream write the
 * body into value 0. It then commits on success or aborts on failure, and flushes the journal in
 * both cases.
 */
package com.kwad.sdk.cache;

import android.support.annotation.NonNull;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MaterialDownloader {

    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    static boolean downloadToCache(@NonNull final DiskLruCache diskLruCache, @NonNull final String url, @NonNull final String fileName) {
        boolean cachedSuccess = false;
        DiskLruCache.Editor editor = null;
        OutputStream os = null;
        try {
            // edit returns null while another edit of the same key is open; in that case nothing
            // is downloaded and false is returned.
            editor = diskLruCache.edit(fileName);
            if (editor != null) {
                os = editor.newOutputStream(0);
                if (copyUrlToStream(url, os)) {
                    editor.commit();
                    cachedSuccess = true;
                } else {
                    editor.abort();
                }
                diskLruCache.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(os);
        }
        return cachedSuccess;
    }

    /**
     * Any exception gives false, including an HTTP error status, which getInputStream reports by
     * throwing. The caller then aborts the partly written entry.
     */
    private static boolean copyUrlToStream(String url, OutputStream os) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
            httpUrlConnection.setRequestProperty("Accept-Language", "zh-CN");
            httpUrlConnection.setConnectTimeout(10000);
            // The connect timeout is 10 s; the read timeout of 1000 * 120 ms allows 2 minutes per
            // blocked read.
            httpUrlConnection.setReadTimeout(1000 * 120);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setRequestProperty("Connection", "keep-alive");
            httpUrlConnection.setRequestProperty("Charset", "UTF-8");
            in = new BufferedInputStream(httpUrlConnection.getInputStream());

            out = new BufferedOutputStream(os);
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing out also closes os, the editor's stream that it wraps.
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return true;
    }

}
