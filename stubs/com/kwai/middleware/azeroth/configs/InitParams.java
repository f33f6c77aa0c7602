/*
 * Stand-in (Azeroth SDK): what the app passes to Azeroth.init.
 */
package com.kwai.middleware.azeroth.configs;

public interface InitParams {

    InitCommonParams getCommonParams();
}
