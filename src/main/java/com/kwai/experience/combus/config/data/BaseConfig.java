/*
 * Base for parsed config modules: subclasses fill mVersion in parseJson, and the manager sets the
 * raw JSON as origin value until saveToLocal stores it and calls clearValue.
 */
package com.kwai.experience.combus.config.data;

import org.json.JSONObject;

public abstract class BaseConfig
{
    protected static final String JSON_KEY_DATA = "data";
    protected static final String JSON_KEY_VERSION = "version";

    protected String mOriginValue;  // 原始的config字符串

    protected int mVersion;

    public int getVersion()
    {
        return mVersion;
    }

    public abstract void parseJson(JSONObject jsonObject);

    public String getOriginValue()
    {
        return mOriginValue;
    }

    public void setOriginValue(String originValue)
    {
        mOriginValue = originValue;
    }

    public void clearValue()
    {
        mOriginValue = null;
    }
}
