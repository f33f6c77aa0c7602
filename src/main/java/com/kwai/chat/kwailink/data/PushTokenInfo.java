/*
 * Immutable push token, a type and a string, that converts to and from JSON under the keys type
 * and token and crosses processes as a parcel of an int then a string.
 */
package com.kwai.chat.kwailink.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push channel's token ({type, token}), kept by the link and handed to the server.
 */
public class PushTokenInfo implements Parcelable {
    private final int type;
    private final String token;

    public PushTokenInfo(int type, String token) {
        this.type = type;
        this.token = token;
    }

    public PushTokenInfo(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException when a key is missing or cannot be read as the
        // needed type, so a half-filled object is never built.
        this(json.getInt("type"), json.getString("token"));
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            // With org.json, putting a null token removes the key, so such a JSON object cannot be
            // read back by the JSON constructor.
            json.put("token", token);
        } catch (JSONException e) {
            // keys are plain strings: cannot happen
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushTokenInfo> CREATOR = new Creator<PushTokenInfo>() {
        @Override
        public PushTokenInfo createFromParcel(Parcel in) {
            // Reads an int then a string, matching writeToParcel.
            return new PushTokenInfo(in.readInt(), in.readString());
        }

        @Override
        public PushTokenInfo[] newArray(int size) {
            return new PushTokenInfo[size];
        }
    };
}
