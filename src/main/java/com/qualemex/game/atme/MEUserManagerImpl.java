/*
 * User management for the platform's own account system. Login stores a completion delegate and
 * opens MEMainActivity. When userEntityUpdateDelegate() is later called, the stored delegate
 * receives the shared accountLastErrorCodeMsg and forwards it to the registered MEUserListener as
 * onLogin. Logout clears MEVar.meUser and reports success. The user center opens the same activity
 * with a flag, or shows a toast when there is no valid user; changeAccount and submitExtendData do
 * nothing.
 */
package com.qualemex.game.atme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEUserListener;
import com.qualemex.game.MEUserManager;
import com.qualemex.game.MEVar;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.login.MEMainActivity;

public class MEUserManagerImpl implements MEUserManager {
    private static MEUserManagerImpl uniqueInstance = null;
    /**
     * Static, so one result is shared by the whole process; it is the value the login delegate
     * receives.
     */
    private static MEResult accountLastErrorCodeMsg = new MEResult();
    
    private MEUserListener listener;
    private MEDelegate.CommonResult userEntityUpdateDelegate = null;


    public static MEUserManagerImpl instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new MEUserManagerImpl();
        }
        return uniqueInstance;
    }

    /**
     * Changes the current result object in place, so an MEResult passed earlier to the other
     * overload is itself modified.
     */
    public void setAccountLastErrorCodeMsg(int code) {
    	MEUserManagerImpl.accountLastErrorCodeMsg.setCodeMsg(code);
    }

    /**
     * Replaces the stored reference, so the caller's own object becomes the shared result.
     */
    public void setAccountLastErrorCodeMsg(MEResult result) {
		MEUserManagerImpl.accountLastErrorCodeMsg = result;
    }

    public MEResult getAccountLastErrorCodeMsg() {
		return MEUserManagerImpl.accountLastErrorCodeMsg;
    }

    @Override
    public void login(Activity activity, Bundle param) {
        directLogin(activity, new MEDelegate.CommonResult() {
            @Override
            public void onComplete(MEResult ret, Bundle info) {
                // The listener is read only when the delegate fires, so a listener set after login
                // started is still the one called.
                if (null != listener) {
                    listener.onLogin(ret);
                }

            }
        });

    }
    
    private void goToMainPage(Context context) {
        Intent intent = new Intent(context, MEMainActivity.class);
        context.startActivity(intent);
    }

    public void directLogin(Context cxt, MEDelegate.CommonResult _delegate) {
        // Each call replaces the previous delegate. The delegate is kept after it fires, so
        // repeated userEntityUpdateDelegate() calls report again.
        userEntityUpdateDelegate = _delegate;
        goToMainPage(cxt);
    }    
      
    /**
     * Does nothing until directLogin has stored a delegate.
     */
    public void userEntityUpdateDelegate() {
        if (userEntityUpdateDelegate != null) {
            MEUtils.logd("userEntityUpdateDelegate", "userEntityUpdateDelegate called");
            userEntityUpdateDelegate.onComplete(MEUserManagerImpl.accountLastErrorCodeMsg);
        }
    }

    @Override
    public void logout(Activity activity, Bundle param) {
        // The local user is cleared even when no listener is set.
        MEVar.meUser.logout();
        if (this.listener != null) {
            this.listener.onLogout(MEResult.succ);
        }
    }

    @Override
    public void changeAccount(Activity activity, Bundle param) {

    }

    @Override
    public void setUserListener(Activity activity, MEUserListener listener) {
        this.listener = listener;
    }

    @Override
    public void submitExtendData(Activity activity, Bundle param) {

    }

    @Override
    public void userCenter(Activity activity) {
        // Only a valid logged-in user opens the center; the extra is set to true for
        // MEMainActivity to read.
        if (MEVar.meUser != null && MEVar.meUser.isValid()) {
            Intent intent = new Intent(activity, MEMainActivity.class);
            intent.putExtra("is_go_to_user_center", true);
            activity.startActivity(intent);
        } else {
            // Otherwise shows the me_login_unlogin_tip string resource, looked up by name through
            // MEResourceUtil.
            METoast.showMessage(activity, activity.getString(MEResourceUtil.getString(activity, "me_login_unlogin_tip")));
        }
    }

    @Override
    public boolean isHasUserCenter() {
        return true;
    }

    @Override
    public boolean isSupportChangeAccount() {
        return false;
    }
}
