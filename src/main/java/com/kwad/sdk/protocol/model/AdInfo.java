/*
 * Holds one ad's data as the server sends it, in three Serializable parts: base info (ids, texts,
 * icon, show duration, operation type), material features and conversion urls. parse fills a fresh
 * AdInfo from its JSON object with the opt getters, so missing keys leave the opt defaults instead
 * of throwing. A null object yields an AdInfo whose parts are empty but never null. isDownloadType
 * chooses between the app-download and landing-page flows, and AdMaterialInfo finds the video and
 * its cover by scanning the feature list in order.
 */
package com.kwad.sdk.protocol.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /** adOperationType of an ad that downloads an app; others open an H5 landing page. */
    public static final int OPERATION_TYPE_DOWNLOAD = 1;

    /**
     * The parts are created eagerly, so parse and callers can read and write them without null
     * checks even when the JSON lacks that section.
     */
    public AdBaseInfo adBaseInfo = new AdBaseInfo();
    public AdMaterialInfo adMaterialInfo = new AdMaterialInfo();
    public AdConversionInfo adConversionInfo = new AdConversionInfo();

    /**
     * True only when adOperationType is exactly 1; a 0 from a missing key, or any other value,
     * counts as the landing-page kind.
     */
    public boolean isDownloadType() {
        return adBaseInfo.adOperationType == OPERATION_TYPE_DOWNLOAD;
    }

    public static AdInfo parse(JSONObject json) {
        AdInfo info = new AdInfo();
        if (json == null) {
            return info;
        }
        JSONObject base = json.optJSONObject("adBaseInfo");
        if (base != null) {
            info.adBaseInfo.creativeId = base.optLong("creativeId");
            info.adBaseInfo.appName = base.optString("appName");
            info.adBaseInfo.adDescription = base.optString("adDescription");
            info.adBaseInfo.appIconUrl = base.optString("appIconUrl");
            info.adBaseInfo.adShowDuration = base.optInt("adShowDuration");
            info.adBaseInfo.adOperationType = base.optInt("adOperationType");
        }
        JSONObject material = json.optJSONObject("adMaterialInfo");
        // A missing material object or feature array leaves materralFeatures empty; the loop guard
        // checks features on every pass, so no separate null branch is needed.
        JSONArray features = material == null ? null : material.optJSONArray("materialFeature");
        for (int i = 0; features != null && i < features.length(); i++) {
            JSONObject f = features.optJSONObject(i);
            AdMaterialInfo.MaterialFeature feature = new AdMaterialInfo.MaterialFeature();
            feature.featureType = f.optInt("featureType");
            feature.materialUrl = f.optString("materialUrl");
            feature.coverUrl = f.optString("coverUrl");
            feature.videoDuration = f.optInt("videoDuration");
            // Features keep the server's order, which getVideoMaterial relies on when it returns
            // the first video.
            info.adMaterialInfo.materralFeatures.add(feature);
        }
        JSONObject conversion = json.optJSONObject("adConversionInfo");
        if (conversion != null) {
            info.adConversionInfo.h5Url = conversion.optString("h5Url");
            info.adConversionInfo.appDownloadUrl = conversion.optString("appDownloadUrl");
        }
        return info;
    }

    public static class AdBaseInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public long creativeId;
        public String appName;
        public String adDescription;
        public String appIconUrl;
        /** Seconds before the page may be closed. */
        public int adShowDuration;
        public int adOperationType;
    }

    public static class AdMaterialInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public static final int FEATURE_TYPE_VIDEO = 1;

        /**
         * Filled by AdInfo.parse in JSON order; it starts empty and is never null after
         * construction.
         */
        public List<MaterialFeature> materralFeatures = new ArrayList<>();

        /** The first video feature, or null. */
        public MaterialFeature getVideoMaterial() {
            for (MaterialFeature feature : materralFeatures) {
                if (feature.featureType == FEATURE_TYPE_VIDEO) {
                    return feature;
                }
            }
            return null;
        }

        /** The cover of the video, shown when it has ended. */
        public String getDefaultImg() {
            // Null when no feature has type 1, so callers must check before using the cover.
            MaterialFeature video = getVideoMaterial();
            return video == null ? null : video.coverUrl;
        }

        public static class MaterialFeature implements Serializable {
            private static final long serialVersionUID = 1L;
            public int featureType;
            public String materialUrl;
            public String coverUrl;
            /** Seconds. */
            public int videoDuration;
        }
    }

    public static class AdConversionInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String h5Url;
        public String appDownloadUrl;
    }
}
