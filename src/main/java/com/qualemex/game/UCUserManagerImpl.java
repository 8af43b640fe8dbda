/*
 * Implements the user manager on top of the UC game SDK. Login runs UC's own login first, then
 * sends UC's session id to MEFrameCore's platform login and reports the combined result to the
 * listener given by setUserListener. Logout and account change both just call UC's logout. Role
 * data is forwarded to UC under the "loginGameRole" key. A static field holds the most recently
 * constructed instance for instance().
 */
package com.qualemex.game;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;

import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.utils.METoast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC渠道的用户登录账号处理：先在UC登录，再用UC的会话id登录平台
 */
public class UCUserManagerImpl implements MEUserManager {

    /**
     * Assigned by every constructor call, so instance() only creates an object when none has been
     * constructed yet.
     */
    private static UCUserManagerImpl uniqueInstance = null;

    /**
     * Read by UCWrapper's logout listener, so it is the listener of the instance the proxy uses.
     */
    MEUserListener userListener;

    /**
     * MEGameProxy builds the instance with newInstance(); the newest one is the one instance() answers.
     */
    public UCUserManagerImpl() {
        uniqueInstance = this;
    }

    public static UCUserManagerImpl instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new UCUserManagerImpl();
        }
        return uniqueInstance;
    }

    @Override
    public void login(Activity context, Bundle param) {
        UCGameSDK.defaultSDK().login(context, new UCCallbackListener<String>() {
            @Override
            public void callback(int code, String msg) {
                if (code != 0) {
                    // Any UC failure is reported as -990000 with UC's message, the code MEConfig's
                    // table words as an unknown error. userListener must already be set, because
                    // both callbacks call it without a null check.
                    userListener.onLogin(new MEResult(-990000, "", msg));
                    return;
                }
                // 平台登录，渠道参数中带UC的会话id
                Bundle bundle = new Bundle();
                // The session id is read only after UC reported success, so it belongs to the
                // account that just logged in.
                bundle.putString("sid", UCGameSDK.defaultSDK().getSid());
                MEFrameCore.instance().login(bundle, new MEDelegate.CommonResult() {
                    @Override
                    public void onComplete(MEResult ret, Bundle info) {
                        // The frame login answers the server's own code: 1000 is success.
                        if (ret.getCode() == 1000) {
                            // Lua收到的登录数据：平台的uid、用户名和token
                            JSONObject data = new JSONObject();
                            try {
                                data.put("uid", info.getString("uid"));
                                data.put("name", info.getString("name"));
                                data.put("token", info.getString("token"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A key missing from info gives null, and JSONObject.put with a null
                            // value leaves that key out, so the JSON passed on can lack fields.
                            ret = new MEResult(0, data.toString());
                        }
                        // Non-1000 results are passed through unchanged, keeping the frame login's
                        // own code and message.
                        userListener.onLogin(ret);
                    }
                });
            }
        });
    }

    /**
     * The result arrives through UCWrapper's logout listener.
     */
    @Override
    public void logout(Activity context, Bundle param) {
        UCGameSDK.defaultSDK().logout();
    }

    /**
     * UC has no account change of its own: the account is logged out, and the game logs in again.
     */
    @Override
    public void changeAccount(Activity context, Bundle param) {
        logout(context, param);
    }

    @Override
    public void setUserListener(Activity context, MEUserListener listener) {
        userListener = listener;
    }

    /**
     * 提交角色数据：角色id、名称、等级，区服id和名称
     */
    @Override
    public void submitExtendData(Activity context, Bundle param) {
        JSONObject data = new JSONObject();
        try {
            // Bundle.getString gives null when a key is absent or was stored with another type,
            // such as an int level; put then omits that field from the JSON sent to UC.
            data.put("roleId", param.getString("roleId"));
            data.put("roleName", param.getString("roleName"));
            data.put("roleLevel", param.getString("roleLevel"));
            data.put("zoneId", param.getString("zoneId"));
            data.put("zoneName", param.getString("zoneName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UCGameSDK.defaultSDK().submitExtendData("loginGameRole", data);
    }

    @Override
    public void userCenter(final Activity context) {
        UCGameSDK.defaultSDK().enterUserCenter(context, new UCCallbackListener<String>() {
            @Override
            public void callback(int code, String msg) {
                // -11: 未登录
                if (code == -11) {
                    // The prompt text is looked up by resource name; every other result code of
                    // the user centre is ignored.
                    METoast.showMessage(context, context.getString(MEResourceUtil.getString(context, "me_login_unlogin_tip")));
                }
            }
        });
    }

    @Override
    public boolean isHasUserCenter() {
        return true;
    }

    @Override
    public boolean isSupportChangeAccount() {
        // Reports no account switch support, even though changeAccount exists; it only performs a
        // logout.
        return false;
    }
}
