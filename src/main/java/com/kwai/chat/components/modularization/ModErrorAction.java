/*
 * Action that ignores its inputs and returns a result with the stored error code and message.
 * ModRouterImpl returns one when a route cannot reach a real action, so callers still get a
 * result.
 */
package com.kwai.chat.components.modularization;

import java.util.HashMap;

public class ModErrorAction implements ModAction {

    protected String errorMsg;

    protected int errorCode;

    public ModErrorAction(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public ModActionResult invoke(HashMap<String, String> params, String jsonData, Object object) {
        return new ModActionResult.Builder().code(errorCode).msg(errorMsg).jsonData(null)
                .object(null).build();
    }

    @Override
    public String getActionName() {
        return "ModErrorAction";
    }
}
