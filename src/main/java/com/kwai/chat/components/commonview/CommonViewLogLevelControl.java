/*
 * Names the log-control key that common view code checks before writing debug logs.
 */
package com.kwai.chat.components.commonview;

public class CommonViewLogLevelControl {
    public static final String NAME = "log_control_common_view";
}
