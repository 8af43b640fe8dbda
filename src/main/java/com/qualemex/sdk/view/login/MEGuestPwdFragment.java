/*
 * Shows the password step that completes binding a guest account to a phone. The user enters a
 * password, which is sent to bindPhoneGuest together with the phone and verification code stored
 * on MEMainActivity. On success the shared MEVar.meUser becomes a regular account named after the
 * phone. The activity's user is then updated with the returned info and the password, and two back
 * steps are taken. On failure the result's message is shown and the screen stays open.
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
import android.widget.TextView;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseFragment;

public class MEGuestPwdFragment extends MEBaseFragment{

    private TextView mTitleText;
    private ImageView mBackBtn;
    private EditText mPwdEditText;
    private ImageView mPwdEditClear;
    private Button mFinishBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_inputpwd_layout"), container, false);
        mTitleText = (TextView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_title"));
        mBackBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_back"));
        mPwdEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_pwd"));
        mPwdEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_pwd_clear"));
        mFinishBtn = (Button) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_finish"));

        initViews();
        return view;
    }

    //initialize all views
    private void initViews() {
        // The title is set here because the layout is shared with MEInputPwdFragment, which does
        // not set one.
        mTitleText.setText(getString(MEResourceUtil.getString(getActivity(), "me_login_input_pwd")));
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
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_reset_pwd_invaild_new")));
                } else {
                    // mLastVerCode goes through Integer.parseInt, so it must hold only digits
                    // within int range for the request to be made.
                    MECore.instance().bindPhoneGuest(getActivity(), ((MEMainActivity)getActivity()).mLastVerPhone, Integer.parseInt(((MEMainActivity)getActivity()).mLastVerCode),
                            mPwdEditText.getText().toString(), new MEDelegate.CommonResult() {
                                @Override
                                public void onComplete(MEResult ret, Bundle info) {
                                    if (getActivity() == null) return; // the screen was left before the reply came
                                    if (ret.isOK()) {
                                        // Rewrites the shared user in place: the phone becomes
                                        // both mobile and name, and setIsTrial(0) clears the flag
                                        // that MEGuidebindFragment and MELoginingFragment read
                                        // through getIsTrial.
                                        MEVar.meUser.setMobile(((MEMainActivity)getActivity()).mLastVerPhone);
                                        MEVar.meUser.setName(((MEMainActivity)getActivity()).mLastVerPhone);
                                        MEVar.meUser.setIsTrial(0);
                                        ((MEMainActivity)getActivity()).updateUser(null, info, mPwdEditText.getText().toString(), null);
                                        ((MEMainActivity)getActivity()).onBackPressed();
                                        ((MEMainActivity)getActivity()).onBackPressed();
                                        METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_user_center_bind_phone_success")));
                                    } else {
                                        // On failure no local state changes; only the result's
                                        // local message is shown.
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
        // Any non-empty password passes, unlike MEInputPwdFragment, which also requires 6 to 20
        // characters.
        return !MEUtils.isNullOrEmpty(pwd);
    }
}
