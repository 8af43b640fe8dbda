/*
 * Analytics implementation that records nothing and only writes one debug log line per call
 * through LogD. LogD logs only while MEVar.enableDebug is true, and the flag is read on every
 * call, so changing it takes effect at once.
 */
package com.qualemex.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONObject;

public class MEAnalyticsDebug implements MEAnalytics {

    /**
     * Not final, so a subclass or any class in the package can replace the tag for all instances.
     */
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
    public void LogD(String msg) {
        if(MEVar.enableDebug){
            Log.d(TAG, msg);
        }
    }

    @Override
    public void logError(String errorId, String errorMsg) {
        LogD("logError with id:"+errorId+" and msg:"+errorMsg+" called!" );
    }

    @Override
    public void onChargeFail(JSONObject o) {
        // Each JSON-taking hook calls toString on its argument, so passing null throws a
        // NullPointerException.
        LogD("onChargeFail with:"+o.toString()+" called!" );
    }

    @Override
    public void onChargeRequest(JSONObject o) {
        LogD("onChargeRequest with:"+o.toString()+" called!" );
    }

    @Override
    public void onChargeSuccess(JSONObject o) {
        LogD("onChargeSuccess with:"+o.toString()+" called!" );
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
    public void setAccount(JSONObject account) {
        LogD("setAccount with:"+account.toString()+" called!" );
    }

    @Override
    public void onPay(JSONObject o) {
        LogD("onPay with:"+o.toString()+" called!" );
    }

    @Override
    public void onResume(Context cxt) {
        LogD("onResume called!");
    }
    @Override
    public void onUse(JSONObject o) {
        LogD("onUse with:"+o.toString()+" called!" );
    }
    @Override
    public void onReward(JSONObject o) {
        LogD("onReward with:"+o.toString()+" called!" );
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
    public void logEvent(String eventId) {
        // The three shorter logEvent forms fill the missing value or params with null and funnel
        // into the four-argument form.
        logEvent(eventId, null, null);
    }

    @Override
    public void logEvent(String eventId, String value) {
        logEvent(eventId, value, null);
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> params) {
        logEvent(eventId, null, params);
    }

    @Override
    public void logEvent(String eventId, String value, Hashtable<String, String> params) {
        // When params is present it is logged and value is left out; otherwise value is logged,
        // printed as null if it was omitted, so logEvent("start") logs "logEvent with:start and
        // null called!".
        if(params!=null) {
            LogD("logEvent with:" + eventId + " and " + params.toString()+ " called!");
        } else {
            LogD("logEvent with:" + eventId + " and " + value + " called!");
        }
    }
}
