/*
 * Collects a method name and its arguments, then joins them after JSBridgeConst.HEAD into one call
 * string.
 */
package com.kwai.experience.combus.webview.jsbridge;

/**
 * Builds a call of a page function for evaluateJavascript: "javascript:method(arg1,arg2)".
 * Each argument goes in as its text; the callers pass JSONObjects, whose text is their JSON.
 */
public class JSFunctionBuilder {

    private String mMethod;
    private final StringBuilder mParams = new StringBuilder();

    public JSFunctionBuilder setMethod(String method) {
        mMethod = method;
        return this;
    }

    public JSFunctionBuilder addParam(Object value, Class<?> type) {
        // Every argument after the first is preceded by a comma. The value goes in through
        // String.valueOf, so a null becomes null and a string is not quoted.
        if (mParams.length() > 0) {
            mParams.append(',');
        }
        mParams.append(value);
        return this;
    }

    public String build() {
        // With no arguments the call ends in "()"; if setMethod was not called, the name reads
        // null.
        return JSBridgeConst.HEAD + mMethod + "(" + mParams + ")";
    }
}
