/*
 * Describes which Activities to finish through a scope code and up to two tag sets. The scope
 * picks the rule: finish all, only those with no tag, only those whose tag is in the specified
 * set, or all except those whose tag is in the excluded set. Receivers query the rule with the
 * isFinish and contains methods. Tags given to the varargs constructor go into the set that
 * matches its scope and are ignored for the other scopes.
 */
package com.kwai.experience.combus.event;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

@Keep
public class FinishActivityEvent {
    /**
     * finish所有的Activity
     */
    public static final byte SCOPE_ALL = 0;//finish所有
    /**
     * finish所有finishScope为空的Activity
     */
    public static final byte SCOPE_EMPTY_FINISH_TAG = 1;
    /**
     * finish所有指定finishScope的Activity
     */
    public static final byte SCOPE_SPECIFIED_FINISH_TAG = 2;
    /**
     * finish所有注册的Activity,但finishScope属于指定finishScope不finish
     */
    public static final byte SCOPE_ALL_EXCLUDED_FINISH_TAG = 3;
    /**
     * Defaults to SCOPE_ALL; any byte is accepted, and a value outside 0 to 3 matches none of the
     * isFinish checks.
     */
    private byte scope = SCOPE_ALL;
    /**
     * Both sets stay null until a tag is added, and each contains check treats null as empty.
     */
    private Set<String> specifiedFinishTagSet;
    private Set<String> excludedFinishTagSet;

    public FinishActivityEvent() {
        scope = SCOPE_ALL;
    }

    /**
     * 构造finish Event事件
     *
     * @param scope 范围
     */
    public FinishActivityEvent(byte scope) {
        this.scope = scope;
    }

    /**
     * @param scope          scope=SCOPE_SPECIFIED_FINISH_TAG,表示关闭指定的tag页面
     *                       scope=SCOPE_ALL_EXCLUDED_FINISH_TAG,表示关闭除指定tag页面外的所有页面
     * @param finishTagArray 指定的tag
     */
    public FinishActivityEvent(byte scope, String... finishTagArray) {
        this.scope = scope;
        // Excluded is checked first, then specified; SCOPE_ALL and SCOPE_EMPTY_FINISH_TAG keep no
        // tags.
        if (isFinishAllExcludedTag()) {
            addExcludedFinishTag(finishTagArray);
        } else if (isFinishSpecifiedTag()) {
            addSpecifiedFinishTag(finishTagArray);
        }
    }


    public void addSpecifiedFinishTag(String... finishTagArray) {
        if (specifiedFinishTagSet == null) {
            specifiedFinishTagSet = new HashSet<>();
        }
        if (finishTagArray != null) {
            for (String finishTag : finishTagArray) {
                // Null and empty tags are dropped and duplicates collapse in the HashSet, so ("a",
                // "", "a") leaves {"a"}.
                if (TextUtils.isEmpty(finishTag)) {
                    continue;
                }
                specifiedFinishTagSet.add(finishTag);
            }
        }
    }

    public void addExcludedFinishTag(String... finishTagArray) {
        if (excludedFinishTagSet == null) {
            excludedFinishTagSet = new HashSet<>();
        }
        if (finishTagArray != null) {
            for (String finishTag : finishTagArray) {
                if (TextUtils.isEmpty(finishTag)) {
                    continue;
                }
                excludedFinishTagSet.add(finishTag);
            }
        }
    }

    public boolean containsExcludedFinishTag(String finishTag) {
        // An empty tag never matches, so an Activity without a tag is never excluded.
        if (excludedFinishTagSet == null || TextUtils.isEmpty(finishTag)) {
            return false;
        }
        return excludedFinishTagSet.contains(finishTag);
    }

    public boolean containsSpecifiedFinishTag(String finishTag) {
        // Likewise, an untagged Activity never matches a specified tag.
        if (specifiedFinishTagSet == null || TextUtils.isEmpty(finishTag)) {
            return false;
        }
        return specifiedFinishTagSet.contains(finishTag);
    }

    public boolean isFinishAll() {
        return scope == SCOPE_ALL;
    }

    public boolean isFinishAllEmptyTag() {
        return scope == SCOPE_EMPTY_FINISH_TAG;
    }

    public boolean isFinishSpecifiedTag() {
        return scope == SCOPE_SPECIFIED_FINISH_TAG;
    }

    public boolean isFinishAllExcludedTag() {
        return scope == SCOPE_ALL_EXCLUDED_FINISH_TAG;
    }

}
