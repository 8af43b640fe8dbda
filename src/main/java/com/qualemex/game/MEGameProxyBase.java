package com.qualemex.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Contract the game calls for lifecycle forwarding, login, payment, exit and role reporting,
 * whatever channel adapters sit behind it.
 */
public interface MEGameProxyBase {
	/**
	 * Life Cycle callbacks.
	 * 
	 * @param act
	 */
	public void applicationInit(Activity act);

	public void applicationDestroy(Activity act);

	/**
	 * These lifecycle methods should be forwarded from the game's activity, because channel SDKs
	 * may depend on these events to manage their own state.
	 */
	public void onRestart(Activity act);

	/**
	 * Activity lifecycle methods rewrite.
	 * 
	 * @param activity
	 *            current activity.
	 */
	public void onCreate(Activity activity);

	public void onDestroy(Activity activity);

	public void onPause(Activity activity);

	public void onResume(Activity activity);

	public void onStop(Activity act);

	public void onNewIntent(Intent intent);

	/**
	 * Forward every result from the host activity; channel login and payment screens may report
	 * back through this method.
	 */
	public void onActivityResult(Activity act, int requestCode, int resultCode,
			Intent data);

	/**
	 * Set a listener for user events.
	 * 
	 * @param activity
	 * @param userListener
	 */
	public void setUserListener(Activity activity,
			MEUserListener userListener);

	/**
	 * 打开用户中心
	 * 
	 * @return 如果支持展示用户中心，展示并返回true，否则返回false
	 */
	public boolean userCenter(Activity act);

	/**
	 * Simple login method.
	 * 
	 * @param act
	 * @param savedInstanceState
	 */
	public void login(Activity act, Bundle savedInstanceState);

	/**
	 * 登出
	 * 
	 * @param act
	 * @param savedInstanceState
	 */
	public void logout(Activity act, Bundle savedInstanceState);

	/**
	 * 
	 * @return the current user.
	 */
	public MEUser getUser();

	/**
	 * 固定金额的充值接口
	 * 
	 * @param act
	 * @param name
	 * @param desc
	 * @param price
	 * @param count
	 * @param param
	 * @param callback
	 */
	public void payFixed(Context act, String name, String desc, int price,
			int count, String param, MEPayCallBack callback);

	/**
	 * 未固定金额的充值接口
	 * 
	 * @param act
	 * @param name
	 * @param desc
	 * @param price
	 * @param count
	 * @param param
	 *            参数
	 * @param callback
	 *            回调
	 */
	public void payUnFixed(Context act, String name, String desc, int price,
			int count, String param, MEPayCallBack callback);

	/**
	 * Exit the game.
	 * 
	 * @param act
	 * @param ec
	 */
	public void exit(Activity act, MEExitCallback ec);

	/**
	 * analytic adapter
	 * 
	 * @return the channel analytics adapter.
	 */
	public MEAnalytics getDataAnalytics();

	/**
	 * 设置用户角色等级
	 * 
	 * @param param
	 */
	public void setUserRoleLevel(String param);

	/**
	 * 设置用户角色名
	 * 
	 * @param param
	 */
	public void setUserRoleName(String param);

	/**
	 * 设置用户角色ID
	 * 
	 * @param param
	 */
	public void setUserRoleId(String param);
}
