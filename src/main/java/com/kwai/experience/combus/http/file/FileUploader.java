/*
 * Uploads one local file to the file server over OkHttp and reports progress, success with the
 * server's uri, or failure with an error code through a listener. The public upload wraps the
 * caller's FileTransferListener in an internal listener and calls the private upload. That method
 * hashes the file, builds a POST that streams the file as its body, attaches the service token,
 * user id and device id as cookies, and enqueues the call. An HTTP 401 triggers onNeedRetry, which
 * runs one more attempt through retryUpload, and a second 401 becomes failure -7. Results arrive
 * on OkHttp's worker threads, and progress arrives through the shared work queue.
 */
package com.kwai.experience.combus.http.file;

import android.text.TextUtils;
import android.util.Base64;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.MD5Utils;
import com.kwai.experience.combus.AppWorkQueueManager;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.base.DeviceIdManager;
import com.kwai.experience.combus.debug.ServerEnvironmentManager;
import com.kwai.experience.combus.http.file.consts.FileConst;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
    private static final String TAG = "FileUploader";
    /**
     * Passed through ServerEnvironmentManager.getServerAddress before use, so the address actually
     * requested is whatever that method returns for this value.
     */
    private static final String FILE_UPLOAD_URL = "http://10.60.255.16:9300/file/upload";

    /**
     * Entry point. callback may be null; the upload still runs and only the log records a failure.
     */
    public static void upload(String filePath, String fileType, String mimeType, FileTransferListener callback) {
        MyLog.w(TAG, "upload file " + filePath);

        upload(filePath, fileType, mimeType, new FileTransferListenerInternal() {
            @Override
            public void onProgress(long totalSize, long uploadedSize) {
                if (callback != null) {
                    callback.onProgress(totalSize, uploadedSize);
                }
            }

            @Override
            public void onFailure(int errorCode, IOException e) {
                MyLog.e(TAG, "upload file " + filePath + " failed, error " + e);
                if (callback != null) {
                    callback.onFailure(errorCode, e);
                }
            }

            @Override
            public void onSuccess(String resultUri) {
                if (callback != null) {
                    callback.onSuccess(resultUri);
                }
            }

            @Override
            public void onNeedRetry() {
                // A 401 on the first attempt re-runs the whole upload once, and the token is read
                // again, so a token changed since the first attempt is the one sent.
                retryUpload(filePath, fileType, mimeType, callback);
            }
        }, false);
    }

    /**
     * Second and last attempt. It matches upload except that onNeedRetry ends in failure instead
     * of recursing, so a run of 401 responses stops after two requests.
     */
    private static void retryUpload(String filePath, String fileType, String mimeType, FileTransferListener callback) {
        MyLog.w(TAG, "retry upload file " + filePath);

        upload(filePath, fileType, mimeType, new FileTransferListenerInternal() {
            @Override
            public void onProgress(long totalSize, long uploadedSize) {
                if (callback != null) {
                    callback.onProgress(totalSize, uploadedSize);
                }
            }

            @Override
            public void onFailure(int errorCode, IOException e) {
                MyLog.e(TAG, "upload file " + filePath + " failed, error " + e);
                if (callback != null) {
                    callback.onFailure(errorCode, e);
                }
            }

            @Override
            public void onSuccess(String resultUri) {
                if (callback != null) {
                    callback.onSuccess(resultUri);
                }
            }

            @Override
            public void onNeedRetry() {
                // -7 marks a 401 on the retry, reported to the caller as a token failure.
                MyLog.e(TAG, "upload file " + filePath + " failed, error token.");
                if (callback != null) {
                    callback.onFailure(-7, new IOException("get token failed"));
                }
            }
        }, true);
    }

    /**
     * Performs one attempt. The MD5 is computed before the token check, so an unreadable file
     * reports -1 or -2 even when the token is also missing. Failures carry a negative code for
     * local or parse errors, the HTTP status for other non-2xx responses, and onNeedRetry is
     * called for 401.
     */
    private static void upload(String filePath, String fileType, String mimeType, FileTransferListenerInternal callback, boolean isRetry) {
        File file = new File(filePath);
        // MediaType.parse yields null for a malformed mimeType. The raw mimeType string is still
        // sent as the Content-Type header below.
        MediaType mediaType = MediaType.parse(mimeType);
        // Creating the body reads nothing from disk; the file is opened only when OkHttp writes
        // the request.
        RequestBody fileBody = createProgressRequestBody(mediaType, file, callback);

        Request request = null;
        try {
            // Content-MD5 carries the Base64 of the raw 16-byte digest rather than a hex string.
            // NO_WRAP keeps line breaks out of the header value.
            String md5 = Base64.encodeToString(MD5Utils.getFileMD5Digest(filePath), Base64.NO_WRAP);
            request = new Request.Builder().url(ServerEnvironmentManager.getServerAddress(FILE_UPLOAD_URL)).post(fileBody)
                    .addHeader("Content-MD5", md5)
                    .addHeader("Content-Type", mimeType)
                    .addHeader("file-type", fileType)
                    .build();
        } catch (NoSuchAlgorithmException e) {
            MyLog.e(e);
            if (callback != null) {
                callback.onFailure(-1, new IOException("error when get file md5"));
            }
            return;
        } catch (IOException e) {
            MyLog.e(e);
            if (callback != null) {
                callback.onFailure(-2, new IOException("error when get file md5"));
            }
            return;
        }

        if (request == null) {
            return;
        }

        // Read on every attempt, which lets the 401 retry send a different token than the first
        // try.
        String token = MyAccountManager.getInstance().getServiceToken();
        if (TextUtils.isEmpty(token)) {
            MyLog.e(TAG, "get token failed, cancel file upload.");
            if (callback != null) {
                callback.onFailure(-3, new IOException("error when get token"));
            }
            return;
        }

        // A fresh client is built for each upload. Its cookie jar ignores cookies the server sets,
        // and for each request it returns the three cookies addCookies builds for that request's
        // host. Only the connect (30 s) and write (50 s) timeouts are set; the read timeout keeps
        // OkHttp's default.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        return addCookies(httpUrl.host(), token);
                    }
                })
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(50L, TimeUnit.SECONDS)
                .build();
        // enqueue returns at once, and the outcome arrives later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                // -4 covers connection, timeout and body-write errors, including exceptions
                // rethrown from writeTo.
                MyLog.e(ex);
                if (callback != null) {
                    callback.onFailure(-4, ex);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully before the status check, so error responses are logged
                // too. string() also closes the response body.
                String respStr = response.body().string();
                if (MyLog.enableDebugLog()) {
                    MyLog.d(TAG, "file upload response ----->" + respStr);
                }

                // Success needs both a 2xx status and a non-empty data.uri. For example,
                // {"data":{"uri":"x"}} yields onSuccess("x"); {"data":{}} or a missing data object
                // yields -5; text that is not JSON yields -6.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            String uri = dataObject.optString("uri");
                            if (!TextUtils.isEmpty(uri)) {
                                if (callback != null) {
                                    callback.onSuccess(uri);
                                }
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.onFailure(-5, new IOException("server error"));
                        }
                    } catch (JSONException ex) {
                        MyLog.e(ex);
                        if (callback != null) {
                            callback.onFailure(-6, new IOException("server error"));
                        }
                    }
                } else {
                    // Only 401 leads to a retry. Any other non-2xx status, such as 500, is passed
                    // to onFailure as the error code itself, which stays apart from the negative
                    // local codes.
                    if (response.code() == 401) { // token 过期
                        if (callback != null) {
                            callback.onNeedRetry();
                        }
                    } else if (callback != null) {
                        callback.onFailure(response.code(), new IOException("response is not successful, error code: " + response.code()));
                    }
                }
            }
        });
    }

    /**
     * Streams the file in reads of up to 2048 bytes and reports cumulative progress after each
     * one. For example, a 5000-byte file reports (5000, 2048), then (5000, 4096), then (5000,
     * 5000).
     */
    private static RequestBody createProgressRequestBody(final MediaType contentType, final File file, final FileTransferListenerInternal callBack) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Errors are logged and rethrown so OkHttp fails the call instead of sending a
                // short body. try-with-resources closes the file in both cases.
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    long total = contentLength();
                    long totalRead = 0;
                    long len;
                    while ((len = source.read(buf, 2048L)) != -1) {
                        // Moves exactly the bytes just read from buf into the sink, leaving buf
                        // empty for the next read.
                        sink.write(buf, len);
                        totalRead += len;

                        progressCallBack(total, totalRead, callBack);
                    }
                } catch (Exception e) {
                    MyLog.e(e);
                    throw e;
                }
            }
        };
    }

    /**
     * Progress is posted to the shared work queue instead of being called inline, so the listener
     * does not run on the thread writing the request. Each chunk posts one item.
     */
    private static void progressCallBack(final long total, final long totalRead, final FileTransferListenerInternal callBack) {
        AppWorkQueueManager.getLimitedShortTimeInstance().addActiveWorkItem(() -> {
            if (callBack != null) {
                callBack.onProgress(total, totalRead);
            }
        });
    }

    /**
     * Builds three cookies scoped to the request host: the service token under the name FILE_SID
     * followed by "_st", the user id formatted as a decimal string, and the soft device id.
     */
    private static List<Cookie> addCookies(String domain, String serviceToken) {
        List<Cookie> cookies = new ArrayList<Cookie>();

        // 添加 serviceToken
        {
            String sid = String.format("%s_st", FileConst.FILE_SID);
            Cookie.Builder builder = new Cookie.Builder();
            Cookie cookie = builder.domain(domain).name(sid).value(serviceToken).build();
            cookies.add(cookie);
        }
        // 添加uid
        {
            Cookie.Builder builder = new Cookie.Builder();
            Cookie cookie = builder.domain(domain).name("userId").value(String.format("%d", MyAccountManager.getInstance().getUserId())).build();
            cookies.add(cookie);
        }
        {
            Cookie.Builder builder = new Cookie.Builder();
            Cookie cookie = builder.domain(domain).name("did").value(DeviceIdManager.getSoftDeviceId()).build();
            cookies.add(cookie);
        }

        return cookies;
    }

    /**
     * Returns 0 for a path with no file, since File.length() gives 0 there, and also if anything
     * throws.
     */
    private static long getFileLength(String path) {
        long fileLength = 0L;
        try {
            File file = new File(path);
            fileLength = file.length();
        } catch (Exception e) {
        }
        return fileLength;
    }

    /**
     * Listener that callers implement. It has no onNeedRetry because retries are handled inside
     * the uploaders, and a 401 on the retry reaches the caller as onFailure.
     */
    public interface FileTransferListener {
        void onProgress(long totalSize, long uploadedSize);

        void onFailure(int errorCode, IOException e);

        void onSuccess(String resultUri);
    }

    /**
     * Adds onNeedRetry, which the request code calls on HTTP 401. The wrapper created in upload or
     * retryUpload then either tries again or gives up.
     */
    public interface FileTransferListenerInternal {
        void onProgress(long totalSize, long uploadedSize);

        void onFailure(int errorCode, IOException e);

        void onSuccess(String resultUri);

        void onNeedRetry();
    }
}
