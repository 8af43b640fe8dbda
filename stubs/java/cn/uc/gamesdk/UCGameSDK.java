// Stand-in for the UC game SDK (cn.uc.gamesdk.UCGameSDK), UC's sign-in and billing service, with only the members the
// project calls and no screens of its own: init succeeds; login succeeds with a new session id each time; logout
// reports through the logout-notify listener (-10 before init, -11 when nobody is logged in, else 0); the user centre
// answers -11 when nobody is logged in; pay answers unpaid (-500, the user-cancel code) unless a test's own call sets
// another status; a null listener throws UCCallbackListenerNullException. It keeps the last payment and extend data
// it got, for tests to read.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {

	private static final String TAG = "UCGameSDK";
	private static final UCGameSDK sdk = new UCGameSDK();
	private static int payStatus = -500;

	private UCCallbackListener<String> logoutListener;
	private boolean initialised;
	private String sid;
	private int orders;

	/** The last payment asked for, and the last extend data submitted. */
	public PaymentInfo lastPayment;
	public JSONObject lastExtendData;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	/** What every later pay answers: -500 (cancelled, unpaid) until a test sets e.g. 0 (paid). */
	public static void setPayStatus(int status) {
		payStatus = status;
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) {
		if (listener == null)
			throw new UCCallbackListenerNullException();
		logoutListener = listener;
	}

	public void setOrientation(UCOrientation orientation) {
	}

	public void setLoginUISwitch(UCLoginFaceType type) {
	}

	public void initSDK(Context context, UCLogLevel level, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) {
		if (listener == null)
			throw new UCCallbackListenerNullException();
		initialised = true;
		listener.callback(0, "init success");
	}

	public void login(Activity activity, UCCallbackListener<String> listener) {
		if (listener == null)
			throw new UCCallbackListenerNullException();
		sid = UUID.randomUUID().toString();
		Log.i(TAG, "login sid " + sid);
		listener.callback(0, "login success");
	}

	/** The session id of the last login, or null once logged out. */
	public String getSid() {
		return sid;
	}

	public void logout() {
		if (logoutListener == null)
			throw new UCCallbackListenerNullException();
		int status = !initialised ? -10 : sid == null ? -11 : 0;
		sid = null;
		logoutListener.callback(status, status == 0 ? "logout success" : "logout refused");
	}

	public void enterUserCenter(Activity activity, UCCallbackListener<String> listener) {
		if (listener == null)
			throw new UCCallbackListenerNullException();
		Log.i(TAG, "enterUserCenter");
		listener.callback(sid == null ? -11 : 0, sid == null ? "not logged in" : "user center closed");
	}

	public void submitExtendData(String type, JSONObject data) {
		Log.i(TAG, "submitExtendData " + type + " " + data);
		lastExtendData = data;
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener) {
		if (listener == null)
			throw new UCCallbackListenerNullException();
		lastPayment = info;
		Log.i(TAG, "pay " + info.amount + " for " + info.transactionNumCP + ": status " + payStatus);
		listener.callback(payStatus, new OrderInfo("uc" + (++orders), info.amount));
	}

	public void destoryFloatButton(Activity activity) {
	}
}
