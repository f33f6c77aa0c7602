/*
 * Exposes a rule's conditions and action, substituting an empty list or a NoSampleControlAction
 * when a field is unset.
 */
package com.kuaishou.android.vader.config;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ControlRule {
    private List<MatchingCondition> matchingConditions;
    private ControlAction action;

    public List<MatchingCondition> getConditions() {
        // The empty list is new on each call, so anything added to it is not kept.
        return matchingConditions != null ? matchingConditions : new ArrayList<MatchingCondition>();
    }

    public ControlAction getAction() {
        return action != null ? action : new NoSampleControlAction();
    }
}
