package com.kwai.experience.combus.webview;

import android.webkit.ValueCallback;

import com.kwai.experience.combus.webview.jsbridge.JSBridgeManager;
import com.kwai.experience.combus.webview.jsbridge.JSFunctionBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {

    @Test
    public void answersFromThePageComeBackUnquoted() {
        final List<String> scripts = new ArrayList<>();
        final List<String> answers = new ArrayList<>();
        JSBridgeManager bridge = new JSBridgeManager();
        bridge.setWebView(new JSBridgeManager.IWebView() {
            @Override
            public void addJavascriptInterface(Object object, String name) {
            }

            @Override
            public void evaluateJavascript(String function, ValueCallback<String> resultCallback) {
                scripts.add(function);
                resultCallback.onReceiveValue("\"a\\\"b\"");
            }
        });
        bridge.callJSFuncWithBack(new JSFunctionBuilder().setMethod("echo").addParam("x\"y", String.class)
                .addParam(3, Integer.class).addParam(null, String.class).build(), answers::add);
        assertEquals("javascript:echo(\"x\\\"y\",3,null)", scripts.get(0));
        assertEquals("a\"b", answers.get(0));
    }
}
