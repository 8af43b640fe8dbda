/*
 * Account login screen, hosted by MEMainActivity: the view setup and most handlers cast
 * getActivity() to that class, so it cannot run inside another activity. When the view is built,
 * the account fields are prefilled, either from a one-shot handover left on the activity or from
 * the last stored account. The login and guest buttons show a non-cancelable spinner and call
 * MECore asynchronously. On success they hand the reply bundle to the activity's updateUser and
 * switch to the welcome screen with a login type. The forget-password and sign-up buttons only ask
 * the activity to switch screens.
 */
package com.qualemex.sdk.view.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEUser;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate.CommonResult;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

/**
 *
 * 用于显示账号登陆
 */
public class MEAccountLoginFragment extends MEBaseFragment {
	
	private EditText mPhoneEditText;//账号编辑
	private EditText mPwdEditText;//密码编辑
	private ImageView mPhoneEditClear;//清除账号
	private ImageView mPwdEditClear;//清除密码
	private Button mLoginBtn;//登陆
	private TextView mForgetPwdBtn;//忘记密码
	private Button mGuestLoginBtn;//游客登陆
	private Button mSignInBtn;//注册

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_account_login"), container, false);
        
        mPhoneEditText = (EditText) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_login_phone"));
        mPwdEditText = (EditText) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_login_pwd"));
        
        // A handover from the activity wins: the account and password are copied in and both
        // activity fields are cleared. The fill therefore happens only once, and a later rebuild
        // of the view falls back to the stored account.
        if (!MEUtils.isNullOrEmpty(((MEMainActivity)getActivity()).mLastAccount)){
        	// HideReturnsTransformationMethod shows the text unmasked, so the handed-over password
        	// is visible in the field.
        	mPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        	mPhoneEditText.setText(((MEMainActivity)getActivity()).mLastAccount);
            mPwdEditText.setText(((MEMainActivity)getActivity()).mLastPwd);
            ((MEMainActivity)getActivity()).mLastPwd = null;
            ((MEMainActivity)getActivity()).mLastAccount = null;
        }else {
        	// The fallback fills only the account name from the last stored user; the password
        	// field stays empty, and a null user or an empty name leaves both fields blank.
        	MEUser meUser = MECore.instance().getLastAccountUserEntity(getActivity());
        	if ((meUser != null) && (!MEUtils.isNullOrEmpty(meUser.getName()))){
				mPhoneEditText.setText(meUser.getName());
			}
        }
        
        mPhoneEditClear = (ImageView) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_login_phone_clear"));
        mPwdEditClear = (ImageView) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_login_pwd_clear"));
        
        mLoginBtn = (Button) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_account_login_login"));
        mForgetPwdBtn = (TextView) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_account_login_forgetpwd"));
        // Paint.setFlags replaces the whole flag set, so underline becomes the only flag on this
        // text's paint.
        mForgetPwdBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
        mGuestLoginBtn = (Button) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_account_login_guest_login"));
        mSignInBtn = (Button) rootView.findViewById(MEResourceUtil.getId(getActivity(), "me_account_login_sign"));
        
        // Runs after every findViewById call because the listeners read the view fields.
        addListeners();
        
        return rootView;
    }
    
    private void addListeners(){
    	mPhoneEditClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhoneEditText.setText("");
			}
		});
    	
    	mPwdEditClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdEditText.setText("");
			}
		});
    	
    	mLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPhoneValid()){
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_phone")));
					return;
				}
				
				if (!isPwdValid()){
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_sign_invaild_pwd")));
					return;
				}
				
				final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
				// Not cancelable, so the spinner stays until the login callback dismisses it on
				// either outcome.
				dialog.setCancelable(false);
				dialog.show();
				
				// Read once at click time into finals; the callback passes this exact pwd to
				// updateUser, not whatever the field holds later.
				final String account = mPhoneEditText.getText().toString();
				final String pwd = mPwdEditText.getText().toString();
				
				MECore.instance().login(account, pwd, new CommonResult() {
					@Override
					public void onComplete(MEResult ret, Bundle meUserBundle) {
						dialog.dismiss();
						
						if (ret.isOK()){
							((MEMainActivity)getActivity()).updateUser(ret, meUserBundle, pwd, null);
							((MEMainActivity)getActivity()).goToWelcomeFragment(MEWelcomeFragment.GOTO_GAME_TYPE.LOGIN_USER);
						}else {
							METoast.showMessage(getActivity(), ret.getMsgLocal());
						}
					}
				});
			}
		});
    	
    	mForgetPwdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MEMainActivity)getActivity()).goToForgetPwdFragment();
			}
		});
    	
    	mGuestLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
				dialog.setCancelable(false);
				dialog.show();
				
				// Guest login needs no input: trialAccount supplies the account, and on success
				// updateUser gets no password.
				MECore.instance().trialAccount(getActivity(), new CommonResult() {
					@Override
					public void onComplete(MEResult ret, Bundle meUserBundle) {
						dialog.dismiss();
						
						if (ret.isOK()) {
							((MEMainActivity)getActivity()).updateUser(ret, meUserBundle, null, null);
							// The tip toast is shown before leaving, and the welcome screen gets
							// REGIESTE_USER rather than LOGIN_USER.
							METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_unbind_tip")));
							((MEMainActivity)getActivity()).goToWelcomeFragment(MEWelcomeFragment.GOTO_GAME_TYPE.REGIESTE_USER);
						}else {
							METoast.showMessage(getActivity(), ret.getMsgLocal());
						}
					}
				});
			}
		});
    	
    	mSignInBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-empty text is stored in the static MEMainActivity.mLastLoginAccount
				// before the switch, so an empty field leaves any earlier value in place.
				if (!MEUtils.isNullOrEmpty(mPhoneEditText.getText().toString())){
					MEMainActivity.mLastLoginAccount = mPhoneEditText.getText().toString();
				}
				((MEMainActivity)getActivity()).goToSignInFragment();
			}
		});
    }
    
    /**
     * True for any non-empty text, spaces included; unlike the bind screen, there is no
     * phone-format check here.
     */
    private boolean isPhoneValid(){
    	String phone = mPhoneEditText.getText().toString();
    	
    	return !MEUtils.isNullOrEmpty(phone);
    }
    
    /**
     * The same rule applies to the password: any non-empty text passes, and its length is not
     * checked.
     */
    private boolean isPwdValid(){
    	String pwd = mPwdEditText.getText().toString();
    	
    	return !MEUtils.isNullOrEmpty(pwd);
    }
}
