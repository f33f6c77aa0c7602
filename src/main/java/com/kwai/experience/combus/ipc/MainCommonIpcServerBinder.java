/*
 * Eagerly created singleton binder for the common IPC server; its TAG string doubles as the intent
 * action that MainProcesssIPCServerService matches in onBind.
 */
package com.kwai.experience.combus.ipc;

import com.kwai.experience.combus.IMainCommonIpcServer;

public class MainCommonIpcServerBinder extends IMainCommonIpcServer.Stub {
    public static final String TAG = "MCIpcSerBinder";

    private static MainCommonIpcServerBinder sInstance = new MainCommonIpcServerBinder();

    public static MainCommonIpcServerBinder getInstance() {
        return sInstance;
    }

    private MainCommonIpcServerBinder() {
    }


}
