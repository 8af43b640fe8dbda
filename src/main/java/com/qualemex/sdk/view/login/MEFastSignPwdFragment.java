/*
 * Collects a password for a quick sign-up and submits it. onCreateView inflates the layout and
 * looks up each view by resource name through MEResourceUtil, then initViews sets the title and
 * button texts and attaches the click handlers, so the lookups must come first. On the finish
 * button the password and the agreement check box are checked in turn. Only when both pass is
 * MECore.fastSign called behind a progress dialog, and a successful reply moves the host
 * MEMainActivity to the account login screen with the returned username and the same password.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

public class MEFastSignPwdFragment extends MEBaseFragment {
    //密码正则表达式
    private static final String VALID_PWD_REGEX = "^.{6,20}";

    private ImageView mBackBtn;//返回按钮
    private TextView mTitleText;//标题
    private EditText mPwdEditText;//密码
    private Button mFinishBtn;//完成按钮
    private ImageView mPwdEditClear;//密码编辑框的清除

    private CheckBox mAgreementCheckBox;
    private TextView mAgreementText;
    private View mAgreementLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_inputpwd_layout"), container, false);

        mBackBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_back"));
        mTitleText = (TextView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_title"));
        mPwdEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_pwd"));
        // Shows the password as plain text rather than masked, so the user can read what will be
        // submitted.
        mPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mPwdEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_pwd_clear"));
        mFinishBtn = (Button) view.findViewById(MEResourceUtil.getId(getActivity(), "me_inputpwd_finish"));
        mAgreementCheckBox = (CheckBox)view.findViewById(MEResourceUtil.getId(getActivity(), "me_sign_agreement_check_box"));
        mAgreementText = (TextView)view.findViewById(MEResourceUtil.getId(getActivity(), "me_sign_agreement_text"));
        mAgreementLayout = view.findViewById(MEResourceUtil.getId(getActivity(), "me_agreement_layout"));

        initViews();
        return view;
    }

    private void initViews() {
        mTitleText.setText(MEResourceUtil.getString(getActivity(), "me_fast_sign"));
        mFinishBtn.setText(MEResourceUtil.getString(getActivity(), "me_sign_sign"));
        // The agreement row is made visible here, and the finish handler then requires its check
        // box to be ticked.
        mAgreementLayout.setVisibility(View.VISIBLE);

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

        mAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MEMainActivity)getActivity()).goToAgreementFragment();
            }
        });

        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid password is reported before an unticked agreement box, so each click
                // shows at most one message and sends nothing until both checks pass.
                if (!isPwdValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_pwd")));
                } else if(!mAgreementCheckBox.isChecked()){
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_uncheck_agreement")));
                }else {
                    final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
                    dialog.show();
                    // The password is captured before the request, so the callback passes on the
                    // value that was actually submitted even if the field changes while the
                    // request runs.
                    final String pwd = mPwdEditText.getText().toString();

                    MECore.instance().fastSign(getActivity(), pwd, new MEDelegate.CommonResult() {
                        @Override
                        public void onComplete(MEResult ret, Bundle info) {
                            if (getActivity() == null) return; // the screen was left before the reply came
                            dialog.dismiss();
                            // On success the "username" value from the reply bundle is paired with
                            // the submitted password for the login screen; on failure the message
                            // from getMsgLocal is shown and the user stays on this screen.
                            if (ret.isOK()) {
                                ((MEMainActivity)getActivity()).goToAccountLoginFragment(info.getString("username"), pwd);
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
        // An empty field is still rejected, because an empty string fails the regex and the method
        // returns false.
        if (null == pwd || !pwd.matches(VALID_PWD_REGEX)) {
            return false;
        }
        return true;
    }
}
