/*
 * Names of page-to-native actions: closing the current page, going back and setting the title bar.
 */
package com.kwai.experience.combus.webview.jsbridge;

public class JSCallConst {
    // 关闭当前webview页面
    public static final String JS_CALL_NATIVE_FINISH = "finish";
    public static final String JS_CALL_NATIVE_GO_BACK = "goBack";
    // 标题设置
    public static final String JS_CALL_NATIVE_NAVIGATION_BAR = "navigationBar";
}
