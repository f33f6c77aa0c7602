package com.kwai.experience.combus.webview.jsbridge;

import org.json.JSONObject;

/**
 * Builds a call of a page function for evaluateJavascript: "javascript:method(arg1,arg2)".
 * A String argument is quoted as a JS string; JSON values, numbers and booleans go in as they are.
 */
public class JSFunctionBuilder {

    private String mMethod;
    private final StringBuilder mParams = new StringBuilder();

    public JSFunctionBuilder setMethod(String method) {
        mMethod = method;
        return this;
    }

    public JSFunctionBuilder addParam(Object value, Class<?> type) {
        if (mParams.length() > 0) {
            mParams.append(',');
        }
        if (value == null) {
            mParams.append("null");
        } else if (type == String.class) {
            mParams.append(JSONObject.quote(String.valueOf(value)));
        } else {
            mParams.append(value);
        }
        return this;
    }

    public String build() {
        return JSBridgeConst.HEAD + mMethod + "(" + mParams + ")";
    }
}
