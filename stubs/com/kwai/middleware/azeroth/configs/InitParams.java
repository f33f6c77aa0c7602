package com.kwai.middleware.azeroth.configs;

/**
 * Stand-in (Azeroth SDK): what the app passes to Azeroth.init.
 */
public interface InitParams {

    InitCommonParams getCommonParams();
}
