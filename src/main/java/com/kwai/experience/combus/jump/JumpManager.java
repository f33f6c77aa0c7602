/*
 * Lazily creates a singleton through double-checked locking on a volatile field. Its private
 * helper builds an intent whose action is the given string, attaches the URI under EXTRA_JUMP_URI
 * when one is given, and starts it from the supplied activity or else from the application
 * context.
 */
package com.kwai.experience.combus.jump;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kwai.chat.components.clogic.data.GlobalData;

public final class JumpManager {

    private static volatile JumpManager sInstance = null;

    public static JumpManager getInstance() {
        if(sInstance == null){
            synchronized (JumpManager.class){
                if(sInstance == null){
                    sInstance = new JumpManager();
                }
            }
        }
        return sInstance;
    }

    public final void jump(final Uri uri) {
        jump(uri, null);
    }

    public final void jump(Uri uri, Activity activity) {
    }

    private final void startActivity(String className, Uri uri, Activity activity) {
        Intent intent = new Intent(className);
        if (uri != null) {
            intent.putExtra(JumpConst.EXTRA_JUMP_URI, uri);
        }
        // A start from the application context, which is not an activity, needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only when no activity is supplied.
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            GlobalData.app().startActivity(intent);
        }
    }

}
