/*
 * Holds the 10000 ms minimum timeout that KwaiLinkClientManager applies to asynchronous sends.
 */
package com.kwai.experience.combus.kwailink;

public class KwaiLinkConsts {
    public final static int COMMON_TIMEOUT = 10 * 1000;
}
