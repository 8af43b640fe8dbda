/*
 * Builds every platform endpoint by appending a path to a server base URL, which is read once from
 * a properties resource while the class initializes. Separately, a lazily created singleton holds
 * fixed prompt texts, keyed either by name or by the decimal form of a result code.
 */
package com.qualemex.game.atme;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 平台地址和提示文字。服务器地址来自 META-INF/atme_info_file.properties 的 me.server.url。
 */
public class MEConfig {
    private static MEConfig uniqueInstance = null;

    /**
     * Must stay declared above the URL constants: static fields initialize in textual order, and
     * url() reads serverURL, so a later declaration would build every endpoint as "null" plus the
     * path.
     */
    public static final String serverURL = loadServerURL();

    public static final String frameLoginUrl = url("/frame/login");
    public static final String frameGetOrderUrl = url("/frame/getOrder");
    public static final String dcLogURL = url("/log/op");
    public static final String dcLogNewRoleURL = url("/log/newRole");
    public static final String dcDataURL = url("/log/data");

    // account and order endpoints (MECore)
    public static final String userLoginUrl = url("/user/login");
    public static final String userTrialUrl = url("/user/trial");
    public static final String userFastSignUrl = url("/user/fastSign");
    public static final String userMobileRegistUrl = url("/user/mobileRegist");
    public static final String smsSendUrl = url("/sms/send");
    public static final String smsVerifyUrl = url("/sms/verify");
    public static final String userBindPhoneUrl = url("/user/bindPhone");
    public static final String userBindPhoneGuestUrl = url("/user/bindPhoneGuest");
    public static final String userForgetResetPwdUrl = url("/user/forgetResetPwd");
    public static final String userResetPwdUrl = url("/user/resetPwd");
    public static final String userInfoUrl = url("/user/info");
    public static final String payBalanceUrl = url("/pay/balance");
    public static final String orderChargeUrl = url("/order/charge");
    public static final String orderInfoUrl = url("/order/info");

    /**
     * Filled only by the constructor; there is no method that adds or removes entries afterwards.
     */
    private final Map<String, String> messages = new HashMap<String, String>();

    private MEConfig() {
        messages.put("local_tip", "提示");
        messages.put("local_store_not_complete", "支付尚未完成，确定要离开吗？");
        messages.put("local_ok", "确定");
        messages.put("local_cancel", "取消");
        messages.put("-990000", "未知错误");
        messages.put("-990001", "网络连接失败，请检查网络后重试");
        messages.put("-991003", "已取消");
        messages.put("-991018", "支付失败");
        messages.put("-991019", "充值超时，请稍后查询");
    }

    public static MEConfig instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new MEConfig();
        }
        return uniqueInstance;
    }

    /**
     * 服务器地址 + 路径
     */
    public static String url(String path) {
        // Plain concatenation: with base S, url("/user/login") is S + "/user/login". With a null
        // base the result starts with the text "null".
        return serverURL + path;
    }

    /**
     * 渠道支付结果的通知地址
     */
    public String getCallbackURL(MEChannel channel) {
        // The channel's name becomes the last path segment; a channel named "uc" gives
        // url("/pay/notify/uc").
        return url("/pay/notify/" + channel.getName());
    }

    /**
     * 结果码对应的提示文字，没有时返回空串
     */
    public String code2msg(int code) {
        // The code is turned into its decimal string, so -990001 looks up key "-990001" and
        // returns the network failure text.
        return code2msg(String.valueOf(code));
    }

    public String code2msg(String key) {
        String msg = messages.get(key);
        // Unknown keys, including null, give the empty string rather than null, so callers can
        // show the result directly.
        return msg == null ? "" : msg;
    }

    private static String loadServerURL() {
        Properties properties = new Properties();
        try {
            InputStream in = MEConfig.class.getResourceAsStream("/META-INF/atme_info_file.properties");
            properties.load(in);
            in.close();
        } catch (IOException e) {
            // A read failure is only printed; properties stays empty and serverURL then becomes
            // null.
            e.printStackTrace();
        }
        // getProperty returns null when the file has no me.server.url entry.
        return properties.getProperty("me.server.url");
    }
}
