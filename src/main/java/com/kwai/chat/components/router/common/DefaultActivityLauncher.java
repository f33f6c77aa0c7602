/*
 * Turns a routed Intent into a started Activity. It copies the request's extras, flags and source
 * into the intent. It uses startActivityForResult when the context is an Activity and a request
 * code is set. It maps launch exceptions to 404 or 403. On success it records whether the started
 * component belongs to this app.
 */
package com.kwai.chat.components.router.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.chat.components.router.MyRouterConst;
import com.kwai.chat.components.router.activity.ActivityLauncher;
import com.kwai.chat.components.router.core.RootUriHandler;
import com.kwai.chat.components.router.core.UriRequest;

/**
 * Starts the routed Activity with the request's extras, flags and request code; a context that is
 * not an Activity starts it in a new task.
 */
public class DefaultActivityLauncher implements ActivityLauncher {
    /**
     * Shared instance; the launcher keeps no state of its own.
     */
    public static final DefaultActivityLauncher INSTANCE = new DefaultActivityLauncher();

    @Override
    public int startActivity(UriRequest request, Intent intent) {
        Context context = request.getContext();
        Bundle extras = request.getField(Bundle.class, MyRouterConst.FIELD_INTENT_EXTRA, null);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Integer flags = request.getField(Integer.class, MyRouterConst.FIELD_START_ACTIVITY_FLAGS, null);
        if (flags != null) {
            // setFlags replaces every flag already on the intent rather than adding to it.
            intent.setFlags(flags);
        }
        // The source is always put, defaulting to FROM_INTERNAL, so the started Activity can tell
        // where the route came from.
        intent.putExtra(MyRouterConst.INTENT_KEY_URI_FROM, UriSource.getSource(request));
        Integer requestCode = request.getField(Integer.class, MyRouterConst.FIELD_REQUEST_CODE, null);
        try {
            // A request code given with a non-Activity context is dropped, because only an
            // Activity can receive a result.
            if (context instanceof Activity && requestCode != null) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    // A non-Activity context needs a new task. The flag is added after setFlags,
                    // so the replacement above cannot remove it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            request.putField(MyRouterConst.FIELD_ERROR_MSG, e.toString());
            return RootUriHandler.CODE_NOT_FOUND;
        } catch (SecurityException e) {
            request.putField(MyRouterConst.FIELD_ERROR_MSG, e.toString());
            return RootUriHandler.CODE_FORBIDDEN;
        }
        // An intent without an explicit component is recorded as external.
        boolean internal = intent.getComponent() != null
                && context.getPackageName().equals(intent.getComponent().getPackageName());
        request.putField(MyRouterConst.FIELD_STARTED_ACTIVITY,
                internal ? MyRouterConst.INTERNAL_ACTIVITY : MyRouterConst.EXTERNAL_ACTIVITY);
        return RootUriHandler.CODE_SUCCESS;
    }
}
