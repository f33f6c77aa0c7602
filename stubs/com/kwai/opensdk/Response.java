package com.kwai.opensdk;

/**
 * Stand-in for the maker's closed OpenSDK: base of the replies the sign-in app returns.
 */
public class Response {
}
