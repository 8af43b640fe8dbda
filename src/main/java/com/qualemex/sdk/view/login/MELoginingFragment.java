/*
 * Logs the user back in automatically as soon as the view is created, behind a progress dialog
 * that cannot be cancelled. It picks the last account user when one exists and can log in, and
 * otherwise the last user of any kind. It then logs in either as a trial account or with the
 * stored name and encrypted password. Success updates the activity's user and opens the welcome
 * screen; failure shows the message and falls back to the account login screen.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEUser;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

public class MELoginingFragment extends MEBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_logining_layout"), container, false);
        final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
        dialog.setCancelable(false);
        dialog.show();
        MEUser lastAccountUser = MECore.instance().getLastAccountUserEntity(getActivity());
        MEUser lastAnyUser = MECore.instance().getLastAnyUserEntity(getActivity());
        // Falls back to lastAnyUser when there is no account user or couldLogin returns false;
        // entity is used without a null check, so a stored user must exist whenever this fragment
        // is shown.
        MEUser entity = (lastAccountUser != null && lastAccountUser.couldLogin())?lastAccountUser:lastAnyUser;
        String phone = entity.getName();
        String pwd = entity.getPass();
        MEDelegate.CommonResult result = new MEDelegate.CommonResult() {
            @Override
            public void onComplete(MEResult ret, Bundle info) {
                // The dialog is dismissed before either branch, so the next screen is not left
                // behind it.
                dialog.dismiss();
                if(ret.isOK()){
                    ((MEMainActivity)getActivity()).updateUser(ret, null, null, null);
                    ((MEMainActivity)getActivity()).goToWelcomeFragment(MEWelcomeFragment.GOTO_GAME_TYPE.LOGIN_USER);
                } else {
                    METoast.showMessage(getActivity(), ret.getMsgLocal());
                    ((MEMainActivity) getActivity()).goToAccountLoginFragment();
                }
            }
        };
        // trialAccount is called without credentials, so phone and pwd are only used on the
        // password branch.
        if (entity.getIsTrial()) {
            MECore.instance().trialAccount(getActivity(), result);
        } else {
            MECore.instance().loginWithPasswordEncrypted(phone, pwd, result);
        }

        return view;
    }

}
