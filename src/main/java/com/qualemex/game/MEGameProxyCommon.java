/*
 * Adapts a game's lifecycle, account, payment and role calls to pluggable collaborators: an
 * MEUserManager for accounts, an MECharger for payments, an MEActivityStub for lifecycle events,
 * an MEExiter for exit and an MEAnalytics for tracking. Login, logout, account change, exit and
 * user-center calls are posted to the UI thread before they reach their collaborator. Payments
 * need setUid and a non-empty MEVar.serverId first, then request an order from MEFrameCore behind
 * a modal spinner and hand the filled MEPayParam to the charger. Role and user data are written
 * into the shared MEVar.meUser, which getUser returns.
 */
package com.qualemex.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.qualemex.game.atme.MEChargerImpl;
import com.qualemex.game.atme.MEConfig;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.game.atme.MEUserManagerImpl;
import com.qualemex.sdk.debug.MEDataCenter;
import com.qualemex.sdk.utils.MEDevice;
import com.qualemex.sdk.utils.MEUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可以直接使用的通用游戏SDK代理
 */
public class MEGameProxyCommon implements MEGameProxyBase {

    /**
     * Collaborators that do the channel-specific work; each can be replaced through its setter,
     * and posted runnables read the field when they run, so a swap affects the next call that
     * reaches it.
     */
    private MEUserManager userManager;
    private MECharger charger;
    private MEActivityStub activityStub;
    private MEExiter exiter;
    private MEAnalytics analyticsStub;
    private HashMap<String, String> mRoleMap;

    /**
     * Returns the map last passed to submitExtendData, which may be null or empty; it is null
     * until that method is first called.
     */
    public HashMap<String, String> getRoleMap() {
        return mRoleMap;
    }

    /**
     * Set through setUid; payFixed and payUnFixed refuse to request an order while it is empty.
     */
    private String uid = "";
    private String uName = "";
    /**
     * Notified by initCallBack(MEResult); while it is null, that method only updates
     * MEVar.platformHasInit.
     */
    private MEDelegate.CommonResult initCallBack = null;

    /**
     * Uses MEAnalyticsDebug as the analytics collaborator when none is given.
     */
    MEGameProxyCommon(MEUserManager manager, MECharger charger, MEActivityStub stub, MEExiter exiter) {
        userManager = manager;
        this.charger = charger;
        activityStub = stub;
        this.exiter = exiter;
        analyticsStub = new MEAnalyticsDebug();
    }

    MEGameProxyCommon(MEUserManager manager, MECharger charger, MEActivityStub stub, MEExiter exiter, MEAnalytics analytics) {
        userManager = manager;
        this.charger = charger;
        activityStub = stub;
        this.exiter = exiter;
        analyticsStub = analytics;
    }


    /**
     * Besides keeping the id for the payment checks, also stores it as the shared user's openId.
     */
    public void setUid(String uid) {

        this.uid = uid;
        MEVar.meUser.setOpenId(uid);
    }

    /**
     * The parameter is a user name; it is stored locally and copied into
     * MEVar.meUser as the third-party user name.
     */
    public void setUName(String userName) {

        this.uName = userName;
        MEVar.meUser.setThirdPartyUserName(uName);
    }

    public void setCharger(MECharger charger) {
        this.charger = charger;
    }

    public void setActivityStub(MEActivityStub stub) {
        this.activityStub = stub;
    }

    public void setUserManager(MEUserManager manager) {
        this.userManager = manager;
    }

    public void setExiter(MEExiter exiter) {
        this.exiter = exiter;
    }

    public void setDataAnalytics(MEAnalytics analytics) {
        this.analyticsStub = analytics;
    }

    public void setInitCallBack(MEDelegate.CommonResult callback) {
        this.initCallBack = callback;
    }

    /**
     * Records whether platform init succeeded in MEVar.platformHasInit before notifying the
     * callback, so the flag is already set when the callback runs.
     */
    public void initCallBack(MEResult result) {
        MEVar.platformHasInit = result.isOK();
        if (initCallBack != null) {
            initCallBack.onComplete(result);
        }
    }

    /**
     * Defaults are MEUserManagerImpl, MEChargerImpl, MEActivityStubBase and MEExiterEmpty, plus
     * MEAnalyticsDebug through the four-argument constructor.
     */
    MEGameProxyCommon() {
        this(new MEUserManagerImpl(), new MEChargerImpl(), new MEActivityStubBase(), new MEExiterEmpty());
    }

    @Override
    public void onCreate(Activity context) {
        activityStub.onCreate(context);
        analyticsStub.onCreate(context);
    }

    /**
     * onStop, onRestart, onStart, onDestroy and the application hooks reach only the activity
     * stub, not analytics or MEDataCenter.
     */
    @Override
    public void onStop(Activity context) {
        activityStub.onStop(context);
    }

    /**
     * On resume this forwards onResume to the analytics stub, and MEDataCenter receives onResume.
     */
    @Override
    public void onResume(Activity context) {
        activityStub.onResume(context);
        analyticsStub.onResume(context);
        MEDataCenter.getInstance().onResume();
    }

    /**
     * Mirrors onResume: activity stub, then analytics, then MEDataCenter.
     */
    @Override
    public void onPause(Activity context) {
        activityStub.onPause(context);
        analyticsStub.onPause(context);
        MEDataCenter.getInstance().onPause();
    }

    @Override
    public void onRestart(Activity context) {
        activityStub.onRestart(context);
    }

    public void onStart(Activity context) {
        activityStub.onStart(context);
    }

    @Override
    public void onDestroy(Activity context) {
        activityStub.onDestroy(context);
    }

    @Override
    public void applicationInit(Activity context) {
        activityStub.applicationInit(context);
    }

    @Override
    public void applicationDestroy(Activity context) {
        activityStub.applicationDestroy(context);
    }

    @Override
    public void onActivityResult(final Activity context, final int requestCode, final int resultCode, final Intent data) {
        activityStub.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void exit(final Activity activity, final MEExitCallback callback) {
        // The exiter runs on the UI thread and exit returns before it does, so the outcome arrives
        // only through callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exiter.exit(activity, callback);
            }
        });
    }

    @Override
    public MEAnalytics getDataAnalytics() {
        return analyticsStub;
    }

    @Override
    public void login(final Activity context, final Bundle bundleUser) {
        // A wrong Application class is only logged; login still goes ahead.
        if (!(context.getApplication() instanceof MEApplication)) {
            Log.e("MESDK", "Application is not subclass of XMApplication");
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.login(context, bundleUser);
            }
        });
    }

    @Override
    public void logout(final Activity context, final Bundle bundleUser) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.logout(context, bundleUser);
            }
        });
    }

    /**
     * Both arguments are ignored; the answer comes from the user manager alone.
     */
    public boolean isSupportChangeAccount(Activity context, final Bundle bundle) {
        return userManager.isSupportChangeAccount();
    }

    public void changeAccount(final Activity context, final Bundle param) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.changeAccount(context, param);
            }
        });
    }

    public void initServer(Activity context, String serverId, String serverName, MEDelegate.CommonResult delegate) {
        MEFrameCore.instance().initServer(context, serverId, serverName, delegate);
    }

    @Override
    public void setUserListener(final Activity context, final MEUserListener listener) {
        // Registered on the calling thread, unlike login and logout, which are posted.
        userManager.setUserListener(context, listener);
    }

    @Override
    public void onNewIntent(Intent intent) {
        activityStub.onNewIntent(intent);
    }

    @Override
    public MEUser getUser() {
        return MEVar.meUser;
    }

    @Override
    public void setUserRoleId(String roleId) {
        MEVar.meUser.setRoleGameUid(roleId);
    }

    @Override
    public void setUserRoleName(String roleName) {
        MEVar.meUser.setRoleGameName(roleName);
    }

    @Override
    public void setUserRoleLevel(String level) {
        MEVar.meUser.setRoleGameLevel(level);
    }

    /**
     * itemPrice is in fen: 600 becomes an MEMoney of 600 fen, i.e. 6.00 yuan. context must be an
     * Activity, because the order callback casts it to post the charge to the UI thread.
     */
    @Override
    public void payUnFixed(final Context context, final String itemName,
                           final String itemId, int itemPrice, int defaultCount,
                           final String callBackInfo,
                           final MEPayCallBack payCallBack) {

        // The server callback URL is chosen per MEVar.snsChannel from MEConfig.
        final String callBackUrl = MEConfig.instance().getCallbackURL(MEVar.snsChannel);
        // Passes 1 in the argument slot where payFixed passes 0, and defaultCount as the count.
        final MEPayParam param = new MEPayParam(MEMoney.createFromRMBFen(new BigDecimal(itemPrice)),
                callBackInfo, callBackUrl, itemId, itemName, defaultCount, 1, payCallBack);
        // Both uid (from setUid) and MEVar.serverId must be non-empty; otherwise no dialog is
        // shown and the else branch answers with code -991018 at once.
        if (!(MEUtils.isNullOrEmpty(uid) || MEUtils.isNullOrEmpty(MEVar.serverId))) {
            final ProgressDialog spinner = new ProgressDialog(context);
            spinner.setCanceledOnTouchOutside(false);
            // requestWindowFeature has to come before show, because Android rejects window
            // features once the dialog's content has been added.
            spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            spinner.setMessage("loading...");
            spinner.show();

            // Unlike payFixed, the amount sent with the order request is 0; the price travels
            // inside the channel pay params built from param.
            MEFrameCore.instance().
                    getOrder(uid, MEVar.snsChannel, charger.getChannelPayParams(param), itemId, 0, callBackInfo, MEVar.signKey, new MEDelegate.CommonResult() {
                        @Override
                        public void onComplete(MEResult ret, Bundle info) {
                            // The spinner is dismissed first, on success and failure alike.
                            if (spinner != null && spinner.isShowing()) {
                                spinner.dismiss();
                            }
                            // The order id and the optional channel reply are copied into param
                            // before the charger sees it, so the charger works with
                            // server-assigned values.
                            String orderId = info.getString("orderId");
                            param.setOrderId(orderId);
                            String otherInfo = info.getString("channelRet");
                            if (otherInfo != null) {
                                param.setOtherInfo(otherInfo);
                            }
                            // A failed order is reported to payCallBack; otherwise the charge is
                            // posted to the UI thread, whatever thread delivers this reply.
                            if (!ret.isOK() && payCallBack != null) {
                                payCallBack.onPay(ret);
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        charger.payUnFixed(context, param);
                                    }
                                });
                            }
                        }
                    });
        } else {
            MEResult result = new MEResult(-991018, "没有配置用户ID或服务器ID");
            payCallBack.onPay(result);
        }
    }

    /**
     * Same flow as payUnFixed, but amount (in fen) is also sent with the order request and count
     * is the fixed quantity.
     */
    @Override
    public void payFixed(final Context context, final String itemName,
                         final String itemId, final int amount, final int count,
                         final String payExt,
                         final MEPayCallBack payCallBack) {
        final String callBackUrl = MEConfig.instance().getCallbackURL(MEVar.snsChannel);
        final MEPayParam param = new MEPayParam(MEMoney.createFromRMBFen(new BigDecimal(amount)),
                payExt, callBackUrl, itemId, itemName, count, 0, payCallBack);

        if (!(MEUtils.isNullOrEmpty(uid) || MEUtils.isNullOrEmpty(MEVar.serverId))) {
            final ProgressDialog spinner = new ProgressDialog(context);
            spinner.setCanceledOnTouchOutside(false);
            spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            spinner.setMessage("loading...");
            spinner.show();

            MEFrameCore.instance().
                    getOrder(uid, MEVar.snsChannel, charger.getChannelPayParams(param), itemId, amount, payExt, MEVar.signKey, new MEDelegate.CommonResult() {
                        @Override
                        public void onComplete(MEResult ret, Bundle info) {
                            if (spinner != null && spinner.isShowing()) {
                                spinner.dismiss();
                            }
                            String orderId = info.getString("orderId");
                            param.setOrderId(orderId);
                            String otherInfo = info.getString("channelRet");
                            if (otherInfo != null) {
                                param.setOtherInfo(otherInfo);
                            }
                            if (!ret.isOK() && payCallBack != null) {
                                payCallBack.onPay(ret);
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        charger.payFixed(context, param);
                                    }
                                });
                            }
                        }
                    });
        } else {
            MEResult result = new MEResult(-991018, "没有配置用户ID或服务器ID");
            payCallBack.onPay(result);
        }
    }

    @Override
    public boolean userCenter(final Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.userCenter(context);
            }
        });
        // The user-center task is only posted above; isHasUserCenter is read right away, before
        // that task has run.
        return userManager.isHasUserCenter();
    }

    public boolean isHasUserCenter() {
        return userManager.isHasUserCenter();
    }

    /**
     * Builds a JSON string of channel, product, time and device details; zone is always empty, and
     * is_debug is "1" or "0" from MEVar.enableDebug.
     */
    public String getLoginSuccString(Bundle bundleUser) {
        JSONObject params = new JSONObject();
        try {
            String platform = MEVar.snsChannel.getName();
            String game = MEVar.productId;
            String zone = "";
            params.put("platform", platform);
            params.put("game", game);
            params.put("zone", zone);
            JSONObject channelJson = new JSONObject();
            // Bundle entries become a nested object stored as a JSON string rather than an object;
            // a null bundle gives "{}".
            if (bundleUser != null) {
                for (String key : bundleUser.keySet()) {
                    channelJson.put(key, bundleUser.get(key));
                }
            }
            params.put("channelParam", channelJson.toString());
            String time = MEUtils.timestamp();
            params.put("time", time);
            params.put("apiVersion", "1.0");
            params.put("adId", MEVar.advertiseId);
            params.put("ip", MEDevice.getIPAddress(true));
            params.put("deviceId", MEDevice.getOpenUDID(null));
            params.put("deviceType", "1");
            params.put("deviceModel", MEDevice.getDeviceModel());
            params.put("macAddress", MEDevice.getMACAddress(null));
            params.put("deviceId", MEDevice.getOpenUDID(null));
            params.put("osVersion", MEDevice.getDeviceVersion());
            params.put("sdkVersion", "1.0.1");
            params.put("gameVersion", MEUtils.getGameVersion(null));
            params.put("bundleId", MEUtils.getGamePkgName());
            params.put("is_debug", MEVar.enableDebug ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    public void submitExtendData(Activity context, HashMap<String, String> roleMap) {
        // The map is stored even when null or empty, so getRoleMap reflects this call despite the
        // early return below.
        mRoleMap = roleMap;

        if (roleMap == null || roleMap.isEmpty())
            return;

        // Keys roleLevel, roleName and roleId update the shared user; a missing key writes null.
        MEVar.meUser.setRoleGameLevel(roleMap.get("roleLevel"));

        MEVar.meUser.setRoleGameName(roleMap.get("roleName"));

        MEVar.meUser.setRoleGameUid(roleMap.get("roleId"));

        // The user manager gets the zone fields and isNewRole; MEDataCenter below gets the same
        // role fields without the zone.
        Bundle bundle = new Bundle();
        bundle.putString("roleId", roleMap.get("roleId"));
        bundle.putString("roleName", roleMap.get("roleName"));
        bundle.putString("roleLevel", roleMap.get("roleLevel"));
        bundle.putString("zoneId", roleMap.get("zoneId"));
        bundle.putString("zoneName", roleMap.get("zoneName"));
        bundle.putString("isNewRole", roleMap.get("isNewRole"));

        userManager.submitExtendData(context, bundle);

        Bundle bundleInfo = new Bundle();

        bundleInfo.putString("roleId", roleMap.get("roleId"));
        bundleInfo.putString("roleName", roleMap.get("roleName"));
        bundleInfo.putString("roleLevel", roleMap.get("roleLevel"));
        bundleInfo.putString("isNewRole", roleMap.get("isNewRole"));

        MEDataCenter.getInstance().postRoleInfo(bundleInfo);
    }
}
