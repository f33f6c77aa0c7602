package com.kwai.experience.combus.config.data;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.ConvertUtils;
import com.kwai.experience.combus.config.ClientConfigManager;
import com.kwai.experience.combus.debug.ServerEnvironmentManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将一些静态的配置配置化
 */
public class ResourceConfig extends BaseConfig {

    private static final String TAG = "ResourceConfig";

    private static final String PROPERTY_KEY = "_property_key_";

    public static final byte IMAGE_SIZE_ORIGINAL = 0;
    public static final byte IMAGE_SIZE_160 = 1;
    public static final byte IMAGE_SIZE_320 = 2;
    public static final byte IMAGE_SIZE_480 = 3;
    public static final byte IMAGE_SIZE_720 = 4;
    public static final byte IMAGE_SIZE_90 = 5;

    private ConcurrentMap<Integer, ResourceRule> mRuleMap;
    private ConcurrentMap<Integer, ArrayList<ResourceRule>> mBackupRuleMap;

    public static String getName() {
        return "resource";
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        // The rule map is rebuilt on each parse, so rules from an older config do not linger; a
        // missing version reads as 0.
        mRuleMap = new ConcurrentHashMap<Integer, ResourceRule>();
        try {
            mVersion = jsonObject.optInt(JSON_KEY_VERSION);
            // getJSONObject throws when the data key is missing; the catch below logs it and
            // leaves the rule map empty.
            JSONObject dataObject = jsonObject.getJSONObject(JSON_KEY_DATA);
            if(dataObject == null) {
                MyLog.e(TAG, "data json is null");
                return;
            }

            // config有效性确认，只需要保证data部分被正确解析即可。
            JSONObject defaultRule = dataObject.optJSONObject("defaultRule");
            if (defaultRule != null) {
                ResourceRule rule = new ResourceRule(defaultRule);
                // The default rule is keyed by the type in its own JSON, and a later entry in
                // rules with the same type replaces it.
                mRuleMap.put(rule.getType(), rule);
            }
            /**
             * 默认每种类型的图片最多一条规则
             */
            JSONArray rules = dataObject.optJSONArray("rules");
            if (rules != null) {
                for (int i = 0; i < rules.length(); i++) {
                    // Each rule needs all six keys; a missing one throws and stops parsing here,
                    // keeping the rules already added and skipping the backup rules.
                    ResourceRule rule = new ResourceRule(rules.getJSONObject(i));
                    mRuleMap.put(rule.getType(), rule);
                }
            }

            JSONObject backupRulesObj = dataObject.optJSONObject("backupRules");
            if (backupRulesObj != null) {
                // Created only when backupRules is present; its keys are type numbers written as
                // strings, such as "3", and must be decimal integers for Integer.valueOf.
                mBackupRuleMap = new ConcurrentHashMap<Integer, ArrayList<ResourceRule>>();
                JSONArray jsonNameArray = backupRulesObj.names();
                JSONArray ruleArray = null;
                if (jsonNameArray != null) {
                    for (int i = 0; i < jsonNameArray.length(); i++) {
                        String ruleType = jsonNameArray.getString(i);
                        ruleArray = backupRulesObj.optJSONArray(ruleType);
                        // Empty or non-array entries are skipped.
                        if (ruleArray != null && ruleArray.length() > 0) {
                            ArrayList<ResourceRule> rulelist = new ArrayList<ResourceRule>(ruleArray.length());
                            for (int j = 0; j < ruleArray.length(); j++) {
                                rulelist.add(new ResourceRule(ruleArray.getJSONObject(j)));
                            }
                            mBackupRuleMap.put(Integer.valueOf(ruleType), rulelist);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            MyLog.e(e);
        }
    }

    /**
     * Builds the JSON block appended after PROPERTY_KEY in every ks result.
     */
    private static String propertyString(boolean needVerify, String cacheKey, String originalUrl, int imageSize) {
        JSONObject object = new JSONObject();
        try {
            object.put("needVerify", needVerify);
            object.put("cacheKey", cacheKey);
            object.put("originUrl", originalUrl);
            object.put("imageSize", imageSize);
        } catch (JSONException ignored) {}

        return object.toString();
    }

    protected String getScaledUrlInternal(String originUrl, int imageSize) {
        // Empty keys give an empty string, and any scheme other than ks is returned unchanged, so
        // plain http URLs pass through.
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        Uri originUri = Uri.parse(originUrl);
        if (!"ks".equals(originUri.getScheme())) {
            return originUrl;
        }

        // A config made by getResourceConfig's fallback was never parsed; seeding it with the
        // built-in default lets the lookup below still find a rule.
        if (mRuleMap == null) {
            mRuleMap = new ConcurrentHashMap<Integer, ResourceRule>();
            mRuleMap.put(ResourceRule.DEFAULT_TYPE, ResourceRule.defaultRule());
        }

        String path = originUri.getPath();
        int resourceType = ResourceRule.DEFAULT_TYPE;
        if (!TextUtils.isEmpty(path)) {
            String typeValue = path.substring(1);
            resourceType = ConvertUtils.getInt(typeValue, -1000);
        }

        ResourceRule rule = mRuleMap.get(Integer.valueOf(resourceType));
        if (rule == null) {
            rule = mRuleMap.get(Integer.valueOf(ResourceRule.DEFAULT_TYPE));
        }
        // 配置中没有默认规则时使用内置的默认规则
        if (rule == null) {
            rule = ResourceRule.defaultRule();
        }

        String resourceId = !TextUtils.isEmpty(originUri.getHost()) ? originUri.getHost() : "";
        String regularUrl = rule.mUrl.replace("{RESOURCE_ID}", resourceId);


        String imageSizeStr;
        // Original size adds no scale suffix and uses the bare id as the cache key.
        if (imageSize == IMAGE_SIZE_ORIGINAL) {
            return regularUrl + PROPERTY_KEY + propertyString(rule.mNeedVerify,
                    originUri.getHost(), originUrl, imageSize);
        } else {
            imageSizeStr = getImageSizeStr(imageSize);

            // Width and height get the same value: size 2 maps to 320, so the default scale
            // becomes @0e_0o_0l_320h_320w_85q.src and the cache key abc_320.
            regularUrl += rule.mScale.replace("{w}", imageSizeStr).replace("{h}", imageSizeStr);

            return regularUrl + PROPERTY_KEY + propertyString(rule.mNeedVerify,
                    originUri.getHost() + "_" + imageSizeStr, originUrl, imageSize);
        }
    }

    /**
     * Any value outside the listed constants, including 0, falls back to 480.
     */
    private static String getImageSizeStr(int imageSize) {
        String imagewidth = "480";
        if (imageSize == IMAGE_SIZE_160) {
            imagewidth = "160";
        } else if (imageSize == IMAGE_SIZE_320) {
            imagewidth = "320";
        } else if (imageSize == IMAGE_SIZE_480) {
            imagewidth = "480";
        } else if (imageSize == IMAGE_SIZE_720) {
            imagewidth = "720";
        } else if (imageSize == IMAGE_SIZE_90) {
            imagewidth = "90";
        }
        return imagewidth;
    }

    /**
     * Both helpers go through the singleton on each call, so they see the newest config once an
     * update replaces the map entry.
     */
    public static String getRealUrl(String key) {
        return ClientConfigManager.getInstance().getResourceConfig().getScaledUrlInternal(key, IMAGE_SIZE_ORIGINAL);
    }

    public static String getScaledUrl(String key, int imageSize) {
        return ClientConfigManager.getInstance().getResourceConfig().getScaledUrlInternal(key, imageSize);
    }

    private static class ResourceRule {
        //Default value
        private static final int DEFAULT_TYPE = -1;
        private static final String DEFAULT_URL = "http://images.example/im/files/{RESOURCE_ID}";
        private static final String DEFAULT_SCALE = "@0e_0o_0l_{h}h_{w}w_85q.src";
        private static final boolean DEFAULT_NEED_VERIFY = false;

        private int mType;
        private String mUrl;
        private String mScale;
        private String mWebpUrl;
        private String mWebpScaleUrl;
        private boolean mNeedVerify;

        private ResourceRule() { }

        /**
         * All six keys are required; getInt, getString and getBoolean throw JSONException when one
         * is missing or cannot be converted.
         */
        private ResourceRule(JSONObject jsonObject) throws JSONException {
            this.mType = jsonObject.getInt("type");
            this.mUrl = jsonObject.getString("url");
            this.mScale = jsonObject.getString("scale");
            this.mWebpUrl = jsonObject.getString("webpUrl");
            this.mWebpScaleUrl = jsonObject.getString("webpScaleUrl");
            this.mNeedVerify = jsonObject.getBoolean("needVerify");
        }

        public int getType() {
            return mType;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getScale() {
            return mScale;
        }

        public String getWebpUrl() {
            return mWebpUrl;
        }

        public String getWebpScaleUrl() {
            return mWebpScaleUrl;
        }

        public boolean isNeedVerify() {
            return mNeedVerify;
        }

        /**
         * The built-in fallback passes its URL template through
         * ServerEnvironmentManager.getServerAddress and leaves the webp fields null.
         */
        public static ResourceRule defaultRule() {
            ResourceRule rule = new ResourceRule();
            rule.mType = DEFAULT_TYPE;
            rule.mUrl = ServerEnvironmentManager.getServerAddress(DEFAULT_URL);
            rule.mScale = DEFAULT_SCALE;
            rule.mNeedVerify = DEFAULT_NEED_VERIFY;
            return rule;
        }
    }
}
