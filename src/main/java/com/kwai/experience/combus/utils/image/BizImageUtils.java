package com.kwai.experience.combus.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BizImageUtils {
    private static final String TAG = "BizImageUtils";

    /**
     * The body of a GET of the URL, or null when the request fails or the answer is not 200.
     */
    public static byte[] getHtmlByteArray(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (Exception e) {
            MyLog.e(TAG, e);
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Bitmap bytes2Bitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
