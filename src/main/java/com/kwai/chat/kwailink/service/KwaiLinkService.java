/*
 * Android service that records the application context globally, creates a LinkSession, returns
 * that session as the binder for every bind, and broadcasts ACTION_SERVICE_CREATED within the app.
 */
package com.kwai.chat.kwailink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.kwai.chat.kwailink.base.KwaiLinkGlobal;

/**
 * The link service, in its own process (:link): it holds the session with the link server for
 * every process of the app.
 */
public class KwaiLinkService extends Service {
    public static final String ACTION_SERVICE_CREATED = "com.kwai.chat.kwailink.ACTION_SERVICE_CREATED";

    private LinkSession mSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the session is built, so the context is available from the session's
        // construction on.
        KwaiLinkGlobal.setContext(getApplicationContext());
        mSession = new LinkSession();
        Intent intent = new Intent(ACTION_SERVICE_CREATED);
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSession;
    }

    @Override
    public void onDestroy() {
        mSession.shutdown();
        super.onDestroy();
    }
}
