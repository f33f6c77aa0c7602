/*
 * Parses one server template into its ids and its list of AdInfo, and hands out the first AdInfo
 * as the one to show. An empty or missing adInfo array leaves the list empty, so getDefaultAdInfo
 * returns null.
 */
package com.kwad.sdk.protocol.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the server sends it: one or more AdInfo, the first being the one shown.
 */
public class AdTemplateSsp extends AdTemplateBase {
    private static final long serialVersionUID = 1L;

    public List<AdInfo> adInfoList = new ArrayList<>();

    public AdInfo getDefaultAdInfo() {
        return adInfoList.isEmpty() ? null : adInfoList.get(0);
    }

    public static AdTemplateSsp parse(JSONObject json) {
        AdTemplateSsp template = new AdTemplateSsp();
        // json must be non-null here; missing ids become 0.
        template.posId = json.optLong("posId");
        template.llsid = json.optLong("llsid");
        JSONArray infos = json.optJSONArray("adInfo");
        for (int i = 0; infos != null && i < infos.length(); i++) {
            // A null entry in the array still adds an AdInfo, because AdInfo.parse returns an
            // empty one for null.
            template.adInfoList.add(AdInfo.parse(infos.optJSONObject(i)));
        }
        return template;
    }
}
