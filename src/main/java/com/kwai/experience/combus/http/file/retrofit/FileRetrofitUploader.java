/*
 * Uploads a file through a Retrofit FileApi obtained from FileServer, using the same listener
 * types and the same single retry on HTTP 401 as FileUploader. Unlike that class, the request runs
 * synchronously through call.execute(). upload therefore blocks its calling thread until the
 * server answers, and the retry also runs on that thread before upload returns. The body is always
 * sent as application/octet-stream. The MD5 and file type are passed to FileApi.upload as
 * arguments rather than set as headers here.
 */
package com.kwai.experience.combus.http.file.retrofit;

import android.text.TextUtils;
import android.util.Base64;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.MD5Utils;
import com.kwai.experience.combus.AppWorkQueueManager;
import com.kwai.experience.combus.http.file.FileUploader;
import com.kwai.experience.combus.http.file.retrofit.response.FileUri;
import com.kwai.experience.combus.profile.oldversion.response.BaseCodeResponse;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Response;

public class FileRetrofitUploader {
    private static final String TAG = "FileRetrofitUploader";

    /**
     * Local error codes are all negative, keeping them apart from HTTP statuses. A nonzero code
     * from the response body is passed through unchanged as errorCode.
     */
    public static final int ERROR_CODE_MD5_FAIL = -1;
    public static final int ERROR_CODE_NETWORK_ERROR = -2;
    public static final int ERROR_CODE_RETRY_FAIL = -3;
    public static final int ERROR_CODE_NETWORK_FAIL = -4;

    /**
     * Returns without uploading when callback is null, so the wrappers below call it without null
     * checks.
     */
    public static void upload(String filePath, String fileType, FileUploader.FileTransferListener callback) {
        MyLog.w(TAG, "upload file " + filePath);
        if (callback == null) {
            MyLog.e(TAG, "callback is null");
            return;
        }
        upload(filePath, fileType, new FileUploader.FileTransferListenerInternal() {
            @Override
            public void onProgress(long totalSize, long uploadedSize) {
                callback.onProgress(totalSize, uploadedSize);
            }

            @Override
            public void onFailure(int errorCode, IOException e) {
                MyLog.e(TAG, "upload file " + filePath + " failed, error " + e);
                callback.onFailure(errorCode, e);
            }

            @Override
            public void onSuccess(String resultUri) {
                callback.onSuccess(resultUri);
            }

            @Override
            public void onNeedRetry() {
                retryUpload(filePath, fileType, callback);
            }
        });
    }

    /**
     * Second attempt. A further 401 ends with ERROR_CODE_RETRY_FAIL instead of another retry, so
     * at most two requests are made.
     */
    private static void retryUpload(String filePath, String fileType, FileUploader.FileTransferListener callback) {
        MyLog.w(TAG, "retry upload file " + filePath);
        upload(filePath, fileType, new FileUploader.FileTransferListenerInternal() {
            @Override
            public void onProgress(long totalSize, long uploadedSize) {
                callback.onProgress(totalSize, uploadedSize);
            }

            @Override
            public void onFailure(int errorCode, IOException e) {
                MyLog.e(TAG, "upload file " + filePath + " failed, error " + e);
                callback.onFailure(errorCode, e);
            }

            @Override
            public void onSuccess(String resultUri) {
                callback.onSuccess(resultUri);
            }

            @Override
            public void onNeedRetry() {
                MyLog.e(TAG, "upload file " + filePath + " failed, error token.");
                callback.onFailure(ERROR_CODE_RETRY_FAIL, new IOException("retry fail, get token failed"));
            }
        });
    }

    /**
     * Any exception while hashing, not only I/O, leaves fileMd5 empty and ends in
     * ERROR_CODE_MD5_FAIL before anything is sent.
     */
    private static void upload(final String filePath, String fileType, FileUploader.FileTransferListenerInternal callback) {
        String fileMd5 = "";
        try {
            fileMd5 = Base64.encodeToString(MD5Utils.getFileMD5Digest(filePath), Base64.NO_WRAP);
        } catch (Exception e) {
            MyLog.e(TAG, e);
        }
        if (TextUtils.isEmpty(fileMd5)) {
            failureInternal(callback, ERROR_CODE_MD5_FAIL, "request error, get file md5 fail");
            return;
        }
        File file = new File(filePath);
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody fileBody = createProgressRequestBody(mediaType, file, callback);
        // Building the Call sends nothing; execute below performs the request on this thread.
        Call<BaseCodeResponse<FileUri>> call = FileServer.getInstance().getFileApi().upload(fileMd5, fileType, fileBody);
        Response<BaseCodeResponse<FileUri>> response = null;
        // An IOException from execute is only logged; the resulting null response maps to
        // ERROR_CODE_NETWORK_ERROR.
        try {
            response = call.execute();
        } catch (IOException e) {
            MyLog.e(TAG, e);
        }
        if (response == null) {
            failureInternal(callback, ERROR_CODE_NETWORK_ERROR, "server error, response is null");
            return;
        }
        MyLog.d(TAG, "update profile result code=" + response.code());
        // A 2xx status is not enough: the parsed body must exist, carry code 0 and have non-null
        // data. For example, a body with code 5 fails with errorCode 5, and one with code 0 but no
        // data fails with ERROR_CODE_NETWORK_FAIL.
        if (response.isSuccessful()) {
            BaseCodeResponse<FileUri> rsp = response.body();
            if (rsp != null) {
                if (rsp.getCode() == 0) {
                    FileUri uri = rsp.getData();
                    if (uri == null) {
                        failureInternal(callback, ERROR_CODE_NETWORK_FAIL, "server fail, file uri is null");
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    callback.onSuccess(uri.getUri());
                } else {
                    failureInternal(callback, rsp.getCode(), "server fail, internal error code: " + rsp.getCode());
                }
            } else {
                failureInternal(callback, ERROR_CODE_NETWORK_FAIL, "server fail, body response is null");
            }
        } else {
            // A 401 goes to onNeedRetry, which retryUpload answers with failure. Any other non-2xx
            // status becomes the error code.
            if (response.code() == 401) { // token 过期
                if (callback != null) {
                    callback.onNeedRetry();
                }
            } else {
                failureInternal(callback, response.code(), "server error, error code: " + response.code());
            }
        }
    }

    /**
     * Wraps the message in an IOException so every failure path matches the listener signature.
     */
    private static void failureInternal(FileUploader.FileTransferListenerInternal callback, int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onFailure(errorCode, new IOException(errorMsg));
        }
    }

    /**
     * Same streaming body as in FileUploader: reads of up to 2048 bytes, each followed by a
     * cumulative progress report. An I/O error while reading makes execute throw, which ends in
     * ERROR_CODE_NETWORK_ERROR.
     */
    private static RequestBody createProgressRequestBody(final MediaType contentType, final File file, final FileUploader.FileTransferListenerInternal callBack) {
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
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    // total is taken once, so every progress report for this write uses the file
                    // length measured at its start.
                    long total = contentLength();
                    long totalRead = 0;
                    long len;
                    while ((len = source.read(buf, 2048L)) != -1) {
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
     * Progress goes through the shared work queue, so it reaches the listener off the thread
     * blocked in execute.
     */
    private static void progressCallBack(final long total, final long totalRead, final FileUploader.FileTransferListenerInternal callBack) {
        AppWorkQueueManager.getLimitedShortTimeInstance().addActiveWorkItem(() -> {
            if (callBack != null) {
                callBack.onProgress(total, totalRead);
            }
        });
    }
}
