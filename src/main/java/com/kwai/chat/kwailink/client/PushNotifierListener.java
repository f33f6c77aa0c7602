/*
 * Callback interface with one method for log uploads and one for named notices.
 */
package com.kwai.chat.kwailink.client;

/**
 * Receives the server's notices.
 */
public interface PushNotifierListener {
    void onUploadLog(String data);

    void onOtherPushNotifierData(String clientPushServiceName, String data);
}
