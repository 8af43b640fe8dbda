/*
 * Verifies a phone number with an SMS code as the first step of resetting a password. onCreateView
 * looks up the views by resource name and builds a Handler that drives a once-per-second countdown
 * on the send button. initViews then pre-fills the phone field from the last account and attaches
 * the listeners. Sending calls MECore.sendAuthCode and starts the countdown on success; the next
 * button calls MECore.verVerCode and on success hands the phone and code to
 * MEMainActivity.goToInputPwdFragment. onDetach drops any pending countdown message so the handler
 * stops updating the button once the fragment has left.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEUser;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

/**
 * 修改密码：第1步，验证手机
 */
public class MEForgetPwdFragment extends MEBaseFragment {
    /**
     * Length of a full number under VALID_PHONE_REGEX: a leading 1 and then ten digits, 11
     * characters in all.
     */
    private static final int VALID_PHONE_LENGTH = 11;    //验证手机长度
    private static final String VALID_PHONE_REGEX = "[1][0-9]{10}";    //验证手机号正则表达式
    /**
     * The what value that marks countdown messages, so handleMessage and onDetach can pick them
     * out.
     */
    private static final int COUNT_DOWN_MSG = 1;

    /**
     * Seconds in the countdown: the button shows 60 down to 1, one number per second, and is
     * re-enabled when the count reaches 0.
     */
    private static final int COUNT_DOWN_TIME = 60; //发送验证码倒计时时间

    private ImageView mBackBtn;//返回按钮
    private EditText mPhoneEditText;//手机
    private Button mSendVerBtn;//发送验证码
    private ProgressBar mProgressBar;//发送验证码进度
    private EditText mVerEditText;//验证码
    private ImageView mPhoneEditClear;//手机编辑框的清除
    private ImageView mVerEditClear;//验证码编辑框的清除
    private Button mVerNextBtn;//下一步按钮


    /**
     * Created in onCreateView on the UI thread, so its messages run on the main looper and may
     * touch views; each message carries the seconds left in arg1.
     */
    private Handler mCountDownHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_forget_pwd_layout"), container, false);

        mBackBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_back"));
        mPhoneEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_phone"));
        mSendVerBtn = (Button) view.findViewById(MEResourceUtil.getId(getActivity(), "me_obtain_ver_code_btn"));
        mProgressBar = (ProgressBar) view.findViewById(MEResourceUtil.getId(getActivity(), "me_obtain_ver_code_progress"));
        mVerEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_vercode"));
        mPhoneEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_phone_clear"));
        mVerEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_vercode_clear"));
        mVerNextBtn = (Button) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_next_step"));

        // Each message with arg1 >= 1 shows that number and schedules exactly one successor with
        // arg1 - 1 a second later. Starting at 60, the button reads 60, 59, ... 1, and the message
        // holding 0 enables it again with the re-send text.
        mCountDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (COUNT_DOWN_MSG == msg.what) {
                    if (msg.arg1 >= 1) {
                        mSendVerBtn.setEnabled(false);
                        setSendCountDown(msg.arg1 + "");
                        Message newMsg = new Message();
                        newMsg.what = COUNT_DOWN_MSG;
                        newMsg.arg1 = msg.arg1 - 1;
                        mCountDownHandler.sendMessageDelayed(newMsg, 1000);
                    } else {
                        mSendVerBtn.setEnabled(true);
                        mSendVerBtn.setText(MEResourceUtil.getString(getActivity(), "me_forget_pwd_re_send"));
                    }
                }
            }
        };

        initViews();
        return view;
    }

    @Override
    public void onDetach() {
        // Removing the queued message ends the chain; otherwise a delayed message could fire after
        // detach and call getActivity(), which is null by then.
        if (mCountDownHandler.hasMessages(COUNT_DOWN_MSG)) {
            mCountDownHandler.removeMessages(COUNT_DOWN_MSG);
        }
        super.onDetach();
    }

    private void initViews() {
        // The phone field is pre-filled with the last account's name only when that user exists
        // and reports couldLogin.
        MEUser lastAccountUser = MECore.instance().getLastAccountUserEntity(getActivity());
        if (null != lastAccountUser) {
            if (lastAccountUser.couldLogin()) {
                mPhoneEditText.setText(lastAccountUser.getName());
            }
        }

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

        mVerEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVerEditText.setText("");
            }
        });

        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks only when exactly 11 characters have been typed, so partial input shows
                // no message. An 11-character entry that does not start with 1, or that holds a
                // non-digit, shows the invalid-phone toast.
                if (VALID_PHONE_LENGTH == s.toString().length() && !isPhoneValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
                }
            }
        });

        mSendVerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPhoneValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
                } else {
                    // The button is disabled and blanked while the progress bar spins, so the code
                    // cannot be requested again while a request is in flight.
                    mVerEditText.requestFocus();
                    mSendVerBtn.setEnabled(false);
                    mSendVerBtn.setText("");
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Passes 2 as the last argument, the same value verVerCode receives below.
                    MECore.instance().sendAuthCode(getActivity(), mPhoneEditText.getText().toString(), 2, new MEDelegate.CommonResult() {
                        @Override
                        public void onComplete(MEResult ret, Bundle info) {
                            if (getActivity() == null) return; // the screen was left before the reply came
                            // Resets the button and the progress bar on the UI thread whatever the
                            // result. This is queued no later than the countdown message below, so
                            // on success the countdown's first message runs after it, disables the
                            // button again and shows 60.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSendVerBtn.setText(MEResourceUtil.getString(getActivity(), "me_forget_pwd_re_send"));
                                    mSendVerBtn.setEnabled(true);
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                            if (ret.isOK()) {
                                METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_forget_pwd_send_verification_code_suc")));
                                Message msg = new Message();
                                msg.what = COUNT_DOWN_MSG;
                                msg.arg1 = COUNT_DOWN_TIME;
                                // Starts the countdown at COUNT_DOWN_TIME. The message goes
                                // through the handler to the main looper, so this works even if
                                // the callback arrives on another thread.
                                mCountDownHandler.sendMessage(msg);
                            } else {
                                METoast.showMessage(getActivity(), ret.getMsgLocal());
                            }
                        }
                    });
                }
            }
        });

        mVerNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPhoneValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
                } else if (!isVerCodeValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_forget_pwd_invaild_ver_code")));
                } else {
                    // The dialog stays up until verVerCode replies and is dismissed on both
                    // success and failure.
                    final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
                    dialog.show();
                    MECore.instance().verVerCode(getActivity(), mPhoneEditText.getText().toString(), mVerEditText.getText().toString(), 2, new MEDelegate.CommonResult() {
                        @Override
                        public void onComplete(MEResult ret, Bundle info) {
                            if (getActivity() == null) return; // the screen was left before the reply came
                            dialog.dismiss();
                            // The phone and code are read from the fields again when the reply
                            // arrives, not at click time.
                            if (ret.isOK()) {
                                ((MEMainActivity)getActivity()).goToInputPwdFragment(mPhoneEditText.getText().toString(), mVerEditText.getText().toString());
                            } else {
                                METoast.showMessage(getActivity(), ret.getMsgLocal());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the seconds left as the button text while the countdown runs.
     */
    private void setSendCountDown(String countDown) {
        mSendVerBtn.setText(countDown);
    }

    /**
     * 判断手机号是否正确
     */
    private boolean isPhoneValid() {
        // String.matches needs the whole text to fit, so only 11 characters, a 1 followed by ten
        // digits, pass: "12345678901" is valid, while "1234567890" (10 characters) and
        // "22345678901" are not.
        String phone = mPhoneEditText.getText().toString();
        if (MEUtils.isNullOrEmpty(phone) || !phone.matches(VALID_PHONE_REGEX)) {
            return false;
        }
        return true;
    }

    private boolean isVerCodeValid() {
        // Any non-empty code is accepted here; whether it is correct is decided by verVerCode.
        String verCode = mVerEditText.getText().toString();
        return !MEUtils.isNullOrEmpty(verCode);
    }
}
