package com.qualemex.game.atme;

import android.content.Context;
import android.os.Bundle;

import com.qualemex.game.MEResult;
import com.qualemex.game.MEUser;
import com.qualemex.game.MEVar;
import com.qualemex.sdk.debug.MEDataCenter;
import com.qualemex.sdk.net.MEDataJson;
import com.qualemex.sdk.net.MEHttpClient;
import com.qualemex.sdk.net.MEResponseJson;
import com.qualemex.sdk.storage.MEDBHelper;
import com.qualemex.sdk.storage.MEDBManagerAccount;
import com.qualemex.sdk.utils.MEDevice;
import com.qualemex.sdk.utils.MEUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * ATME platform account and order calls. Each call posts a form to an MEConfig URL and answers its
 * delegate on the main thread: code 0 on success, otherwise the server's errno and message; the
 * Bundle holds the reply's data fields as strings. Passwords are sent as their md5.
 */
public class MECore {
    /**
     * Built lazily by instance().
     */
    private static MECore uniqueInstance = null;

    public Context mContext;

    private MECore() {
    }

    public static MECore instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new MECore();
        }
        return uniqueInstance;
    }

    /**
     * Keeps the application context and starts the data centre with its default batch size and
     * upload interval.
     */
    public void init(Context cxt, MEDelegate.CommonResult _delegate) {
        // Keeps the application context rather than the caller's, so no Activity is held after it
        // ends.
        mContext = cxt.getApplicationContext();
        MEDataCenter.getInstance().init(mContext, 0, 0);
        // The delegate is optional. Unlike the network calls, it is answered at once on the
        // calling thread.
        if (_delegate != null) {
            _delegate.onComplete(new MEResult(0));
        }
    }

    /**
     * The latest saved non-trial account of MEVar.productId (an empty user when there is none).
     */
    public synchronized MEUser getLastAccountUserEntity(Context cxt) {
        // Each query opens and closes its own helper. synchronized keeps the two queries from
        // running at the same time.
        MEDBHelper helper = new MEDBHelper(cxt);
        MEUser user = new MEDBManagerAccount(helper).queryLastAccountUserEntity(helper, MEVar.productId);
        helper.close();
        return user;
    }

    /**
     * The latest saved account of any kind of MEVar.productId (an empty user when there is none).
     */
    public synchronized MEUser getLastAnyUserEntity(Context cxt) {
        MEDBHelper helper = new MEDBHelper(cxt);
        MEUser user = new MEDBManagerAccount(helper).queryLastAnyUserEntity(helper, MEVar.productId);
        helper.close();
        return user;
    }

    public void login(String account, String pwd, MEDelegate.CommonResult _delegate) {
        // Callers pass the plain password. Passing an md5 here would hash it twice.
        loginWithPasswordEncrypted(account, MEUtils.md5(pwd), _delegate);
    }

    /**
     * @param pwdMd5 the md5 of the password, as saved with the account
     */
    public void loginWithPasswordEncrypted(String account, String pwdMd5, MEDelegate.CommonResult _delegate) {
        Bundle parameters = new Bundle();
        parameters.putString("username", account);
        parameters.putString("password", pwdMd5);
        // true: a login reply replaces the fields of MEVar.meUser.
        post(MEConfig.userLoginUrl, parameters, true, _delegate);
    }

    /**
     * Logs in with this device's trial account.
     */
    public void trialAccount(Context cxt, MEDelegate.CommonResult _delegate) {
        Bundle parameters = new Bundle();
        parameters.putString("deviceId", MEDevice.getOpenUDID(cxt));
        post(MEConfig.userTrialUrl, parameters, true, _delegate);
    }

    /**
     * Creates an account with a name the platform picks; answers it as "username".
     */
    public void fastSign(Context cxt, String pwd, MEDelegate.CommonResult _delegate) {
        Bundle parameters = new Bundle();
        parameters.putString("password", MEUtils.md5(pwd));
        // false: the new account is not taken into MEVar.meUser. Only login, trial login and
        // mobile registration pass true.
        post(MEConfig.userFastSignUrl, parameters, false, _delegate);
    }

    public void mobileRegist(String phone, String pwd, MEDelegate.CommonResult _delegate) {
        Bundle parameters = new Bundle();
        parameters.putString("mobile", phone);
        parameters.putString("password", MEUtils.md5(pwd));
        post(MEConfig.userMobileRegistUrl, parameters, true, _delegate);
    }

    /**
     * @param type 1 to bind a phone, 2 to reset a forgotten password
     */
    public void sendAuthCode(Context cxt, String phone, int type, MEDelegate.CommonResult _delegate) {
        Bundle parameters = new Bundle();
        parameters.putString("mobile", phone);
        // Sent as a decimal string, so 1 goes as "1".
        parameters.putString("type", String.valueOf(type));
        post(MEConfig.smsSendUrl, parameters, false, _delegate);
    }

    public void verVerCode(Context cxt, String phone, String code, int type, MEDelegate.CommonResult _delegate) {
        Bundle parameters = new Bundle();
        parameters.putString("mobile", phone);
        parameters.putString("code", code);
        parameters.putString("type", String.valueOf(type));
        post(MEConfig.smsVerifyUrl, parameters, false, _delegate);
    }

    public void bindPhone(Context cxt, String phone, int code, MEDelegate.CommonResult _delegate) {
        // userParameters reads MEVar.meUser, so this needs a logged-in user.
        Bundle parameters = userParameters();
        parameters.putString("mobile", phone);
        parameters.putString("code", String.valueOf(code));
        post(MEConfig.userBindPhoneUrl, parameters, false, _delegate);
    }

    /**
     * Binds a phone to the trial account and gives it a password.
     */
    public void bindPhoneGuest(Context cxt, String phone, int code, String pwd, MEDelegate.CommonResult _delegate) {
        Bundle parameters = userParameters();
        parameters.putString("mobile", phone);
        parameters.putString("code", String.valueOf(code));
        parameters.putString("password", MEUtils.md5(pwd));
        post(MEConfig.userBindPhoneGuestUrl, parameters, false, _delegate);
    }

    public void forgetResetPwd(Context cxt, String phone, String code, String pwd, MEDelegate.CommonResult _delegate) {
        Bundle parameters = new Bundle();
        parameters.putString("mobile", phone);
        parameters.putString("code", code);
        parameters.putString("password", MEUtils.md5(pwd));
        post(MEConfig.userForgetResetPwdUrl, parameters, false, _delegate);
    }

    public void reSetPwd(Context cxt, String oldPwd, String newPwd, MEDelegate.CommonResult _delegate) {
        Bundle parameters = userParameters();
        parameters.putString("oldPassword", MEUtils.md5(oldPwd));
        parameters.putString("newPassword", MEUtils.md5(newPwd));
        post(MEConfig.userResetPwdUrl, parameters, false, _delegate);
    }

    /**
     * The logged-in user's account; answers the balance in yuan as "amount".
     */
    public void userInfo(MEDelegate.CommonResult _delegate) {
        post(MEConfig.userInfoUrl, userParameters(), false, _delegate);
    }

    /**
     * Pays from the balance; answers the new balance in yuan as "amount".
     *
     * @param amount price in fen
     */
    public void pay(Context cxt, String amount, String payExt, MEDelegate.CommonResult _delegate) {
        Bundle parameters = userParameters();
        // Passed as given, in fen: 6 yuan is "600".
        parameters.putString("amount", amount);
        parameters.putString("payExt", payExt);
        parameters.putString("game", MEVar.productId);
        parameters.putString("zone", MEVar.serverId);
        post(MEConfig.payBalanceUrl, parameters, false, _delegate);
    }

    /**
     * Asks for a charge order through a pay channel; answers "orderid" and, for the web channels,
     * the pay page as "payUrl".
     */
    public void charge(MEChannel channel, Bundle goodsInfo, MEOrderType orderType, MEBalanceDealType balanceDealType,
                       MEDelegate.CommonResult _delegate) {
        Bundle parameters = userParameters();
        // goodsInfo is added after uid and me_sso, so a goods key with either name replaces them.
        // The fixed keys put after it win over goods keys of the same name.
        parameters.putAll(goodsInfo);
        parameters.putString("payChannel", channel.getName());
        parameters.putString("orderType", orderType.toString());
        parameters.putString("balanceDealType", balanceDealType.toString());
        parameters.putString("game", MEVar.productId);
        parameters.putString("zone", MEVar.serverId);
        post(MEConfig.orderChargeUrl, parameters, false, _delegate);
    }

    /**
     * Answers the order's "status" ("0" not known yet, "1" paid, other failed) and "errorMessage".
     */
    public void askOrderInfo(String orderId, MEDelegate.CommonResult _delegate) {
        Bundle parameters = new Bundle();
        parameters.putString("orderid", orderId);
        post(MEConfig.orderInfoUrl, parameters, false, _delegate);
    }

    /**
     * Read at call time. A null id or token is sent as an empty value by the form encoder.
     */
    private Bundle userParameters() {
        Bundle parameters = new Bundle();
        parameters.putString("uid", MEVar.meUser.getId());
        parameters.putString("me_sso", MEVar.meUser.getToken());
        return parameters;
    }

    /**
     * @param updateUser the reply is a login: MEVar.meUser takes its fields on success
     */
    private void post(String url, Bundle parameters, final boolean updateUser, final MEDelegate.CommonResult _delegate) {
        MEHttpClient httpClient = new MEHttpClient();
        // postAsync answers on the main thread, so the delegate runs there too.
        httpClient.postAsync(url, parameters, new MEDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(MEResponseJson response) {
                // A failed connection gives an empty body, which takes the failure branch below.
                MEDataJson dataJson = new MEDataJson().init(response.bodyString());
                if (updateUser) {
                    // Runs before the delegate is called, so the delegate already sees the updated
                    // MEVar.meUser.
                    MEVar.meUser.update(dataJson);
                }
                Bundle info = new Bundle();
                JSONObject data = dataJson.infoJO();
                if (data != null) {
                    // Only the top-level keys of the data object are copied, and every value goes
                    // into the Bundle as a string.
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        info.putString(key, dataJson.getString(key));
                    }
                }
                // Success is always code 0 with "success"; a failure keeps the server's errno and
                // message.
                MEResult result = dataJson.isOK() ? new MEResult(0, "success") : dataJson.getResult();
                if (_delegate != null) {
                    _delegate.onComplete(result, info);
                }
            }
        });
    }
}
