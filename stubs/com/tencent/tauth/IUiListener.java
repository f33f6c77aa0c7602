/*
 * Stand-in for the QQ open SDK (not served by any registry): the callback of a login or share
 * request. Only the members the app calls.
 */
package com.tencent.tauth;

public interface IUiListener {

    /**
     * @param response the JSON object of the reply, or null when the reply had no body
     */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
