package com.qualemex.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Analytics implementation that only writes debug logs, and only when MEVar.enableDebug is set.
 */
public class MEAnalyticsDebug implements MEAnalytics {

    protected static String TAG = "MEAnalyticsDebug";
    public MEAnalyticsDebug() {
    }

    @Override
    public void createRole(Context cxt, Bundle o) {
        LogD("createRole called!");
    }

    @Override
    public void enterGame(Context cxt, Bundle o) {
        LogD("enterGame called!");
    }

    @Override
    public void LogD(String paramString) {
        if(MEVar.enableDebug){
            Log.d(TAG, paramString);
        }
    }

    @Override
    public void logError(String curID, String curMsg) {
        LogD("logError with id:"+curID+" and msg:"+curMsg+" called!" );
    }

    @Override
    public void onChargeFail(JSONObject o) {
        // All JSON overloads call toString on the argument, so a null object throws
        // NullPointerException.
        LogD("onChargeFail with:"+o.toString()+" called!" );
    }

    @Override
    public void onChargeRequest(JSONObject paramJSONObject) {
        LogD("onChargeRequest with:"+paramJSONObject.toString()+" called!" );
    }

    @Override
    public void onChargeSuccess(JSONObject paramJSONObject) {
        LogD("onChargeSuccess with:"+paramJSONObject.toString()+" called!" );
    }

    @Override
    public void onCreate(Context cxt) {
        LogD("onCreate called!");
    }

    @Override
    public void onPause(Context cxt) {
        LogD("onPause called!");
    }

    @Override
    public void setAccount(JSONObject paramJSONObject) {
        LogD("setAccount with:"+paramJSONObject.toString()+" called!" );
    }

    @Override
    public void onPay(JSONObject paramJSONObject) {
        LogD("onPay with:"+paramJSONObject.toString()+" called!" );
    }

    @Override
    public void onResume(Context cxt) {
        LogD("onResume called!");
    }
    @Override
    public void onUse(JSONObject paramJSONObject) {
        LogD("onUse with:"+paramJSONObject.toString()+" called!" );
    }
    @Override
    public void onReward(JSONObject paramJSONObject) {
        LogD("onReward with:"+paramJSONObject.toString()+" called!" );
    }

    @Override
    public void startTask(String taskId) {
        LogD("startTask with:"+taskId+" called!" );
    }

    @Override
    public void finishTask(String taskId) {
        LogD("finishTask with:"+taskId+" called!" );
    }

    @Override
    public void failTask(String taskId, String infos) {
        LogD("failTask with:"+taskId+" called!" );
    }

    @Override
    public void logEvent(String curID) {
        // The single-argument overloads all delegate here with null for the parts they lack.
        logEvent(curID, null, null);
    }

    @Override
    public void logEvent(String curID, String value) {
        logEvent(curID, value, null);
    }

    @Override
    public void logEvent(String curID, Hashtable<String, String> paramMap) {
        logEvent(curID, null, paramMap);
    }

    @Override
    public void logEvent(String curId, String value, Hashtable<String, String> paramMap) {
        // When a map is given, the value is not logged.
        if(paramMap!=null) {
            LogD("logEvent with:" + curId + " and " + paramMap.toString()+ " called!");
        } else {
            LogD("logEvent with:" + curId + " and " + value + " called!");
        }
    }
}
