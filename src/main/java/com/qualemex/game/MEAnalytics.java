/*
 * Contract for an analytics back end: custom events, account data after login, transaction records
 * from pay, use and reward calls, task progress, payment request outcomes, role creation and game
 * entry, errors, and the activity's create, resume and pause moments.
 */
package com.qualemex.game;

import android.content.Context;
import android.os.Bundle;

import java.util.Hashtable;

import org.json.JSONObject;

public interface MEAnalytics {
    public void LogD(String msg);

    //自定义统计事件
    public void logEvent(String eventId);
    /**
     * The shorter logEvent forms let callers omit the value, the params, or both; how they map
     * onto the full form is left to each implementation.
     */
    public void logEvent(String eventId, String value);
    public void logEvent(String eventId, Hashtable<String, String> params);
    public void logEvent(String eventId, String value, Hashtable<String, String> params);

    //已经接入用户系统,用户登入账户后收集的分析资料
    public void setAccount(JSONObject account);

    //收集到的App交易资料
    public void onPay( JSONObject o );
    public void onUse( JSONObject o );
    public void onReward( JSONObject o );

    //收集到的task资料
    public void startTask(String taskId);
    public void finishTask(String taskId);
    public void failTask(String taskId, String infos);

    //收集到的app申请付费
    public void onChargeRequest( JSONObject o );
    public void onChargeSuccess( JSONObject o );
    public void onChargeFail( JSONObject o );

    /**
     * Role creation and game entry take their details as a Bundle rather than JSON.
     */
    public void createRole(Context cxt, Bundle o);
    public void enterGame(Context cxt, Bundle o);
    public void logError(String errorId, String errorMsg);

    //返回前台的回调
    public void onResume(Context cxt);
    //退到后台的回调
    public void onPause(Context cxt);

    //游戏Activity.OnCreate时调用该函数
    public void onCreate(Context cxt);
}
