/*
 * Carries a result code with a technical message and a user-facing message; code 0 means success
 * and any other code failure. Each constructor that takes a code goes through setCodeMsg, which
 * fills gaps: msg falls back to "error(code:N)", and msgLocal to MEConfig's text for the code,
 * then to msg. jsonFormat turns a code into a JSON object with status, message, lang and a nested
 * info.
 */
package com.qualemex.game;

import android.os.Bundle;

import com.qualemex.game.atme.MEConfig;
import com.qualemex.sdk.utils.MEUtils;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行结果类
 */
public class MEResult {
    ///成功
    public static MEResult succ = new MEResult(0, "succ");
    /// 未知错误
    public static MEResult unknown = new MEResult(-990000, "unknown");

    /**
     * Starts at the unknown-error code, so the no-argument constructor yields a failed result with
     * empty messages.
     */
    private int code = -990000;
    private String msg = "";
    private String msgLocal = "";//对用户的描述

    ///构造函数,默认是失败
    public MEResult() {
    }

    public MEResult(int code) {
        setCodeMsg(code, null, null);
    }


    public MEResult(int code, String msg) {
        setCodeMsg(code, msg, null);
    }

    public MEResult(int code, String msg, String msgLocal) {
        setCodeMsg(code, msg, msgLocal);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgLocal() {
        return msgLocal;
    }


    /**
     * 更新
     */
    void update(MEResult other) {
        // Copies all three fields in place, so every holder of this object sees the other result.
        this.code = other.code;
        this.msg = other.msg;
        this.msgLocal = other.msgLocal;
    }

    ///工厂函数一组，便于调用端使用
    public static MEResult withCode(int code) {
        return new MEResult(code);
    }

    public static MEResult withCodeMsg(int code, String msg) {
        return new MEResult(code, msg);
    }

    public static MEResult withCodeMsg(int code, String msg, String msgLocal) {
        return new MEResult(code, msg, msgLocal);
    }

    public static MEResult withCodeMsgLocal(int code, String msgLocal) {
        return new MEResult(code, null, msgLocal);
    }

    /**
     * Passes empty strings, so msg stays "" here, whereas MEResult(code) passes null and gets
     * "error(code:N)"; msgLocal falls back either way.
     */
    public void setCodeMsg(int _code) {
        setCodeMsg(_code, "");
    }

    public void setCodeMsg(int _code, String _msg) {
        setCodeMsg(_code, _msg, "");
    }

    public void setCodeMsg(int _code, String _msg, String _msgLocal) {
        this.code = _code;
        // Only a null msg is replaced; an empty one is kept. Example: withCodeMsgLocal(5, "x")
        // gives msg "error(code:5)" and msgLocal "x".
        this.msg = _msg == null ? ("error(code:" + _code + ")") : _msg;
        this.msgLocal = _msgLocal;
        MEUtils.logd("msgLocal", msgLocal);
        // msgLocal here is the field: an empty value takes MEConfig's text for the code, then msg,
        // then "error(code:N)". This MEConfig lookup also runs for the static succ and unknown
        // results when the class loads.
        if (MEUtils.isNullOrEmpty(msgLocal)) {
            MEUtils.logd("CODE", this.code + "");
            msgLocal = MEConfig.instance().code2msg(this.code);
            if (MEUtils.isNullOrEmpty(msgLocal)) {
                msgLocal = this.msg;
                if (MEUtils.isNullOrEmpty(msgLocal)) {
                    msgLocal = "error(code:" + _code + ")";
                }

            }
        }
    }

    /**
     * 是否成功
     *
     * @return 成功或失败
     */
    public boolean isOK() {
        return code == 0;
    }


    /**
     * 返回的json 结构如下{"info": {"status": 0, "message": ""}, "message": "", "lang":"您已登录成功", "status": 0}
     *
     * @param code code
     * @return json 结果
     */
    public static String jsonFormat(int code) {
        return jsonFormat(code, null, null);
    }


    /**
     * Status, message and lang come from a new MEResult, so missing texts get the same fallbacks;
     * info repeats status and message. Example: code 0 with no texts gives message "error(code:0)"
     * and lang from MEConfig or that same text.
     */
    public static String jsonFormat(int code, String msg, String msgLocal) {
        Bundle errorMsg = new Bundle();
        MEResult result = new MEResult(code, msg, msgLocal);
        errorMsg.putInt("status", result.code);
        errorMsg.putString("message", result.msg);
        errorMsg.putString("lang", result.msgLocal);
        JSONObject json = new JSONObject();
        Set<String> keys = errorMsg.keySet();
        // A key that cannot be put is skipped silently.
        for (String key : keys) {
            try {
                json.put(key, errorMsg.get(key));
            } catch (JSONException e) {
            }
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", result.code);
            jsonObject.put("message", result.msg);

            json.put("info", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
