package com.kwai.middleware.azeroth.configs;

/**
 * Stand-in (Azeroth SDK): the base the app extends for its common params.
 */
public abstract class DefaultInitCommonParams implements InitCommonParams {
}
