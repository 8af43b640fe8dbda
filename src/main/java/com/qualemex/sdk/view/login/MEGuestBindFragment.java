/*
 * Runs the phone-binding screen for a guest account in two steps. First the user requests a
 * verification code for a phone number. Then the user submits the phone and code for checking, and
 * on success the activity moves on to the guest password screen. The phone is checked against an
 * 11-digit pattern while typing and again before each request. After a code is sent, a Handler
 * counts down one second per message on the send button and blocks resending until it reaches
 * zero. onDetach clears the pending countdown messages so none fire once the fragment has left its
 * activity.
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
import android.widget.TextView;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

public class MEGuestBindFragment extends MEBaseFragment {

    /**
     * Length at which the phone field is checked while typing; it equals the 11 characters that
     * VALID_PHONE_REGEX requires.
     */
    private static final int VALID_PHONE_LENGTH = 11;
    /**
     * Used with String.matches, so the whole text must fit: a 1 followed by exactly ten digits.
     * For example, 10000000000 passes, while a ten-digit string or one starting with 2 fails.
     */
    private static final String VALID_PHONE_REGEX = "[1][0-9]{10}";

    private ImageView mBackBtn;
    private TextView mTitle;
    private EditText mPhoneEditText;
    private Button mSendVerBtn;
    private ProgressBar mProgressBar;
    private EditText mVerEditText;
    private ImageView mPhoneEditClear;
    private ImageView mVerEditClear;
    private Button mVerNextBtn;

    /**
     * Starting value, in seconds, of the resend countdown; one message is handled per second, so
     * the button stays disabled for about 60 seconds after a code is sent.
     */
    private static final int COUNT_DOWN_TIME = 60;

    /**
     * The what code that marks countdown messages, so onDetach can remove exactly these and no
     * others.
     */
    private static final int COUNT_DOWN_MSG = 1;
    private Handler mCountDownHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the forgot-password layout and its view ids; initViews later replaces the title
        // with the bind-phone text.
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_forget_pwd_layout"), container, false);
        mTitle = (TextView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_title"));
        mBackBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_back"));
        mPhoneEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_phone"));
        mSendVerBtn = (Button) view.findViewById(MEResourceUtil.getId(getActivity(), "me_obtain_ver_code_btn"));
        mProgressBar = (ProgressBar) view.findViewById(MEResourceUtil.getId(getActivity(), "me_obtain_ver_code_progress"));
        mVerEditText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_vercode"));
        mPhoneEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_phone_clear"));
        mVerEditClear = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_vercode_clear"));
        mVerNextBtn = (Button) view.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_next_step"));
        // Each COUNT_DOWN_MSG carries the seconds left in arg1; handling one shows that number and
        // schedules the next message with arg1 minus one, one second later.
        mCountDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (COUNT_DOWN_MSG == msg.what) {
                    // Trace from 60: the button shows 60, 59 and so on down to 1, a second apart;
                    // the 1 step posts arg1 0, which takes the else branch and re-enables the
                    // button with the re-send label.
                    if (msg.arg1 >= 1) {
                        mSendVerBtn.setEnabled(false);
                        setSendCountDown(msg.arg1+"");
                        Message newMsg = new Message();
                        newMsg.what = COUNT_DOWN_MSG;
                        newMsg.arg1 = msg.arg1 - 1;
                        // A fresh Message is built because the Looper recycles the one being
                        // handled once handleMessage returns.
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
        // Drops any pending countdown step so the handler stops updating the button after the
        // fragment detaches.
        if (mCountDownHandler.hasMessages(COUNT_DOWN_MSG)) {
            mCountDownHandler.removeMessages(COUNT_DOWN_MSG);
        }
        super.onDetach();
    }

    //initialize all views
    private void initViews() {
        mTitle.setText(MEResourceUtil.getString(getActivity(), "me_user_center_bind_phone"));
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Checks only when exactly 11 characters are present, so the warning appears once
                // a full-length number is typed rather than on every keystroke. Shorter or longer
                // text is left for the send and next buttons to reject.
                if (VALID_PHONE_LENGTH == s.toString().length()) {
                    if (!isPhoneValid()) {
                        METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
                    }
                }
            }
        });
        mSendVerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPhoneValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
                } else {
                    // Moves focus to the code field and swaps the button text for a spinner while
                    // the request runs; disabling the button stops a second tap from sending
                    // another request.
                    mVerEditText.requestFocus();
                    mSendVerBtn.setEnabled(false);
                    mSendVerBtn.setText("");
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The code type 1 here matches the 1 passed to verVerCode below.
                    MECore.instance().sendAuthCode(getActivity(), mPhoneEditText.getText().toString(), 1, new MEDelegate.CommonResult() {
                        @Override
                        public void onComplete(final MEResult ret, Bundle info) {
                            if (getActivity() == null) return; // the screen was left before the reply came
                            // Restores the button and hides the spinner whatever the result; on
                            // success, the countdown message sent next disables the button again
                            // and replaces its text with the seconds left.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSendVerBtn.setText(MEResourceUtil.getString(getActivity(), "me_forget_pwd_re_send"));
                                    mSendVerBtn.setEnabled(true);
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                            // Only a successful send starts the countdown at COUNT_DOWN_TIME; on
                            // failure the result's local message is shown and the button is usable
                            // again at once.
                            if (ret.isOK()) {
                                METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_forget_pwd_send_verification_code_suc")));
                                Message msg = new Message();
                                msg.what = COUNT_DOWN_MSG;
                                msg.arg1 = COUNT_DOWN_TIME;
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
                // The phone is checked before the code, so when both are invalid only the phone
                // warning is shown.
                if (!isPhoneValid()) {
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
                } else if (!isVerCodeValid()){
                    METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_forget_pwd_invaild_ver_code")));
                } else {
                    // The progress dialog stays up while verVerCode runs and is dismissed in the
                    // callback, whichever result comes back.
                    final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
                    dialog.show();
                    MECore.instance().verVerCode(getActivity(), mPhoneEditText.getText().toString(), mVerEditText.getText().toString(), 1, new MEDelegate.CommonResult() {
                        @Override
                        public void onComplete(final MEResult ret, Bundle info) {
                            if (getActivity() == null) return; // the screen was left before the reply came
                            dialog.dismiss();
                            // On success the phone and code, as they stand in the fields, are
                            // handed to the activity when it opens the guest password screen.
                            if (ret.isOK()){
                                ((MEMainActivity)getActivity()).goToGuestPwdFragment(mPhoneEditText.getText().toString(), mVerEditText.getText().toString());
                            } else {
                                METoast.showMessage(getActivity(), ret.getMsgLocal());
                            }
                        }
                    });

                }
            }
        });
    }

    private void setSendCountDown(String countDown) {
        mSendVerBtn.setText(countDown);
    }

    //check if the phone number is vaild
    private boolean isPhoneValid() {
        String phone = mPhoneEditText.getText().toString();

        // Empty text fails through isNullOrEmpty; otherwise the whole string must match
        // VALID_PHONE_REGEX.
        return !MEUtils.isNullOrEmpty(phone) && phone.matches(VALID_PHONE_REGEX);
    }

    //check if the verification code is vaild
    private boolean isVerCodeValid() {
        String verCode = mVerEditText.getText().toString();
        // Any non-empty code passes here and is sent as typed.
        return !MEUtils.isNullOrEmpty(verCode);
    }
}
