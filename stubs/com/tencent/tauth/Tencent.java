/*
 * Stand-in for the QQ open SDK (not served by any registry). Login and share requests are handed,
 * as the SDK does, to the activity that answers their action (the QQ client) with
 * startActivityForResult; the caller forwards that activity's result to
 * {@link #onActivityResultData}, which reads the reply and calls the listener. Without a QQ client
 * on the device the listener gets an error at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** Result extras: the JSON reply, or an error code. */
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";

    public static final int ERROR_NO_CLIENT = -1;
    public static final int ERROR_BAD_RESPONSE = -4;

    private final String mAppId;
    private Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra("client_id", mAppId).putExtra("scope", scope);
        return startForResult(activity, intent, REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE_TO_QQ).putExtras(params).putExtra("appid", mAppId);
        startForResult(activity, intent, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE_TO_QZONE).putExtras(params).putExtra("appid", mAppId);
        startForResult(activity, intent, REQUEST_QZONE_SHARE, listener);
    }

    public void releaseResource() {
        mContext = null;
    }

    private static int startForResult(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return 0;
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NO_CLIENT));
            }
            return ERROR_NO_CLIENT;
        }
    }

    /**
     * Reads the result of a login or share request and reports it to the listener: a result other
     * than RESULT_OK is a cancel, an error code an error, else the JSON reply completes.
     *
     * @return false when the request code is not one of this SDK's or there is no listener
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        int errorCode = data == null ? 0 : data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode));
            return true;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(response == null ? null : new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_BAD_RESPONSE));
        }
        return true;
    }
}
