/*
 * Integer codes choosing which cookie jar and client MyCookieHttpClient builds.
 */
package com.kwai.experience.combus.http.retrofit.httpclient;

public @interface CookieEnum {
    static final int COOKIE_LOGIN = 1;
    static final int COOKIE_FILE = 2;
    static final int COOKIE_OVERDUE = 3;
}
