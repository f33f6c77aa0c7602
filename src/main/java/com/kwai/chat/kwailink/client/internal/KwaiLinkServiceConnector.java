/*
 * Keeps a binder to the link service. The constructor registers for the service-created broadcast
 * and calls bind, which starts and binds the service. onServiceConnected links to the binder's
 * death, stores the IService and tells the connected listener. If serviceLost has marked a death
 * in the meantime, it then clears that mark and tells the died listener. A disconnect and a binder
 * death both go through serviceLost, which sets mService to null, so getRemoteService returns null
 * until the next connect.
 */
package com.kwai.chat.kwailink.client.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.client.KwaiLinkClient;
import com.kwai.chat.kwailink.client.KwaiLinkServiceConnectedListener;
import com.kwai.chat.kwailink.client.KwaiLinkServiceDiedListener;
import com.kwai.chat.kwailink.client.ServiceCreatedListener;
import com.kwai.chat.kwailink.service.KwaiLinkService;

/**
 * Starts and binds the link service of the :link process and keeps its binder. When the service
 * dies, the binding brings up a new one; the died listener is told once that one is connected,
 * so that what it sets up reaches the new service.
 */
public class KwaiLinkServiceConnector implements ServiceConnection, IBinder.DeathRecipient {
    private static final String TAG = "KLConnector";

    private final Context mContext;
    private final KwaiLinkServiceConnectedListener mConnectedListener;
    private final KwaiLinkServiceDiedListener mDiedListener;
    /**
     * Null between a loss and the next connect; volatile so that writes from the connection
     * callbacks are seen by callers of getRemoteService on other threads.
     */
    private volatile IService mService;
    /**
     * True once bindService has returned true; after that bind does nothing, and BIND_AUTO_CREATE
     * keeps the binding alive across service restarts.
     */
    private volatile boolean mBound;
    /**
     * Set by serviceLost only while a service was held, so a loss before the first connect never
     * fires the died listener.
     */
    private volatile boolean mDied;

    private final BroadcastReceiver mServiceCreatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ServiceCreatedListener listener = KwaiLinkClient.getServiceCreatedListener();
            if (listener != null) {
                listener.onServiceCreated();
            }
        }
    };

    public KwaiLinkServiceConnector(Context context, KwaiLinkServiceConnectedListener connectedListener,
            KwaiLinkServiceDiedListener diedListener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConnectedListener = connectedListener;
        mDiedListener = diedListener;
        mContext.registerReceiver(mServiceCreatedReceiver, new IntentFilter(KwaiLinkService.ACTION_SERVICE_CREATED));
        bind();
    }

    /**
     * Synchronized so that two threads calling getRemoteService at the same moment start only one
     * binding.
     */
    private synchronized void bind() {
        if (mBound) {
            return;
        }
        Intent intent = new Intent(mContext, KwaiLinkService.class);
        try {
            // started as well as bound, so that the link outlives the processes that use it
            mContext.startService(intent);
        } catch (RuntimeException e) {
            MyLog.w(TAG, "start link service failed " + e.getMessage());
        }
        // If bindService returns false, mBound stays false and the next getRemoteService tries
        // again.
        mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * The bound service, or null while there is none (a binding is started then if none is
     * pending).
     */
    public IService getRemoteService() {
        IService service = mService;
        if (service == null) {
            bind();
        }
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IService service = IService.Stub.asInterface(binder);
        if (service == null) {
            return;
        }
        try {
            // The death link is made before mService is stored, so every stored service has a
            // death callback.
            binder.linkToDeath(this, 0);
        } catch (RemoteException e) {
            // already dead: onServiceDisconnected follows
            return;
        }
        mService = service;
        if (mConnectedListener != null) {
            mConnectedListener.onKwaiLinkServiceConnected();
        }
        // The connected listener runs first and the died listener second, so the died handler
        // already has a usable service.
        if (mDied) {
            mDied = false;
            if (mDiedListener != null) {
                mDiedListener.onKwaiLinkServiceDied();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        serviceLost();
    }

    @Override
    public void binderDied() {
        serviceLost();
    }

    private void serviceLost() {
        MyLog.w(TAG, "link service lost");
        // Both callbacks may arrive for one loss; the null check turns the second into a no-op and
        // keeps mDied from being set without a prior service.
        if (mService != null) {
            mService = null;
            mDied = true;
        }
    }
}
