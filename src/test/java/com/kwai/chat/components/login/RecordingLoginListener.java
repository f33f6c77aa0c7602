/*
 * Login listener for tests that appends every callback to the public events list in call order, so
 * a test can compare the whole sequence with a single equals.
 */
package com.kwai.chat.components.login;

import java.util.ArrayList;
import java.util.List;

/** Records each login outcome as "kind type value [orderData]". */
public class RecordingLoginListener implements OnLoginListener {
    /**
     * Nothing here clears it; tests clear it between steps themselves.
     */
    public final List<String> events = new ArrayList<>();

    @Override
    public void onLoginCancelled(String loginType, int reason) {
        events.add("cancelled " + loginType + " " + reason);
    }

    @Override
    public void onLoginFailed(String loginType, int reason) {
        events.add("failed " + loginType + " " + reason);
    }

    @Override
    public void onLoginSuccess(String loginType, String data, String orderData) {
        events.add("success " + loginType + " " + data + " " + orderData);
    }
}
