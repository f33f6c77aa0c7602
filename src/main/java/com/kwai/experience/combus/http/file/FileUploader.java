package com.kwai.experience.combus.http.file;

import android.text.TextUtils;
import android.util.Base64;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.MD5Utils;
import com.kwai.experience.combus.AppWorkQueueManager;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.base.DeviceIdManager;
import com.kwai.experience.combus.http.file.consts.FileConst;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.e;
import okhttp3.f;
import okhttp3.l;
import okhttp3.m;
import okhttp3.t;
import okhttp3.v;
import okhttp3.x;
import okhttp3.z;

import okio.c;
import okio.d;
import okio.k;
import okio.q;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
    private static final String TAG = "FileUploader";
    private static final String FILE_UPLOAD_URL = "http://10.60.255.16:9300/file/upload";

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
                retryUpload(filePath, fileType, mimeType, callback);
            }
        }, false);
    }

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
                MyLog.e(TAG, "upload file " + filePath + " failed, error token.");
                if (callback != null) {
                    callback.onFailure(-7, new IOException("get token failed"));
                }
            }
        }, true);
    }

    private static void upload(String filePath, String fileType, String mimeType, FileTransferListenerInternal callback, boolean isRetry) {
        File f = new File(filePath);
        v mediaType = v.b("application/octet-stream");
        aa fileBody = createProgressRequestBody(mediaType, f, callback);

        z request = null;
        try {
            String md5 = Base64.encodeToString(MD5Utils.getFileMD5Digest(filePath), Base64.NO_WRAP);
            request = new z.a_2().a(FILE_UPLOAD_URL).a(fileBody)
                    .b("Content-MD5", md5)
                    .b("Content-Type", mimeType)
                    .b("file-type", fileType)
                    .b();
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

        String token = MyAccountManager.getInstance().getServiceToken();
        if (TextUtils.isEmpty(token)) {
            MyLog.e(TAG, "get token failed, cancel file upload.");
            if (callback != null) {
                callback.onFailure(-3, new IOException("error when get token"));
            }
            return;
        }

        x client = new x.a_2()
                .a(new m() {
                    @Override
                    public void saveFromResponse(t httpUrl, List<l> list) {
                    }

                    @Override
                    public List<l> loadForRequest(t httpUrl) {
                        return addCookies(httpUrl.f(), token);
                    }
                })
                .a(30L, TimeUnit.SECONDS)
                .c(50L, TimeUnit.SECONDS)
                .b();
        client.a(request).enqueue(new f() {
            @Override
            public void onFailure(e call, IOException ex) {
                MyLog.e(ex);
                if (callback != null) {
                    callback.onFailure(-4, ex);
                }
            }

            @Override
            public void onResponse(e call, ab response) throws IOException {
                String respStr = response.g().f();
                if (MyLog.enableDebugLog()) {
                    MyLog.d(TAG, "file upload response ----->" + respStr);
                }

                if (response.c()) {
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
                    if (response.b() == 401) { // token 过期
                        if (callback != null) {
                            callback.onNeedRetry();
                        }
                    } else if (callback != null) {
                        callback.onFailure(response.b(), new IOException("response is not successful, error code: " + response.b()));
                    }
                }
            }
        });
    }

    private static aa createProgressRequestBody(final v contentType, final File file, final FileTransferListenerInternal callBack) {
        return new aa() {
            @Override
            public v contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(d sink) throws IOException {
                try {
                    q source = k.a(file);
                    c buf = new c();
                    long total = contentLength();
                    long totalRead = 0;
                    long len;
                    while ((len = source.a(buf, 2048L)) != -1) {
                        sink.a_(buf, len);
                        totalRead += len;

                        progressCallBack(total, totalRead, callBack);
                    }
                } catch (Exception e) {
                    MyLog.e(e);
                }
            }
        };
    }

    private static void progressCallBack(final long total, final long totalRead, final FileTransferListenerInternal callBack) {
        AppWorkQueueManager.getLimitedShortTimeInstance().addActiveWorkItem(() -> {
            if (callBack != null) {
                callBack.onProgress(total, totalRead);
            }
        });
    }

    private static List<l> addCookies(String url, String serviceToken) {
        List<l> cookies = new ArrayList<l>();

        // 添加 serviceToken
        {
            String sid = String.format("%s_st", FileConst.FILE_SID);
            l.a_2 builder = new l.a_2();
            l cookie = builder.c(url).a(sid).b(serviceToken).a();
            cookies.add(cookie);
        }
        // 添加uid
        {
            l.a_2 builder = new l.a_2();
            l cookie = builder.c(url).a("userId").b(String.format("%d", MyAccountManager.getInstance().getUserId())).a();
            cookies.add(cookie);
        }
        {
            l.a_2 builder = new l.a_2();
            l cookie = builder.c(url).a("did").b(DeviceIdManager.getSoftDeviceId()).a();
            cookies.add(cookie);
        }

        return cookies;
    }

    private static long getFileLength(String path) {
        long fileLength = 0L;
        try {
            File responseFile = new File(path);
            fileLength = responseFile.length();
        } catch (Exception e) {
        }
        return fileLength;
    }

    public interface FileTransferListener {
        void onProgress(long totalSize, long uploadedSize);

        void onFailure(int errorCode, IOException msg);

        void onSuccess(String resultUri);
    }

    public interface FileTransferListenerInternal {
        void onProgress(long totalSize, long uploadedSize);

        void onFailure(int errorCode, IOException e);

        void onSuccess(String resultUri);

        void onNeedRetry();
    }
}
