/*
 * Adapts the IStatistics interface to the Kanas logging SDK. The constructor builds a KanasConfig,
 * and that config reaches Kanas only when init calls startWithConfig. Each onEvent variant turns
 * an action and an optional map into a realtime Task and queues it with addTaskEvent. The pause,
 * resume and page callbacks do nothing.
 */
package com.kwai.chat.components.kanasstatistics;

import android.app.Application;
import android.content.Context;

import com.kwai.chat.components.statistics.IStatistics;
import com.kwai.experience.combus.debug.ServerEnvironmentManager;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Task;
import com.kwai.middleware.azeroth.Azeroth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KanasStatistics implements IStatistics {

    private KanasConfig mConfig;
    private static final String NONE_VALUE = "NONE";
    /**
     * Log host names; serverAddresses turns each one into an https base URL when the config is
     * built.
     */
    private static final List<String> HOSTS = Arrays.asList("stats-one.example", "stats-two.example");

    public KanasStatistics(Application application, KanasAgent kanasAgent, boolean isDebug) {
        // Uses platform 1 and a report interval of 10000 ms, so logs go out every 10 seconds;
        // isDebug turns on both the QR debug logger and the page info view. The device ID is read
        // from Azeroth's common params once, at construction.
        mConfig = KanasConfig.builder(application)
                .platform(1)
                .hosts(serverAddresses(HOSTS))
                .agent(kanasAgent)
                .enableQrDebugLogger(isDebug)
                .logReportIntervalMs(10000)
                .deviceId(Azeroth.get().getCommonParams().getDeviceId())
                .showPageInfoView(isDebug)
                .build();
    }

    /**
     * Each log host as a base URL; in the development and testing environments it points at the
     * environment's IP.
     */
    private static List<String> serverAddresses(List<String> hosts) {
        List<String> addresses = new ArrayList<>();
        for (String host : hosts) {
            addresses.add(ServerEnvironmentManager.getServerAddress("https://" + host));
        }
        return addresses;
    }

    public KanasStatistics init(Application application) {
        Kanas.get().startWithConfig(application, mConfig);
        return this;
    }

    @Override
    public void onPause(Context context, int activeTimeOut) {

    }

    @Override
    public void onResume(Context context, int activeTimeOut) {

    }

    /**
     * Only entries whose key is a String are copied into the JSON params; other keys are dropped.
     * A null or empty map, or any exception while building, leaves params as the empty string, and
     * the task is still built and returned.
     */
    private Task getTask(String action, HashMap value) {
        String valueStr = "";
        if (value != null && value.size() > 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (Object key : value.keySet()) {
                    if (key instanceof String) {
                        jsonObject.put((String) key, value.get(key));
                    }

                }
                valueStr = jsonObject.toString();
            } catch (Exception e) {

            }

        }
        // The session ID is "sessionId" followed by the current millis, so two tasks built in the
        // same millisecond share an ID.
        return Task.builder()
                .action(action)
                .type(1)
                .operationType(1)
                .status(1)
                .sessionId("sessionId" + System.currentTimeMillis())
                .params(valueStr)
                .realtime(true)
                .build();
    }

    /**
     * Same as getTask but for a String-keyed map, so every entry is copied; it is also reused with
     * a null map for action-only events.
     */
    private Task getTaskValue(String action, Map<String, String> value) {
        String valueStr = "";
        if (value != null && value.size() > 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : value.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                valueStr = jsonObject.toString();
            } catch (Exception e) {

            }

        }

        return Task.builder()
                .action(action)
                .type(1)
                .operationType(1)
                .status(1)
                .sessionId("sessionId" + System.currentTimeMillis())
                .params(valueStr)
                .realtime(true)
                .build();
    }

    @Override
    public void onEvent(String action, int activeTimeOut) {
        // Passing a null map gives empty params, so this overload always queues the action without
        // parameters.
        Kanas.get().addTaskEvent(getTaskValue(action, null));
    }

    @Override
    public void onEvent(String action, HashMap value, int activeTimeOut) {
        // Unlike the action-only overload, a null or empty map drops the event entirely rather
        // than sending it without params.
        if (value == null || value.isEmpty()) {
            return;
        }

        Kanas.get().addTaskEvent(getTask(action, value));
    }

    @Override
    public void onEventValue(String action, Map<String, String> value, int extraValue, int activeTimeOut) {
        // The same drop rule applies here: no map entries means nothing is queued.
        if (value == null || value.isEmpty()) {
            return;
        }

        Kanas.get().addTaskEvent(getTaskValue(action, value));
    }

    @Override
    public void onPageStart(String pageName, int activeTimeOut) {

    }

    @Override
    public void onPageEnd(String pageName, int activeTimeOut) {

    }
}
