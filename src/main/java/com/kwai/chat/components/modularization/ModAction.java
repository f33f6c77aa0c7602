package com.kwai.chat.components.modularization;

import java.util.HashMap;

public interface ModAction {

    String getActionName();

    /**
     * jsonData is the raw string set by ModRequest.jsonData, passed through without parsing.
     */
    ModActionResult invoke(HashMap<String, String> dataMap, String jsonData, Object object);
}
