/*
 * Shows the last step of the forgot-password flow, where the user types a new password. The
 * password is checked locally for length, then sent to forgetResetPwd with the phone and
 * verification code stored on MEMainActivity. On success two back steps are taken and a success
 * toast is shown. On failure the result's message is shown and the screen stays.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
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
import com.qualemex.sdk.view.MEBaseFragment;

public class MEInputPwdFragment extends MEBaseFragment {

    private ImageView mBackBtn;
    private EditText mPwdEditText;
    private ImageView mPwdEditClear;
    private Button mFinishBtn;

    /**
     * Used with String.matches, so the whole text must be 6 to 20 characters other than line
     * breaks. For example, abcde fails, abcdef passes, and a 21-character string fails.
     */
    private static final String VALID_PWD_REGEX = "^.{6,20}";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_inputpwd_layout"), container, false);
        mBackBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_back"));
        mPwdEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_pwd"));
        // HideReturnsTransformationMethod shows the typed characters as they are instead of
        // masking them.
        mPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mPwdEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_pwd_clear"));
        mFinishBtn = (Button) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_finish"));

        initViews();
        return view;
    }

    //initialize all views
    private void initViews() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mPwdEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwdEditText.setText("");
            }
        });
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPwdValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_pwd")));
                } else {
                    // The code is passed exactly as stored on the activity, without the integer
                    // parsing that MEGuestPwdFragment applies.
                    MECore.instance().forgetResetPwd(getActivity(), ((MEMainActivity)getActivity()).mLastVerPhone,((MEMainActivity)getActivity()).mLastVerCode,
                            mPwdEditText.getText().toString(), new MEDelegate.CommonResult() {
                                @Override
                                public void onComplete(MEResult ret, Bundle info) {
                                    if (getActivity() == null) return; // the screen was left before the reply came
                                    // onBackPressed is called twice, so two back steps are taken
                                    // before the success toast is shown.
                                    if (ret.isOK()) {
                                        ((MEMainActivity)getActivity()).onBackPressed();
                                        ((MEMainActivity)getActivity()).onBackPressed();
                                        METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_reset_pwd_success")));
                                    } else {
                                        METoast.showMessage(getActivity(), ret.getMsgLocal());
                                    }
                                }
                            });
                }
            }
        });
    }

    private boolean isPwdValid() {
        String pwd = mPwdEditText.getText().toString();

        // An empty field passes the null check but fails the 6-character minimum of the pattern.
        return pwd != null && pwd.matches(VALID_PWD_REGEX);
    }
}
