/*
 * Hosts the payment screens by swapping fragments into me_main_view, starting with a loading
 * screen, and keeps its own list of shown fragments for back navigation. The static mParam carries
 * the payment request that the fragments read, and payCallBack hands a result to that request's
 * pay callback and finishes. Fragments record the recharge outcome in mIsRechargeSucc, which
 * decides the result a back press from the first listed screen reports.
 */
package com.qualemex.sdk.view.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qualemex.game.MEPayParam;
import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.sdk.view.MEBaseActivity;

import java.util.ArrayList;

public class MEPayActivity extends MEBaseActivity {
	
	private View mMainView;
	
	/**
	 * Static, so it outlives this activity instance and the fragments read it directly; onCreate
	 * does not reset it.
	 */
	public static MEPayParam mParam = null;
	
	public static String mLastAtmeOrderId = "";

	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Null until a fragment calls setIsRechargeSucc; onBackPressed treats null differently from a
	 * set value.
	 */
	public Boolean mIsRechargeSucc = null;
	
	public void setIsRechargeSucc(boolean isRechargeSucc) {
		mIsRechargeSucc = isRechargeSucc;
	}
	
	public Boolean getIsRechargeSucc() {
		return mIsRechargeSucc;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MEResourceUtil.getLayout(this, "me_activity_pay_layout"));
		
		mMainView = findViewById(MEResourceUtil.getId(this, "me_main_view"));
		
		gotoPayLoadFragment();

		mLastAtmeOrderId = "";

	}
	
	/**
	 * 跳转到加载过渡页
	 */
	public void gotoPayLoadFragment(){
		changeBG(MEResourceUtil.getColor(this, "me_color_cc000000"));
		// The loading screen is not added to mFragmentList, so a back press never returns to it.
		Fragment fragment = new MEPayLoadFragment();
		getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
	};
	
	/**
	 * 跳转到充值方式选择页
	 */
	public void gotoPayFragment(){
		changeBG(android.R.color.white);
		Fragment fragment = new MEPayfragment();
		getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
		// Every other screen is appended, so the last entry in the list is the one shown.
		mFragmentList.add(fragment);
	};
	
	public void gotoChargeFragment(){
		Fragment fragment = new MEChargeFragment();
		getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
		mFragmentList.add(fragment);
	}
	
	/**
	 * 跳转到话费号码输入页
	 */
	public void gotoPhoneInputFragment(){
		Fragment fragment = new MEPhoneCardInputFragment();
		getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
		mFragmentList.add(fragment);
	}
	
	/**
	 * 跳转到游戏卡输入页
	 */
	public void gotoGameInputFragment(){
		Fragment fragment = new MEGameCardInputFragment();
		getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), fragment).commitAllowingStateLoss();
		mFragmentList.add(fragment);
	}
	
	private void changeBG(final int color){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// color is a resource id, resolved here on the UI thread.
				mMainView.setBackgroundColor(getResources().getColor(color));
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
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// With one screen or none left, back ends the flow: the result code, chosen by whether
		// mIsRechargeSucc was ever set, goes to payCallBack, which also finishes.
		if (mFragmentList.size() <= 1) {
			if (mIsRechargeSucc == null) {
				MEResult result = new MEResult(-991003);
				payCallBack(result);
			}else{
				MEResult result = new MEResult(-991018);
				payCallBack(result);
			}
		}else {
			// Otherwise the previous fragment instance is shown again and the last entry is
			// dropped; for example, [pay, game card] becomes [pay].
			Fragment f = mFragmentList.get(mFragmentList.size() - 2);
			getSupportFragmentManager().beginTransaction().replace(MEResourceUtil.getId(this, "me_main_view"), f).commitAllowingStateLoss();
			mFragmentList.remove(mFragmentList.size() - 1);
		}
	}
	
	public void payCallBack(MEResult result){
		// finish runs even when there is no callback to notify.
		if (mParam != null && mParam.getPayCallback() != null) {
			mParam.getPayCallback().onPay(result);
		}
		finish();
	}
}
