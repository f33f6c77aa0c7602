/*
 * Holds string constants for bridge messages: two top-level keys, the parameter keys and the
 * method names. A nested annotation type adds int codes for the action of a choice event.
 */
package com.kwai.experience.game.consts;

public class JsBridgeKey {

    /**
     * The two top-level keys, whose values are "method" and "parameter".
     */
    public static final String JSBK_METHOD = "method";
    public static final String JSBK_PARAM = "parameter";
    public static final String PARAM_PROGRESS = "progress";
    public static final String PARAM_LENGTH = "length";
    public static final String PARAM_QUESTION = "question";
    public static final String PARAM_ITEM = "item";
    public static final String PARAM_CURRENTINDEX = "currentIndex";
    public static final String PARAM_RECOVERYINDEX = "recoveryIndex";
    public static final String PARAM_STORY = "story";
    public static final String PARAM_CHAPTER = "chapter";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_SCENE = "scene";

    public static final String PARAM_START_LABEL = "startLabel";

    /**
     * Method-name values do not always echo their constant names, e.g. METHOD_CHAPTER_FINISH is
     * playerDidFinish, so match on the string value.
     */
    public static final String METHOD_DID_LOAD = "playerDidLoad";
    public static final String METHOD_CHAPTER_FINISH = "playerDidFinish";
    public static final String METHOD_ON_PROGRESS = "playerProgressUpdate";
    public static final String METHOD_ON_CHOICE = "ChoiceCmdExecuted";
    public static final String METHOD_LOADING = "playerLoading";
    public static final String METHOD_PLAY_AD = "startPlayAd";
    public static final String METHOD_GOTO_CHAPTER = "gotoChapter";

    // 选项事件类型：出现或点击
    public @interface ChoiceAction {
        /**
         * Fields of an annotation type are implicitly public static final, so these are plain int
         * constants; 0 marks an action that is neither an appearance nor a click.
         */
        int unknown = 0;
        int Appear = 1;
        int Click = 2;
    }
}
