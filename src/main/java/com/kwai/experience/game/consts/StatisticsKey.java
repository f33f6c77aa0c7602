/*
 * Defines the statistics event names, each equal to its own constant name, and the lower-case
 * parameter keys used in event maps.
 */
package com.kwai.experience.game.consts;

public class StatisticsKey {

    public final static String FINISH_LOADING = "FINISH_LOADING";
    public final static String CLICK_START = "CLICK_START";
    public final static String CLICK_CHOICE = "CLICK_CHOICE";
    public final static String TRIGGER_CHOICE = "TRIGGER_CHOICE";
    public final static String AD_EFFECTIVE = "AD_EFFECTIVE";
    public final static String STORY_PLAYING_DURATION = "STORY_PLAYING_DURATION";
    public final static String STORY_EXIT = "STORY_EXIT";

    /**
     * Keys for an event's parameter map; GamePreference sends KEY_DURATION with
     * STORY_PLAYING_DURATION.
     */
    public final static String KEY_QUESTION = "question";
    public final static String KEY_CHOICE = "choice";
    public final static String KEY_SCENE = "scene";
    public final static String KEY_DURATION = "duration";
}
