/*
 * Binds a phone number to the current account in MEVar.meUser, reusing the forget-password layout
 * with its title and final button text replaced. Sending a code checks the phone against the
 * pattern and calls MECore.sendAuthCode. On success it starts a countdown in mCountDownHandler,
 * whose messages reschedule themselves once a second and keep the send button disabled. The finish
 * button checks the phone and code, then calls MECore.bindPhone. On success it updates the shared
 * user, passes the reply bundle to MEMainActivity.updateUser and goes back. onDetach removes the
 * pending countdown message, which ends the chain.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate.CommonResult;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

/**
 * 用以账号绑定手机号
 *
 */
public class MEBindFragment extends MEBaseFragment {
	private static final int COUNT_DOWN_MSG = 1;//倒计时MSG
	private static final int COUNT_DOWN_TIME = 60;//倒计时时间
	
	private static final int VALID_PHONE_LENGTH = 11;//手机正确的长度
	/**
	 * matches() tests the whole string: a 1 followed by exactly ten digits, so a valid number is
	 * always VALID_PHONE_LENGTH (11) characters long.
	 */
	private static final String VALID_PHONE_REGEX = "[1][0-9]{10}";//检验手机的规则
	
	private ProgressBar mProgressBar;
	private Button mSendVerBtn;//发送验证码
	/**
	 * Created in onCreateView on the main thread, so handleMessage runs there and may touch views.
	 */
	private Handler mCountDownHandler;//手机验证码倒计时
	private ImageView mPhoneEditClear;//清除手机号
	private ImageView mVerEditClear;//清除验证码
	private EditText mPhoneEditText;//手机号
	private EditText mVerEditText;//验证码
	
	private Button mVerNextBtn;//下一步按钮
	
	private ImageView mBackBtn;//返回按钮
	private TextView mTitle;//标题
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The forget-password layout is reused; initViews overrides its title and the next-step
        // button text.
        View rootView = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_forget_pwd_layout"), container, false);
        
        mBackBtn = (ImageView) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_back"));
        mTitle = (TextView) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_title")); 
        mPhoneEditText = (EditText) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_phone"));
        mSendVerBtn = (Button) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_obtain_ver_code_btn"));
        mProgressBar = (ProgressBar) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_obtain_ver_code_progress"));
        mVerEditText = (EditText) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_vercode"));
        mPhoneEditClear = (ImageView) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_phone_clear"));
        mVerEditClear = (ImageView) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_vercode_clear"));
        mVerNextBtn = (Button) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_ver_next_step"));
        
        mCountDownHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (COUNT_DOWN_MSG == msg.what){
					// Trace from COUNT_DOWN_TIME 60: the button shows 60 and 59 is posted a second
					// later, and so on down to 1, which posts 0. The 0 message restores the resend
					// label and enables the button, about sixty seconds after the start.
					if (msg.arg1 >= 1){
						mSendVerBtn.setEnabled(false);
						setSendCountDown(msg.arg1 + "");
						
						// A fresh Message is built because the looper recycles msg once
						// handleMessage returns, so msg cannot be sent again.
						final Message newMsg = new Message();
						newMsg.what = COUNT_DOWN_MSG;
						newMsg.arg1 = msg.arg1 - 1;
						mCountDownHandler.sendMessageDelayed(newMsg, 1000);

					}else {
						mSendVerBtn.setText(MEResourceUtil.getString(getActivity(), "me_forget_pwd_re_send"));
						mSendVerBtn.setEnabled(true);
					}
				}
			}
		};
		
		initViews();
	
        return rootView;
    }
	
	@Override
	public void onDetach() {
		// Each tick schedules the next, so removing the pending one stops the countdown, and no
		// later tick touches this fragment's views.
		if (mCountDownHandler.hasMessages(COUNT_DOWN_MSG)){
			mCountDownHandler.removeMessages(COUNT_DOWN_MSG);
		}
		
		super.onDetach();
	}
	
	private void initViews(){
		mTitle.setText(MEResourceUtil.getString(getActivity(), "me_user_center_bind_phone"));
		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		mPhoneEditClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhoneEditText.setText("");
			}
		});
		
		mVerEditClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVerEditText.setText("");
			}
		});
		
		// Prefills only when the current user's name already fits the phone pattern; MEVar.meUser
		// and its name must be set before this screen opens.
		if (MEVar.meUser.getName().matches(VALID_PHONE_REGEX)){
			mPhoneEditText.setText(MEVar.meUser.getName());
		}
		
		mPhoneEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Warns only at exactly eleven characters, so shorter or longer input is not
				// reported while typing. Nothing is blocked here, since the send and finish
				// buttons check again.
				if (VALID_PHONE_LENGTH == s.toString().length()){
					if (!isPhoneValid()){
						METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
						return;
					}
				}
			}
		});
        
        mSendVerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPhoneValid()){
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
					return;
				}
				
				// The button is blanked and disabled, with the spinner showing, until sendAuthCode
				// replies.
				mProgressBar.setVisibility(View.VISIBLE);
				mVerEditText.requestFocus();
				mSendVerBtn.setEnabled(false);
				mSendVerBtn.setText("");
				
				MECore.instance().sendAuthCode(getActivity(), mPhoneEditText.getText().toString(), 1, new CommonResult() {
					@Override
					public void onComplete(MEResult ret, Bundle meUserBundle) {
						if (getActivity() == null) return; // the screen was left before the reply came
						// The reset goes through runOnUiThread so it works whichever thread calls
						// onComplete. It is queued before the first countdown message, so on
						// success the countdown disables the button again right after.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mSendVerBtn.setText(MEResourceUtil.getString(getActivity(), "me_forget_pwd_re_send"));
								mSendVerBtn.setEnabled(true);
								mProgressBar.setVisibility(View.GONE);
							}
						});
						
						if (ret.isOK()){
							METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_forget_pwd_send_verification_code_suc")));
							
							final Message msg = new Message();
							msg.what = COUNT_DOWN_MSG;
							msg.arg1 = COUNT_DOWN_TIME;
							// Only a successful send starts the countdown; a failure leaves the
							// button enabled for an immediate retry.
							mCountDownHandler.sendMessage(msg);
						}else {
							METoast.showMessage(getActivity(), ret.getMsgLocal());
						}
					}
				});
			}
		});
        
        mVerNextBtn.setText(MEResourceUtil.getString(getActivity(), "me_finish"));
        mVerNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPhoneValid()){
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
					return;
				}
				
				if (!isVerCodeValid()){
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_forget_pwd_invaild_ver_code")));
					return;
				}
				
				// Unlike the login screen, this dialog keeps Dialog's default cancelable setting,
				// so back can close it while bindPhone runs.
				final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
				dialog.show();
				
				// parseInt cannot overflow because isVerCodeValid allows at most nine digits, and
				// 999999999 is below Integer.MAX_VALUE. Leading zeros are lost, so "0042" is sent
				// as 42.
				MECore.instance().bindPhone(getActivity(), mPhoneEditText.getText().toString(), Integer.parseInt(mVerEditText.getText().toString()), new CommonResult() {
					@Override
					public void onComplete(MEResult ret, Bundle meUserBundle) {
						if (getActivity() == null) return; // the screen was left before the reply came
						dialog.dismiss();
						
						if (ret.isOK()){
							// The shared MEVar.meUser is updated first: the bound phone becomes
							// both its mobile and its name, and the trial flag is set to 0.
							// updateUser then gets only the reply bundle.
							MEVar.meUser.setMobile(mPhoneEditText.getText().toString());
							MEVar.meUser.setName(mPhoneEditText.getText().toString());
							MEVar.meUser.setIsTrial(0);
							
							((MEMainActivity)getActivity()).updateUser(null, meUserBundle, null , null);
							
							METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_user_center_bind_phone_success")));
							
							((MEMainActivity)getActivity()).onBackPressed();
						}else {
							METoast.showMessage(getActivity(), ret.getMsgLocal());
						}
					}
				});
			}
		});
	}
	
	private void setSendCountDown(String countDown){
		mSendVerBtn.setText(countDown);
	}
	
	/**
	 * Empty text fails first; otherwise the whole text must fit the pattern. For example, eleven
	 * digits starting with 1 pass, while ten digits or a leading 2 fail.
	 */
	private boolean isPhoneValid(){
    	String phone = mPhoneEditText.getText().toString();
    	
    	return (!(MEUtils.isNullOrEmpty(phone)) && (phone.matches(VALID_PHONE_REGEX)));
    }
	
	private boolean isVerCodeValid(){
		String verCode = mVerEditText.getText().toString();
		
		// bindPhone takes the code as an int: digits only, at most nine of them
		return !MEUtils.isNullOrEmpty(verCode) && verCode.matches("[0-9]{1,9}");
	}
}
