/*
 * Talks to the game's backend. getOrder requests a payment order and login exchanges channel login
 * data for a uid, name and token; both are signed asynchronous POSTs whose replies are parsed by
 * MEFrameDataJson and passed to an optional delegate. initServer stores the chosen server in
 * MEVar, and getOrder reads MEVar at call time, so the zone it sends is whatever initServer last
 * stored. One shared instance is created on first use.
 */
package com.qualemex.game;

import android.content.Context;
import android.os.Bundle;

import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MEConfig;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.debug.MEDataCenter;
import com.qualemex.sdk.net.MEHttpClient;
import com.qualemex.sdk.net.MEResponseJson;
import com.qualemex.sdk.utils.MEDevice;
import com.qualemex.sdk.utils.MEUtils;

public class MEFrameCore {
    private static MEFrameCore uniqueInstance = null;

    private MEFrameCore() {
    }

    public static MEFrameCore instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new MEFrameCore();
        }
        return uniqueInstance;
    }

    public void getOrder(String uid, MEChannel channel, String channelParam,
                         String goodsId, int amount, String payExt, String orderKey,
                         final MEDelegate.CommonResult _delegate) {
        Bundle parameters = new Bundle();
        // Platform, game and zone are read once here and reused in both the request fields and the
        // signature, so the two always agree.
        final String platform = MEVar.snsChannel.getName();
        final String game = MEVar.productId;
        final String zone = MEVar.serverId;

        parameters.putString("platform", platform);
        parameters.putString("game", game);
        parameters.putString("zone", zone);
        // A null channelParam is sent as an empty string, and the signature below uses the same
        // empty string, which keeps them consistent.
        parameters.putString("channelParam", channelParam == null ? "" : channelParam);
        parameters.putInt("amount", amount);

        parameters.putString("uid", uid);
        parameters.putString("goodsId", goodsId);
        parameters.putString("payExt", payExt);

        final String time = MEUtils.timestamp();
        parameters.putString("time", time);
        parameters.putString("apiVersion", "1.0");
        parameters.putString("adId", MEVar.advertiseId);
        parameters.putString("ip", MEDevice.getIPAddress(true));
        parameters.putString("deviceId", MEDevice.getOpenUDID(null));
        parameters.putString("deviceType", "1");
        parameters.putString("deviceModel", MEDevice.getDeviceModel());
        parameters.putString("macAddress", MEDevice.getMACAddress(null));
        parameters.putString("deviceId", MEDevice.getOpenUDID(null));
        parameters.putString("osVersion", MEDevice.getDeviceVersion());
        parameters.putString("sdkVersion", "1.0.1");
        parameters.putString("gameVersion", MEUtils.getGameVersion(null));
        parameters.putString("bundleId", MEUtils.getGamePkgName());
        parameters.putString("is_debug", MEVar.enableDebug ? "1" : "0");

        // orderKey is never sent and only enters the MD5 input, after platform, game, zone,
        // amount, uid, channelParam and time; with p, g, 1, 6, u, null, t and key k, the input is
        // "pg16utk".
        final String sign = MEUtils.md5(platform + game + zone + amount + uid +
                (channelParam == null ? "" : channelParam) + time + orderKey);
        parameters.putString("sign", sign);

        MEHttpClient httpClient = new MEHttpClient();
        httpClient.postAsync(MEConfig.frameGetOrderUrl, parameters, new MEDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(MEResponseJson response) {
                MEFrameDataJson dataJson = new MEFrameDataJson().init(response.bodyString(), true);
                MEResult result;
                Bundle info = new Bundle();
                // On success the order id is read from the reply's "orderid" key and the result is
                // recoded to 0; on failure info stays empty and the code is -991018 with the
                // reply's message.
                if (dataJson.isOK()) {
                    //成功
                    info.putString("orderId", dataJson.getString("orderid"));
                    info.putString("channelRet", dataJson.getString("channelRet"));
                    result = new MEResult(0, "success");
                } else {
                    result = new MEResult(-991018, dataJson.getResult().getMsg());
                }
                if (_delegate != null) {
                    _delegate.onComplete(result, info);
                }
            }
        });
    }

    public void login(Bundle bundle, final MEDelegate.CommonResult _delegate) {

        Bundle parameters = new Bundle();

        // 生成登录数据
        String data = MEGameProxy.instance().getLoginSuccString(bundle);

        parameters.putString("data", data);
        // The sign is MD5 of the data string with MEVar.signKey appended; only data and sign are
        // posted.
        String sign = MEUtils.md5(data + MEVar.signKey);
        parameters.putString("sign", sign);

        MEHttpClient httpClient = new MEHttpClient();
        httpClient.postAsync(MEConfig.frameLoginUrl, parameters, new MEDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(MEResponseJson response) {
                MEFrameDataJson dataJson = new MEFrameDataJson().init(response.bodyString(), true);
                Bundle info = new Bundle();
                if (dataJson.isOK()) {
                    info.putString("uid", dataJson.getString("uid"));
                    info.putString("name", dataJson.getString("name"));
                    info.putString("token", dataJson.getString("token"));
                }
                if (_delegate != null) {
                    // Unlike getOrder, the parsed result is passed through unchanged, so success
                    // here carries code 1000, not 0.
                    _delegate.onComplete(dataJson.getResult(), info);
                }
            }
        });
    }

    public void initServer(Context cxt, String serverId, String serviceName, final MEDelegate.CommonResult _delegate) {
        MEVar.serverId = serverId;
        MEVar.serverName = serviceName;
        MEDataCenter.getInstance().initServer();
        // Completes synchronously with code 0; the delegate must be non-null because it is called
        // directly.
        _delegate.onComplete(new MEResult(0));
    }
}
