/*
 * Stand-in for the maker's closed OpenSDK: receives the reply that
 * {@link IKwaiAPI#handleResponse} reads from the returning intent.
 */
package com.kwai.opensdk;

public interface IKwaiResponseHandler {
    void onResponse(Response response);
}
