/*
 * Stand-in for the maker's closed OpenSDK (a sign-in service, not rebuilt). A login request goes,
 * as an intent of {@link #ACTION_LOGIN}, to the sign-in app that answers it; that app returns to
 * the caller's handler activity with the extras {@link #EXTRA_ERROR_CODE} and {@link #EXTRA_CODE},
 * which {@link IKwaiAPI#handleResponse} turns into a {@link LoginResponse}. With no such app on the
 * device, sendRequest returns false.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public final class KwaiAPIFactory {
    public static final String ACTION_LOGIN = "com.kwai.opensdk.action.LOGIN";
    public static final String EXTRA_ERROR_CODE = "kwai_response_error_code";
    public static final String EXTRA_CODE = "kwai_response_code";
    /** Error code of a reply without one: the user left the sign-in app. */
    public static final int ERROR_CODE_CANCEL = -1;

    private static Application sApplication;
    private static String sAppId;

    private KwaiAPIFactory() {
    }

    public static void init(Application application, String appId) {
        sApplication = application;
        sAppId = appId;
    }

    public static IKwaiAPI createKwaiAPI() {
        return new IKwaiAPI() {
            @Override
            public boolean sendRequest(Activity activity, LoginRequest request) {
                if (activity == null || !isKwaiAppInstalled()) {
                    return false;
                }
                activity.startActivity(new Intent(ACTION_LOGIN)
                        .putExtra("app_id", sAppId)
                        .putExtra("scope", request.scope)
                        .putExtra("state", request.state)
                        .putExtra("response_type", request.responseType)
                        .putExtra("caller_package", activity.getPackageName()));
                return true;
            }

            @Override
            public void handleResponse(Intent intent, Activity activity, IKwaiResponseHandler handler) {
                if (intent == null || handler == null) {
                    return;
                }
                handler.onResponse(new LoginResponse(intent.getIntExtra(EXTRA_ERROR_CODE, ERROR_CODE_CANCEL),
                        intent.getStringExtra(EXTRA_CODE)));
            }

            @Override
            public boolean isKwaiAppInstalled() {
                return sApplication != null && !sApplication.getPackageManager()
                        .queryIntentActivities(new Intent(ACTION_LOGIN), 0).isEmpty();
            }

            @Override
            public boolean isKwaiAppSupportAPI() {
                return isKwaiAppInstalled();
            }

            @Override
            public void logoff() {
                // the stand-in keeps no session of its own
            }
        };
    }
}
