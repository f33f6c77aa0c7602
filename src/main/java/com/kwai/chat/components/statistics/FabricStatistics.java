/*
 * Reports events to Crashlytics Answers as custom events named by the event id. Each map entry
 * becomes a custom attribute whose value is String.valueOf of the map value. The custom value and
 * label arguments are ignored, and the page and lifecycle callbacks do nothing.
 */
package com.kwai.chat.components.statistics;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.HashMap;
import java.util.Map;

public class FabricStatistics implements IStatistics {

    @Override
    public void onEvent(String eventId, int eventCustomValue) {
        Answers.getInstance().logCustom(new CustomEvent(eventId));
    }

    @Override
    public void onEvent(String eventId, HashMap eventParameters, int eventCustomValue) {
        CustomEvent cevent = new CustomEvent(eventId);
        // A null or empty map logs the event with no attributes. Keys must be Strings or the cast
        // throws ClassCastException, and a null value becomes the text "null".
        if (eventParameters != null && eventParameters.size() > 0) {
            for (Object key : eventParameters.keySet()) {
                cevent.putCustomAttribute((String) key, String.valueOf(eventParameters.get(key)));
            }
        }
        Answers.getInstance().logCustom(cevent);
    }

    @Override
    public void onEventValue(String eventId, Map<String, String> eventParameters, int eventLabel, int eventCustomValue) {
        // Uses the same attribute mapping as the HashMap overload, with keys already typed as
        // String.
        CustomEvent cevent = new CustomEvent(eventId);
        if (eventParameters != null && eventParameters.size() > 0) {
            for (String key : eventParameters.keySet()) {
                cevent.putCustomAttribute(key, String.valueOf(eventParameters.get(key)));
            }
        }
        Answers.getInstance().logCustom(cevent);
    }

    @Override
    public void onResume(Context context, int eventCustomValue) {

    }

    @Override
    public void onPause(Context context, int eventCustomValue) {

    }

    @Override
    public void onPageStart(String pageId, int eventCustomValue) {

    }

    @Override
    public void onPageEnd(String pageId, int eventCustomValue) {

    }
}
