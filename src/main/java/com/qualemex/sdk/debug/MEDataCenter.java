/*
 * Buffers event records in a local database and uploads them to the server in batches on a timer.
 * Each event method builds a Bundle with a "func" name plus shared user, device and game fields,
 * flattens it into a URL-encoded key=value string and stores it as a timestamped DCBean. The
 * three-argument init starts a Timer that runs postData every mDuration ms. postData sends up to
 * mMaxCountOnce records as a JSON array, deletes them on an OK reply and otherwise keeps the same
 * batch to resend. The upload flags are shared between the timer thread and the HTTP callback.
 */
package com.qualemex.sdk.debug;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qualemex.game.MEFrameDataJson;
import com.qualemex.game.MEUser;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MEConfig;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.model.DCBean;
import com.qualemex.sdk.net.MEHttpClient;
import com.qualemex.sdk.net.MEResponseJson;
import com.qualemex.sdk.storage.MEDBDataCenter;
import com.qualemex.sdk.storage.MEDBHelper;
import com.qualemex.sdk.utils.MEDevice;
import com.qualemex.sdk.utils.MEUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class MEDataCenter {

    private Context mContext;
    /**
     * Batch size; init replaces it only with a positive value.
     */
    private int mMaxCountOnce = 10;
    /**
     * Upload period in milliseconds; init keeps this default when given less than 1000.
     */
    private int mDuration = 30 * 1000;

    /**
     * The batch in flight; when the last upload failed it is kept and sent again instead of
     * re-querying.
     */
    private DCBean[] mBeanList;
    /**
     * Set before the async post and cleared in its callback, so timer ticks during an upload
     * return early.
     */
    private boolean mIsUploading = false;
    /**
     * True makes the next tick read a fresh batch from the database; false resends mBeanList.
     */
    private boolean mIsLastSuccess = true;
    private Timer mTimer;
    private static MEDataCenter instance;

    private MEDataCenter() {

    }

    /**
     * Created lazily on the first call.
     */
    public static MEDataCenter getInstance() {
        if (instance == null) {
            instance = new MEDataCenter();
        }
        return instance;
    }

    /**
     * 初始化，传入Context
     *
     * @param context
     */
    public void init(Context context) {
        mContext = context;
        if (mContext == null) throw new NullPointerException("Context can not be null");
    }

    /**
     * 初始化，传入Context
     *
     * @param context      应用上下文
     * @param maxCountOnce 每次上传数据中最多的数据条数
     * @param duration     每次上传的间隔时间，单位：毫秒
     */
    public void init(Context context, int maxCountOnce, int duration) {
        // Example: maxCountOnce 0 and duration 500 keep 10 and 30000; 25 and 1000 are taken as
        // given.
        mMaxCountOnce = maxCountOnce <= 0 ? mMaxCountOnce : maxCountOnce;
        mDuration = duration < 1000 ? mDuration : duration;
        init(context);
        // Only this overload starts uploading; the one-argument init just stores the context.
        startPost();
    }

    /**
     * 开始或继续发送数据到服务器
     */
    public void startPost() {
        // A Timer cannot be rescheduled after cancel, so the old one is dropped and a new one
        // built, which avoids two schedules running at once.
        stopPost();
        mTimer = new Timer();
        // First run has no delay, then repeats every mDuration ms on the Timer's own thread.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                postData();
            }
        }, 0, mDuration);
    }

    /**
     * 停止发送数据到服务器
     */
    public void stopPost() {
        if (mTimer != null) mTimer.cancel();
    }

    /**
     * 提交数据到服务器（如果有的话）
     */
    private void postData() {
        // Throws when init was never called, which stops this tick.
        checkHasInited();
        if (mIsUploading) return;
        if (mIsLastSuccess) {//上次传送成功，获取最近的几条数据并传送,否则，重新传送上次的。
            mBeanList = MEDBDataCenter.queryRecent(new MEDBHelper(mContext), mMaxCountOnce);
        }
        // An empty database leaves both flags unchanged, so the next tick queries again.
        if (mBeanList == null || mBeanList.length == 0) return;
        mIsUploading = true;
        JSONArray jsonArr = new JSONArray();
        for (DCBean bean : mBeanList) {
            jsonArr.put(bean.getInfo());
        }
        Bundle bundle = new Bundle();
        // All the beans' info strings go in one JSON array under the single "data" field.
        bundle.putString("data", jsonArr.toString());
        MEHttpClient client = new MEHttpClient();
        client.postAsync(MEConfig.dcDataURL, bundle, new MEDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(MEResponseJson response) {
                // Cleared before parsing the reply, so the next tick may post again.
                mIsUploading = false;
                MEFrameDataJson json = new MEFrameDataJson().init(response.bodyString(), false);
                if (json.isOK()) {
                    mIsLastSuccess = true;
                    // Removes exactly the records that were sent in this batch.
                    MEDBDataCenter.delete(new MEDBHelper(mContext), mBeanList);
                } else {
                    mIsLastSuccess = false;
                }
            }
        });

    }

    private void checkHasInited() {
        if (mContext == null) throw new RuntimeException("MEDBDataCenter has not been inited," +
                "Context is null");
    }

    /**
     * 发送查询记录到数据收集中心
     *
     * @param operation
     */
    public void log(String operation) {
        MEDBDataCenter.add(new MEDBHelper(mContext), new DCBean(operation));
    }

    /**
     * 页面初始化,游戏主页面调用
     */
    public void onResume() {
        Bundle bundle = new Bundle();
        bundle.putString("func", "onResume");
        addCommonInfo(bundle);
        String time = MEUtils.timestamp();
        // The record pairs the current timestamp with the encoded string of the bundle.
        DCBean bean = new DCBean(time, getBundleString(bundle));
        MEDBDataCenter.add(new MEDBHelper(mContext), bean);
    }

    /**
     * 游戏切换到后台时调用
     */
    public void onPause() {
        Bundle bundle = new Bundle();
        bundle.putString("func", "onPause");
        addCommonInfo(bundle);
        String time = MEUtils.timestamp();
        DCBean bean = new DCBean(time, getBundleString(bundle));
        MEDBDataCenter.add(new MEDBHelper(mContext), bean);
    }

    /**
     * 记录激活
     */
    public void logActive() {
        Bundle bundle = new Bundle();
        bundle.putString("func", "logActive");
        addCommonInfo(bundle);
        String time = MEUtils.timestamp();
        DCBean bean = new DCBean(time, getBundleString(bundle));
        MEDBDataCenter.add(new MEDBHelper(mContext), bean);
    }

    /**
     * 初始化服务器信息
     */
    public void initServer() {
        Bundle bundle = new Bundle();
        bundle.putString("func", "initServer");
        // addCommonInfo later writes serverId again from the same MEVar field.
        bundle.putString("serverId", MEVar.serverId);
        bundle.putString("serverName", MEVar.serverName);
        addCommonInfo(bundle);
        String time = MEUtils.timestamp();
        DCBean bean = new DCBean(time, getBundleString(bundle));
        MEDBDataCenter.add(new MEDBHelper(mContext), bean);
    }

    /**
     * 递交游戏账号信息到服务器
     */
    public void postRoleInfo(Bundle bundle) {
        Bundle bd = new Bundle();
        bd.putString("func", "postRoleInfo");
        // Caller keys are copied after "func", so a caller "func" replaces it; addCommonInfo then
        // overwrites any common keys.
        bd.putAll(bundle);
        addCommonInfo(bd);
        String time = MEUtils.timestamp();
        DCBean bean = new DCBean(time, getBundleString(bd));
        MEDBDataCenter.add(MEDBHelper.getInstance(mContext), bean);
    }

    /**
     * Builds "func=...&key=value&..." with func first. Example: {func: onPause, game: g1} gives
     * "func=onPause&game=g1". A null or empty bundle gives "".
     */
    private static String getBundleString(Bundle bundle) {
        if (bundle == null || bundle.isEmpty() || bundle.size() == 0) return "";
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("func").append("=").append(URLEncoder.encode((String) bundle.get("func"),
                    "UTF-8")).append("&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Removed so the loop does not write it twice; this changes the caller's bundle.
        bundle.remove("func");
        for (String key : bundle.keySet()) {
            try {
                // Every value is cast to String; a null value is encoded as an empty string.
                String str = (String) bundle.get(key);
                sb.append(key).append("=").append(URLEncoder.encode(str == null ? "" : str,
                        "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Drops the trailing "&" left by the last pair.
        String result = sb.substring(0, sb.length() - 1);
        Log.e("getBundleString", result);
        return result;
    }

    /**
     * Reads global user, game and device state at call time, so values reflect the moment the
     * event is logged.
     */
    private static void addCommonInfo(Bundle bundle) {
        if (bundle == null) return;
        MEUser user = MEVar.meUser;
        // A separate timestamp inside the payload, distinct from the record's own time value.
        String timestamp = MEUtils.timestamp();
        bundle.putString("game", MEVar.productId);
        bundle.putString("serverId", MEVar.serverId);
        bundle.putString("timestamp", timestamp);
        bundle.putString("uid", user.getOpenId());
        bundle.putString("uname", user.getThirdPartyUserName());
        bundle.putString("sdk_platform", "Android");
        bundle.putString("adChannelId", MEVar.advertiseId);
        bundle.putString("platform", MEVar.snsChannel.getName());
        bundle.putString("ip", MEDevice.getIPAddress(true));
        bundle.putString("deviceId", MEDevice.getOpenUDID(null));
        bundle.putString("deviceType", "1");
        bundle.putString("deviceModel", MEDevice.getDeviceModel());
        bundle.putString("macAddress", MEDevice.getMACAddress(null));
        bundle.putString("osVersion", MEDevice.getDeviceVersion());
        bundle.putString("sdkVersion", "1.0.1");
        bundle.putString("gameVersion", MEUtils.getGameVersion(null));
        bundle.putString("wifiSsid", MEDevice.getWifiSSID(MECore.instance().mContext));
        bundle.putString("bundleId", MEUtils.getGamePkgName());

    }


}
