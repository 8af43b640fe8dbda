/*
 * Shows a change-password form with old, new and repeated new fields, each with its own clear
 * button. Pressing finish checks the inputs in a fixed order and stops at the first failure with a
 * toast. When all checks pass, the change is sent through MECore.reSetPwd while a progress dialog
 * is shown. On success, the hosting MEMainActivity stores the new password with updateUser, and
 * the fragment steps back one screen.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

public class MEResetPwdFragment extends MEBaseFragment {

    private ImageView mBackBtn;
    private EditText mOldEditText;
    private EditText mNewEditText;
    private EditText mRepeatNewEditText;
    private ImageView mOldEditClear;
    private ImageView mNewEditClear;
    private ImageView mRepeatNewEditClear;
    private Button mFinishBtn;

    /**
     * Six to twenty characters other than line terminators. String.matches requires the whole
     * input to match, so 5 or 21 characters fail.
     */
    private static final String VALID_PWD_REGEX = "^.{6,20}";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_reset_pwd_layout"), container, false);

        mBackBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_reset_pwd_back"));
        mOldEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_resetpwd_old"));
        mNewEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_resetpwd_new"));
        mRepeatNewEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_resetpwd_repeat_new"));
        mOldEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_resetpwd_old_clear"));
        mNewEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_resetpwd_new_clear"));
        mRepeatNewEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_resetpwd_repeat_new_clear"));
        mFinishBtn = (Button) view.findViewById(MEResourceUtil.getId(getActivity(), "me_resetpwd_finish"));

        // Listeners are attached only after every field has been looked up, since they refer to
        // those fields.
        initViews();

        return view;
    }

    private void initViews() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's own back handling, which shows the previous screen in its
                // list.
                getActivity().onBackPressed();
            }
        });

        mOldEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOldEditText.setText("");
            }
        });

        mNewEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewEditText.setText("");
            }
        });

        mRepeatNewEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRepeatNewEditText.setText("");
            }
        });

        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: old password empty, new or repeat empty, length, then
                // equality. Example: new "abc12" with repeat "abc123" fails the length check and
                // never reaches the mismatch check.
                if (MEUtils.isNullOrEmpty(mOldEditText.getText().toString())) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_reset_pwd_invaild_old")));
                    return;
                }
                if (MEUtils.isNullOrEmpty(mNewEditText.getText().toString())
                        || MEUtils.isNullOrEmpty(mRepeatNewEditText.getText().toString())) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_reset_pwd_invaild_new")));
                    return;
                }
                if (!isPwdValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_pwd")));
                    return;
                }
                if (!mNewEditText.getText().toString().equals(mRepeatNewEditText.getText().toString())) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_reset_pwd_different_pwd")));
                    return;
                }

                // Stays visible until the callback dismisses it.
                final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
                dialog.show();

                // Only the old and new fields are sent; the repeat field served only the local
                // equality check.
                MECore.instance().reSetPwd(getActivity(), mOldEditText.getText().toString(), mNewEditText.getText().toString(), new MEDelegate.CommonResult() {
                    @Override
                    public void onComplete(MEResult result, Bundle userInfo) {
                        if (getActivity() == null) return; // the screen was left before the reply came
                        dialog.dismiss();
                        // updateUser gets a null result, so it skips the error-state update and
                        // only saves the MD5 of the new-password field as it reads when the reply
                        // arrives. Back then returns to the previous screen.
                        if (result.isOK()) {
                            ((MEMainActivity) getActivity()).updateUser(null, userInfo, mNewEditText.getText().toString(), null);
                            METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_reset_pwd_success")));
                            ((MEMainActivity)getActivity()).onBackPressed();
                        }
                        else {
                            // Shows the failure message carried by the result.
                            METoast.showMessage(getActivity(), result.getMsgLocal());
                        }
                    }
                });
            }
        });
    }

    /**
     * Both fields must meet the length rule; equality is checked separately by the caller.
     */
    private boolean isPwdValid() {
        String pwd = mNewEditText.getText().toString();
        String repeatPwd = mRepeatNewEditText.getText().toString();

        return null != pwd && pwd.matches(VALID_PWD_REGEX) && null != repeatPwd && repeatPwd.matches(VALID_PWD_REGEX);
    }
}
