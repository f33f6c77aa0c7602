/*
 * Stand-in for the maker's closed OpenSDK: base of the replies the sign-in app returns.
 */
package com.kwai.opensdk;

public class Response {
}
