/*
 * Stand-in for the maker's closed OpenSDK: a sign-in request (OAuth scope, state echoed back,
 * response type such as "code").
 */
package com.kwai.opensdk;

public class LoginRequest {
    final String scope;
    final String state;
    final String responseType;

    public LoginRequest(String scope, String state, String responseType) {
        this.scope = scope;
        this.state = state;
        this.responseType = responseType;
    }
}
