/*
 * Stand-in (Azeroth SDK): the base the app extends for its common params.
 */
package com.kwai.middleware.azeroth.configs;

public abstract class DefaultInitCommonParams implements InitCommonParams {
}
