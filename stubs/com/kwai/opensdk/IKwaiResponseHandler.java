package com.kwai.opensdk;

/**
 * Stand-in for the maker's closed OpenSDK: receives the reply that
 * {@link IKwaiAPI#handleResponse} reads from the returning intent.
 */
public interface IKwaiResponseHandler {
    void onResponse(Response response);
}
