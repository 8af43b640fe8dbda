/*
 * Hosts the login and account screens as fragments that are swapped into one container view, and
 * keeps its own list of shown fragments to drive back navigation. Each goTo method sets the
 * container's background color and replaces the container's content with a new fragment. It then
 * either appends that fragment to the list or clears the list first, so the fragment becomes the
 * only entry. onBackPressed reads the last two entries to decide whether to ignore the press,
 * close the activity, or show the previous fragment again. updateUser stores the current user in
 * the local account database after a successful server call.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEUser;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEUserManagerImpl;
import com.qualemex.sdk.storage.MEDBHelper;
import com.qualemex.sdk.storage.MEDBManagerAccount;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseActivity;

import java.util.ArrayList;

public class MEMainActivity extends MEBaseActivity {

    private View mMainView;
    /**
     * Shown fragments in order, newest last. Every transaction uses replace without
     * addToBackStack, so this list alone holds the navigation history. onBackPressed reads its
     * last entry, so at least one fragment must have been shown first.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Values handed to the next screen. mLastAccount and mLastPwd are set by the two-argument
     * goToAccountLoginFragment; mLastVerPhone and mLastVerCode are set by goToInputPwdFragment and
     * goToGuestPwdFragment.
     */
    public String mLastAccount;
    public String mLastPwd;
    public String mLastVerCode;
    public String mLastVerPhone;
    /**
     * Static, so it outlives this activity instance; MESignInFragment copies it into its phone
     * field each time its view is created.
     */
    public static String mLastLoginAccount = "";
    /**
     * Set by goToWelcomeFragment before the welcome fragment is created.
     */
    public MEWelcomeFragment.GOTO_GAME_TYPE mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MEResourceUtil.getLayout(this, "me_activity_main_layout"));
        // Resizes the window around the soft keyboard and keeps the keyboard hidden when the
        // screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mMainView = findViewById(MEResourceUtil.getId(this, "me_main_view"));
        MEUser lastAccountUser = MECore.instance().getLastAccountUserEntity(this);
        MEUser lastAnyUser = MECore.instance().getLastAnyUserEntity(this);

        // An intent extra forces the user center. Otherwise a stored user whose couldLogin is true
        // leads to the logging-in screen; the last account user is checked first, then the last
        // user of any kind. With neither, the account login form is shown. Each branch shows
        // exactly one fragment, so the list is never empty after onCreate.
        boolean isGoUserCenter = getIntent().getBooleanExtra("is_go_to_user_center", false);
        if (isGoUserCenter) {
            goToUserCenterFragment();
        }
        else if ((null != lastAccountUser && lastAccountUser.couldLogin()) || (null != lastAnyUser && lastAnyUser.couldLogin())) {
            goToLoginingFragment();
        }
        else {
            goToAccountLoginFragment();
        }
    }

    public void goToSignInFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MESignInFragment fragment = new MESignInFragment();
        // commitAllowingStateLoss lets the swap run even after the activity state has been saved;
        // the change is then not kept if the activity is restored from that state.
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    public void goToAccountLoginFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEAccountLoginFragment fragment = new MEAccountLoginFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        // Clearing before adding makes the account login form the root, so back from here closes
        // the activity instead of returning to earlier screens.
        mFragmentList.clear();
        mFragmentList.add(fragment);
    }

    /**
     * Stores the credentials in the public fields before the form is shown; the form then becomes
     * the only list entry.
     */
    public void goToAccountLoginFragment(String account, String pwd) {
        mLastAccount = account;
        mLastPwd = pwd;
        goToAccountLoginFragment();
    }

    public void goToAgreementFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEAgreementFragment fragment = new MEAgreementFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    public void goToWelcomeFragment(MEWelcomeFragment.GOTO_GAME_TYPE type)  {
        // Uses a different color resource from the form screens, which all use the same one.
        changeBG(MEResourceUtil.getColor(this, "me_color_transparent"));
        mType = type;
        MEWelcomeFragment fragment = new MEWelcomeFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        // Root screen again; onBackPressed also ignores back while this fragment is on top, so the
        // user cannot leave it with back.
        mFragmentList.clear();
        mFragmentList.add(fragment);
    }

    /**
     * Appended, not made root; back is ignored while it is on top.
     */
    public void goToLoginingFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MELoginingFragment fragment = new MELoginingFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    public void goToUserCenterFragment() {
        // Transparent background like the welcome screen; onBackPressed restores this color when
        // returning here.
        changeBG(MEResourceUtil.getColor(this, "me_color_transparent"));
        MEUserCenterFragment fragment = new MEUserCenterFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.clear();
        mFragmentList.add(fragment);
    }

    public void goToForgetPwdFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEForgetPwdFragment fragment = new MEForgetPwdFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    /**
     * Records phone and code before the password screen is shown.
     */
    public void goToInputPwdFragment(String phone, String vercode) {
        mLastVerPhone = phone;
        mLastVerCode = vercode;
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEInputPwdFragment fragment = new MEInputPwdFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    public void goToBindFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEBindFragment fragment = new MEBindFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    public void goToResetPwdFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEResetPwdFragment fragment = new MEResetPwdFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    public void goToGuideBindFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEGuidebindFragment fragment = new MEGuidebindFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    public void goToGuestBindFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEGuestBindFragment fragment = new MEGuestBindFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    public void goToGuestPwdFragment(String phone, String vercode) {
        mLastVerPhone = phone;
        mLastVerCode = vercode;
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEGuestPwdFragment fragment = new MEGuestPwdFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    public void goToFastSignPwdFragment() {
        changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
        MEFastSignPwdFragment fragment = new MEFastSignPwdFragment();
        getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
        mFragmentList.add(fragment);
    }

    /**
     * runOnUiThread runs the change at once when already on the UI thread and posts it otherwise.
     * res is a color resource id, resolved through getResources().getColor.
     */
    private void changeBG(final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainView.setBackgroundColor(getResources().getColor(res));
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        mFragmentList.clear();
        overridePendingTransition(-1, -1);
    }

    @Override
    public void onBackPressed() {
        // The last entry is the screen on top; back is ignored while the logging-in or welcome
        // screen is shown.
        Fragment fragment = mFragmentList.get(mFragmentList.size() -1);
        if (fragment instanceof MELoginingFragment || fragment instanceof MEWelcomeFragment) {
            return;
        }

        else {
            // Hides the keyboard from whichever view has focus before the screen changes or the
            // activity closes.
            if (null != getCurrentFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // A single entry is the root, and default handling closes the activity. Otherwise the
            // second-to-last instance is shown again and the last one is dropped. Example:
            // [AccountLogin, SignIn, Agreement] shows SignIn and leaves [AccountLogin, SignIn].
            if (1 == mFragmentList.size()) {
                super.onBackPressed();
            } else {
                Fragment backFragment = mFragmentList.get(mFragmentList.size() - 2);
                // Only the user center gets its color restored here; any other screen keeps the
                // color set by the screen being left.
                if (backFragment instanceof  MEUserCenterFragment) {
                    changeBG(MEResourceUtil.getColor(this, "me_color_transparent"));
                }
                getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), backFragment).commitAllowingStateLoss();
                mFragmentList.remove(mFragmentList.size() -1);
            }
        }
    }

    /**
     * Saves the signed-in user. A non-null result is first recorded in MEUserManagerImpl, and its
     * update delegate is fired. The stored password is decided step by step, with later steps
     * overriding earlier ones: empty, then MD5 of pwd if given, then a fixed value for trial users
     * when userInfo is non-null, then MD5 of thirdname for third-party users.
     */
    public void updateUser(MEResult result, Bundle userInfo, String pwd, String thirdname) {
        if (result != null) {
            MEUserManagerImpl.instance().setAccountLastErrorCodeMsg(result);
            MEUserManagerImpl.instance().userEntityUpdateDelegate();
        }

        // Works in place on the shared global user object, which must be set before this is
        // called.
        MEUser entity = MEVar.meUser;
        MEDBHelper helper = new MEDBHelper(this);

        //update thirdPartyName
        entity.setThirdPartyName(thirdname);
        // Resetting first keeps a password from an earlier update from carrying over.
        entity.setPass("");
        if (null != pwd) {
            entity.setPass(MEUtils.md5(pwd));
        }

        //trial users get a fixed placeholder password
        if (userInfo != null && entity.getIsTrial()== true) {
            entity.setPass("trial_password");
        }

        if (entity.isThirdParty()) {
            entity.setPass(MEUtils.md5(thirdname));
        }

        // The write is skipped when no password was derived. Example: pwd is null and the user is
        // neither trial nor third-party. Otherwise the user is added under MEVar.productId.
        if (!MEUtils.isNullOrEmpty(entity.getPass())) {
            MEDBManagerAccount accountDb = new MEDBManagerAccount(helper);
            accountDb.add(helper,MEVar.productId, entity);
            helper.close();
        }
    }

}
