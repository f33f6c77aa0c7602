/*
 * Pushes JSON to page script and parses cookie strings. The screen bridge and the bridge manager
 * are both held weakly, so the presenter does not keep them alive. setCommonJsonToH5 does nothing
 * once the manager is gone.
 */
package com.kwai.experience.combus.webview.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.webview.jsbridge.JSBridgeManager;
import com.kwai.experience.combus.webview.jsbridge.JSFunctionBuilder;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WebViewPresenter {

	private final static String TAG = "WebViewPresenter";
	
	private WeakReference<IWebViewBridge> webViewBridge;
	private WeakReference<JSBridgeManager> jsBridgeManager;
	
	public WebViewPresenter(IWebViewBridge iWebViewBridge, JSBridgeManager jsBridgeManager){
		super();
		webViewBridge = new WeakReference<>(iWebViewBridge);
		this.jsBridgeManager = new WeakReference<>(jsBridgeManager);
	}
	

    public void setCommonJsonToH5(String jsMethod, JSONObject jsonObject){
    	if (MyLog.enableDebugLog()) {
    		MyLog.d(TAG, "setCommonJsonToH5 jsMethod=" + jsMethod);
    	}
    	if (TextUtils.isEmpty(jsMethod))
    		return;
    	
    	if (jsBridgeManager == null || jsBridgeManager.get() == null)
    		return;
    	
		// The call is built from the method name and the JSON argument. The empty callback means
		// the page's return value is dropped.
		jsBridgeManager.get().callJSFuncWithBack(new JSFunctionBuilder().setMethod(jsMethod)
						.addParam(jsonObject, JSONObject.class).build(), new JSBridgeManager.JsCallback() {
				@Override
				public void onCallback(String value) {
		
				}
			});
    }
    
    
    // 解析cookie中的键值对
    public Bundle getCookie(String cookies) {
    	
    	Bundle bundle = new Bundle();
    	
    	if (TextUtils.isEmpty(cookies)) {
    		return bundle;
    	}

		// Example: "uid=12; token=ab" gives uid to 12 and token to ab after trimming. An item with
		// more than one =, such as a=b=, is skipped, and a repeated name keeps its last value.
		String[] items = TextUtils.split(cookies, ";");

		for (String item : items) {
			String[] nameAndValue = TextUtils.split(item, "=");
			if (nameAndValue != null && nameAndValue.length == 2) {
				bundle.putString(nameAndValue[0].trim(), nameAndValue[1].trim());
			}
		}
		
		return bundle;
	}
}
