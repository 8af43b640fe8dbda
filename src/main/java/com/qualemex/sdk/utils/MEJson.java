/*
 * Thin helpers over org.json: parsing that gives null instead of throwing, lookups with defaults,
 * and turning a Bundle's entries into a JSON object string.
 */
package com.qualemex.sdk.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON读写
 */
public class MEJson {

    /**
     * @return 解析出的对象；null或不是JSON对象时返回null
     */
    public static JSONObject parse(String jsonString) {
        if (jsonString == null) return null;
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 没有该键或不是数字时返回0
     */
    public static int queryAsInt(JSONObject jo, String key) {
        // optInt also coerces numeric strings and truncates doubles, so "12" and 12.9 both give
        // 12.
        return jo.optInt(key);
    }

    public static String queryAsString(JSONObject jo, String key) {
        return queryAsString(jo, key, "");
    }

    /**
     * Numbers and other values come back as their JSON text; a missing key or JSON null gives
     * _default.
     */
    public static String queryAsString(JSONObject jo, String key, String _default) {
        Object value = jo.opt(key);
        if (value == null || value == JSONObject.NULL) return _default;
        return value.toString();
    }

    /**
     * 没有该键或不是JSON对象时返回null
     */
    public static JSONObject queryAsObject(JSONObject jo, String key) {
        return jo.optJSONObject(key);
    }

    public static String jsonString(Bundle bundle) {
        JSONObject jo = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // JSONObject.wrap turns arrays, collections and maps into JSON values. If a put
                // fails, the failure is logged and that key is left out of the result.
                jo.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo.toString();
    }
}
