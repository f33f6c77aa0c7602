/*
 * Parses bridge request URLs, taking the host as the action name and the query as key-value
 * parameters. getDomainFromUrl cuts a web address down to its last two host labels.
 */
package com.kwai.experience.combus.webview.jsbridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;

import java.util.HashMap;
import java.util.Map;

public class JSBridgeUtils {
    public static String getActionFromJSRequestUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return JSBridgeConst.EMPTY_STR;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            MyLog.e(e);
        }

        if (uri != null) {
            return uri.getHost();
        } else {
            return JSBridgeConst.EMPTY_STR;
        }
    }

    /**
     * Returns null for an empty URL or one without a query. Pairs are split at the first =, so
     * a=b=c maps a to b=c. Pieces without = are skipped, and a repeated key keeps its last value.
     */
    public static Map<String, String> getParamsFromJSRequestUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            MyLog.e(e);
        }

        if (uri != null) {
            String query = uri.getQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] params = query.split("&");
                if (params != null && params.length > 0) {
                    Map<String, String> map = new HashMap<>();
                    for (int i = 0; i < params.length; i++) {
                        String param = params[i];
                        if (TextUtils.isEmpty(param)) {
                            continue;
                        }
                        String[] keyAndValue = param.split("=", 2);
                        if (keyAndValue == null || keyAndValue.length != 2) {
                            continue;
                        }
                        map.put(keyAndValue[0], keyAndValue[1]);
                    }
                    return map;
                }
            }
        }

        return null;
    }

    public static String getDomainFromUrl(String url){
        if (!TextUtils.isEmpty(url) && url.startsWith("http")){
            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // Cuts from the second-to-last dot, so a.b.example.com gives .example.com. A host
                // with one dot or none, or a null host, throws inside the try and ends with an
                // empty string.
                return host.substring(host.lastIndexOf(".",host.lastIndexOf(".") -1));
            } catch (Exception e){
                MyLog.e(e);
            }
        }

        return "";
    }
}
