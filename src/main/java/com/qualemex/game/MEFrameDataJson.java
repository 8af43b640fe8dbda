/*
 * Wraps a server reply made of errno, errmsg and data. init parses it into an MEResult and keeps
 * the data object for the getString lookups; it returns this, so it can be chained after the
 * constructor.
 */
package com.qualemex.game;

import com.qualemex.sdk.utils.MEJson;

import org.json.JSONObject;

public class MEFrameDataJson {
    private MEResult result = new MEResult();
    private JSONObject infoJsonObject = null;

    public MEFrameDataJson() {
    }

    public MEResult getResult() {
        return result;
    }

    public int getCode() {
        return result.getCode();
    }

    public String getMsg() {
        return result.getMsg();
    }

    public String getMsgLocal() {
        return result.getMsgLocal();
    }

    public MEFrameDataJson init(String jsonString, boolean check_info) {
        JSONObject root = MEJson.parse(jsonString);
        if (root == null) {
            // Unparseable input sets code -990001 and leaves the data object null, so isOK is
            // false and every getString returns its default.
            result.setCodeMsg(-990001);
        } else {
            int code = MEJson.queryAsInt(root, "errno");
            String msg = MEJson.queryAsString(root, "errmsg");
            result.setCodeMsg(code, msg);
            infoJsonObject = MEJson.queryAsObject(root, "data");
        }
        return this;
    }

    public JSONObject infoJO() {
        return infoJsonObject;
    }

    public boolean isOK() {
        return result.getCode() == 1000;
    }

    public String getString(String key) {
        return getString(key, null, "");
    }

    public String getString(String key, String _default) {
        return getString(key, null, _default);
    }

    public String getString(String key, JSONObject jo) {
        return getString(key, jo, "");
    }

    /**
     * Looks in jo, or in the data object when jo is null; a missing key or object yields _default,
     * so "uid" on data {"uid":"42"} gives "42", and on {} gives "" in the one-argument form.
     */
    public String getString(String key, JSONObject jo, String _default) {
        JSONObject _joUse = jo;
        if (_joUse == null) {
            _joUse = infoJsonObject;
        }
        if (_joUse != null) {
            String ret = MEJson.queryAsString(_joUse, key, null);
            _default = ret == null ? _default : ret;
        }
        return _default;
    }
}
