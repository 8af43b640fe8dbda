/*
 * Shows a phone-number registration form with phone and password fields, clear and back buttons,
 * and an agreement checkbox and link. The phone field is prefilled from
 * MEMainActivity.mLastLoginAccount and checked as soon as it reaches eleven characters. Pressing
 * the sign button checks phone, password and agreement in turn, then calls MECore.mobileRegist
 * while a progress dialog is shown. On success, the activity stores the user through updateUser
 * and moves to the welcome screen as a newly registered user; on failure, the result's message is
 * shown.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

public class MESignInFragment extends MEBaseFragment {

    private EditText mPhoneEditText;
    private EditText mPwdEditText;
    private ImageView mPhoneEditClear;
    private ImageView mPwdEditClear;
    private Button mSignBtn;
    private ImageView mBackBtn;
    private CheckBox mAgreementCheckBox;
    private TextView mAgreementText;

    /**
     * A 1 followed by ten digits, eleven in all, and matches requires the whole string. Example:
     * "12345678901" passes, while "22345678901" or any twelve-digit input fails.
     */
    private static final String VALID_PHONE_REGEX = "[1][0-9]{10}";
    private static final String VALID_PWD_REGEX = "^.{6,20}";
    /**
     * The exact length at which the live check in afterTextChanged runs.
     */
    private static final int VALID_PHONE_LENGTH = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_sign_layout"), container, false);

        mBackBtn = (ImageView) v.findViewById(MEResourceUtil.getId(getActivity(), "me_sigin_back"));
        mPhoneEditText = (EditText) v.findViewById(MEResourceUtil.getId(getActivity(), "me_signin_phone"));
        mPwdEditText = (EditText) v.findViewById(MEResourceUtil.getId(getActivity(), "me_signin_pwd"));
        // This transformation only hides carriage returns, so the password characters are shown
        // unmasked.
        mPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mPhoneEditClear = (ImageView) v.findViewById(MEResourceUtil.getId(getActivity(), "me_signin_phone_clear"));
        mPwdEditClear = (ImageView) v.findViewById(MEResourceUtil.getId(getActivity(), "me_signin_pwd_clear"));
        mSignBtn = (Button) v.findViewById(MEResourceUtil.getId(getActivity(), "me_sign_sign"));
        mAgreementCheckBox = (CheckBox)  v.findViewById(MEResourceUtil.getId(getActivity(), "me_sign_agreement_check_box"));
        mAgreementText = (TextView) v.findViewById(MEResourceUtil.getId(getActivity(), "me_sign_agreement_text"));

        addListeners();
        // Set after addListeners, so the text watcher sees the prefill; a stored account of eleven
        // characters is checked at once.
        mPhoneEditText.setText(MEMainActivity.mLastLoginAccount);
        return v;
    }

    private void addListeners() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mPhoneEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneEditText.setText("");
            }
        });

        mPwdEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwdEditText.setText("");
            }
        });

        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only at exactly eleven characters, so typing past that or deleting below it
                // does nothing. Example: entering the eleventh digit of "12345678901" moves focus
                // to the password, while "22345678901" shows the invalid-phone toast.
                if (VALID_PHONE_LENGTH == s.toString().length() && VALID_PHONE_LENGTH == s.toString().length()) {
                    if (!isPhoneValid()) {
                        METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
                    }
                    else {
                        mPwdEditText.requestFocus();
                    }
                }
            }
        });

        mSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks phone, then password, then agreement; only the first failure is reported.
                if (!isPhoneValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
                }
                else if (!isPwdValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_pwd")));
                }
                else if (!mAgreementCheckBox.isChecked()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_uncheck_agreement")));
                }
                else  {
                    final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
                    // Not cancelable, so the user cannot dismiss it while the request is pending.
                    dialog.setCancelable(false);
                    dialog.show();

                    // Captured as finals, so the callback stores the password that was sent rather
                    // than any later edit.
                    final String phone = mPhoneEditText.getText().toString();
                    final String pwd = mPwdEditText.getText().toString();

                    MECore.instance().mobileRegist(phone, pwd, new MEDelegate.CommonResult() {
                        @Override
                        public void onComplete(MEResult result, Bundle userInfo) {
                            dialog.dismiss();

                            // The non-null result lets updateUser record it in MEUserManagerImpl,
                            // and pwd is stored as its MD5. The welcome fragment clears the
                            // activity's list, and back is ignored there.
                            if (result.isOK()) {
                                ((MEMainActivity) getActivity()).updateUser(result, userInfo, pwd, null);
                                METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_unbind_tip")));
                               ((MEMainActivity) getActivity()).goToWelcomeFragment(MEWelcomeFragment.GOTO_GAME_TYPE.REGIESTE_USER);
                            }
                            else {
                                METoast.showMessage(getActivity(), result.getMsgLocal());
                            }
                        }
                    });
                }
            }
        });

        // Opens the agreement as a pushed screen, so back returns to this form with a freshly
        // created view.
        mAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MEMainActivity)getActivity()).goToAgreementFragment();
            }
        });
    }

    /**
     * Empty input fails before the pattern is tried.
     */
    private boolean isPhoneValid() {
        String phone = mPhoneEditText.getText().toString();
        return !MEUtils.isNullOrEmpty(phone) && phone.matches(VALID_PHONE_REGEX);
    }

    /**
     * Same six-to-twenty rule as the reset form; nothing else about the password is checked.
     */
    private boolean isPwdValid() {
        String pwd = mPwdEditText.getText().toString();
        return null != pwd && pwd.matches(VALID_PWD_REGEX);
    }
}
