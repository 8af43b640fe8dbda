/*
 * Walks the ATME login activity screen by screen. MEGameProxy.login or userCenter makes the host
 * start MEMainActivity, and started builds that intent into a live activity. Helpers find views by
 * resource name, type into them, tap, and wait for the fragment in me_main_view or for a toast.
 * Requests go to PlatformServer, with accounts, balances and SMS codes prepared through
 * AccountApi. The listener set in setUp records each login code and counts logouts, and
 * MEVar.clear resets the shared SDK state first.
 */
package com.qualemex.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qualemex.game.MEGameConfig;
import com.qualemex.game.MEGameProxy;
import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEUser;
import com.qualemex.game.MEUserListener;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MECore;
import com.qualemex.sdk.net.MEDataJson;
import com.qualemex.sdk.storage.MEDBHelper;
import com.qualemex.sdk.storage.MEDBManagerAccount;
import com.qualemex.sdk.utils.MEUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.platform.AccountApi;
import stub.platform.PlatformServer;
import support.Idle;

/** The ATME login screens, driven by view id from the SDK's login (channel ATME) against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
	/**
	 * The plain activity the SDK is initialised with; it is the one that starts the login
	 * activity.
	 */
	private Activity host;
	/**
	 * Kept so a test can take the login activity through pause, stop and destroy.
	 */
	private ActivityController<MEMainActivity> screen;
	/**
	 * Codes passed to onLogin, in order; a successful login reports 0 in these tests.
	 */
	private final List<Integer> logins = new ArrayList<Integer>();
	private int logouts;

	@Before
	public void setUp() {
		PlatformServer.start();
		MEVar.clear();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		MEGameConfig config = new MEGameConfig();
		config.setProductId("YOUR_PRODUCT_ID");
		MEGameProxy.instance().initWithConfig(host, config, null);
		MEGameProxy.instance().setUserListener(host, new MEUserListener() {
			@Override
			public void onLogin(MEResult result) {
				logins.add(result.getCode());
			}

			@Override
			public void onLogout(MEResult result) {
				logouts++;
			}
		});
	}

	/** The activity the host started last, set up. */
	private MEMainActivity started() {
		// Idling runs the pending start so the intent is there; getNextStartedActivity consumes
		// it, so each screen needs a fresh login or userCenter call.
		shadowOf(Looper.getMainLooper()).idle();
		screen = Robolectric.buildActivity(MEMainActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		return screen.get();
	}

	private MEMainActivity login() {
		MEGameProxy.instance().login(host, null);
		return started();
	}

	private static View view(Activity a, String id) {
		// Views are resolved by resource name through MEResourceUtil rather than by R fields.
		return a.findViewById(MEResourceUtil.getId(a, id));
	}

	private static void type(Activity a, String id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	private static void tap(Activity a, String id) {
		view(a, id).performClick();
		// Idling after the click lets any work the click posted run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static String string(String name) {
		Context c = RuntimeEnvironment.getApplication();
		return c.getString(MEResourceUtil.getString(c, name));
	}

	/** Waits for the screen (the fragment in me_main_view). */
	private static void shows(final MEMainActivity a, final Class<?> screen) {
		// Polls for up to 10000 ms, with the class name as the failure message.
		assertTrue(screen.getSimpleName(), Idle.until(() -> screen.isInstance(
				a.getSupportFragmentManager().findFragmentById(MEResourceUtil.getId(a, "me_main_view"))), 10000));
	}

	/** Waits for a toast with this text; the next wait needs a new one. */
	private static void toast(final String text) {
		assertTrue(text, Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Resetting clears the latest toast, so the same text shown twice in a row still needs a
		// second toast.
		ShadowToast.reset();
	}

	@Test
	public void accountLoginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
		AccountApi.addAccount("13917010001", "secret1");
		MEMainActivity a = login();
		shows(a, MEAccountLoginFragment.class);
		// With both fields empty the phone check fails first, then the password check; only the
		// third tap reaches the server, whose own message is shown.
		tap(a, "me_account_login_login");
		toast(string("me_sign_invaild_phone"));
		type(a, "me_login_phone", "13917010001");
		tap(a, "me_account_login_login");
		toast(string("me_sign_invaild_pwd"));
		type(a, "me_login_pwd", "wrong1");
		tap(a, "me_account_login_login");
		toast("用户名或密码错误");
		// No refused attempt reaches the listener.
		assertTrue(logins.isEmpty());
	}

	@Test
	public void loginWelcomesReportsAndSavesTheAccountForTheNextStart() throws Exception {
		AccountApi.addAccount("13917010002", "secret2");
		MEMainActivity a = login();
		type(a, "me_login_phone", "13917010002");
		type(a, "me_login_pwd", "secret2");
		tap(a, "me_account_login_login");
		shows(a, MEWelcomeFragment.class);
		assertEquals(Arrays.asList(0), logins);
		assertTrue(text(a, "me_welcome_welcome_text").startsWith("13917010002"));
		assertFalse(a.isFinishing());
		// The welcome screen finishes the activity after a delay, which three seconds of looper
		// time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(a.isFinishing());
		assertEquals("13917010002", MEGameProxy.instance().getLasLogintUserName(host));

		// next start: the saved account logs in by itself
		MEVar.meUser.logout();
		// Logging out leaves the saved account, so the next login goes straight to welcome and
		// reports a second 0.
		MEMainActivity next = login();
		shows(next, MEWelcomeFragment.class);
		assertEquals(Arrays.asList(0, 0), logins);
		assertEquals("13917010002", MEVar.meUser.getName());
	}

	@Test
	public void registrationChecksPhoneAndAgreementThenRegisters() {
		MEMainActivity a = login();
		tap(a, "me_account_login_sign");
		shows(a, MESignInFragment.class);
		tap(a, "me_sign_agreement_text");
		shows(a, MEAgreementFragment.class);
		tap(a, "me_agreement_agree");
		shows(a, MESignInFragment.class);
		// 23917 is refused as a phone before the agreement is looked at; with a valid number, the
		// unticked agreement is the next refusal.
		type(a, "me_signin_phone", "23917");
		type(a, "me_signin_pwd", "secret3");
		tap(a, "me_sign_sign");
		toast(string("me_sign_invaild_phone"));
		type(a, "me_signin_phone", "13917010003");
		tap(a, "me_sign_sign");
		toast(string("me_sign_uncheck_agreement"));
		((CheckBox) view(a, "me_sign_agreement_check_box")).setChecked(true);
		tap(a, "me_sign_sign");
		shows(a, MEWelcomeFragment.class);
		assertEquals("13917010003", MEVar.meUser.getName());
		assertEquals(Arrays.asList(0), logins);
	}

	@Test
	public void guestLogsInAndBindsAPhoneWithAPassword() {
		MEMainActivity a = login();
		tap(a, "me_account_login_guest_login");
		shows(a, MEWelcomeFragment.class);
		// A guest login shows the bind reminder as a toast.
		toast(string("me_unbind_tip"));
		assertTrue(MEVar.meUser.getIsTrial());
		assertEquals(Arrays.asList(0), logins);
		// next start: the saved guest logs in by itself, as a guest
		MEVar.meUser.logout();
		a = login();
		shows(a, MEWelcomeFragment.class);
		assertTrue(MEVar.meUser.getIsTrial());
		assertEquals(Arrays.asList(0, 0), logins);
		tap(a, "me_welcome_user_center");
		shows(a, MEUserCenterFragment.class);
		assertEquals(View.VISIBLE, view(a, "me_user_center_guest_icon").getVisibility());
		// a guest has no password to change: the bind guide leads to the guest bind screen
		tap(a, "me_user_center_change_pwd");
		shows(a, MEGuidebindFragment.class);
		tap(a, "me_guide_bind_btn");
		shows(a, MEGuestBindFragment.class);
		type(a, "me_ver_phone", "13917010004");
		tap(a, "me_obtain_ver_code_btn");
		toast(string("me_forget_pwd_send_verification_code_suc"));
		// The code is the last one the server recorded for that number.
		type(a, "me_ver_vercode", AccountApi.lastSmsCode("13917010004"));
		tap(a, "me_ver_next_step");
		shows(a, MEGuestPwdFragment.class);
		type(a, "me_inputpwd_pwd", "secret4");
		tap(a, "me_inputpwd_finish");
		toast(string("me_user_center_bind_phone_success"));
		shows(a, MEUserCenterFragment.class);
		assertFalse(MEVar.meUser.getIsTrial());
		assertEquals("13917010004", text(a, "me_user_center_username"));
		tap(a, "me_user_center_colse");
		assertTrue(a.isFinishing());
	}

	@Test
	public void fastSignFillsTheLoginFormAndTheAccountBindsAPhone() {
		MEMainActivity a = login();
		// The fast-sign screen is opened directly rather than by a tap.
		a.goToFastSignPwdFragment();
		shows(a, MEFastSignPwdFragment.class);
		type(a, "me_inputpwd_pwd", "secret5");
		((CheckBox) view(a, "me_sign_agreement_check_box")).setChecked(true);
		tap(a, "me_inputpwd_finish");
		shows(a, MEAccountLoginFragment.class);
		// Fast sign fills the login form with a generated account name, checked only for its me
		// prefix, and the typed password.
		assertTrue(text(a, "me_login_phone").startsWith("me"));
		assertEquals("secret5", text(a, "me_login_pwd"));
		tap(a, "me_account_login_login");
		shows(a, MEWelcomeFragment.class);
		tap(a, "me_welcome_user_center");
		shows(a, MEUserCenterFragment.class);
		tap(a, "me_user_center_bind_or_change");
		shows(a, MEBindFragment.class);
		type(a, "me_ver_phone", "13917010005");
		tap(a, "me_obtain_ver_code_btn");
		toast(string("me_forget_pwd_send_verification_code_suc"));
		// 12ab brings the SDK's own invalid-code text, whereas the wrong code in the
		// forgotten-password test shows the server's text.
		type(a, "me_ver_vercode", "12ab");
		tap(a, "me_ver_next_step");
		toast(string("me_forget_pwd_invaild_ver_code"));
		type(a, "me_ver_vercode", AccountApi.lastSmsCode("13917010005"));
		tap(a, "me_ver_next_step");
		toast(string("me_user_center_bind_phone_success"));
		shows(a, MEUserCenterFragment.class);
		// Once a phone is bound, the bind option is hidden.
		assertEquals(View.GONE, view(a, "me_user_center_bind_or_change").getVisibility());
		assertEquals("13917010005", text(a, "me_user_center_username"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		AccountApi.addAccount("13917010006", "secret6");
		MEMainActivity a = login();
		tap(a, "me_account_login_forgetpwd");
		shows(a, MEForgetPwdFragment.class);
		type(a, "me_ver_phone", "13917010006");
		tap(a, "me_obtain_ver_code_btn");
		toast(string("me_forget_pwd_send_verification_code_suc"));
		type(a, "me_ver_vercode", "1");
		tap(a, "me_ver_next_step");
		toast("验证码错误");
		type(a, "me_ver_vercode", AccountApi.lastSmsCode("13917010006"));
		tap(a, "me_ver_next_step");
		shows(a, MEInputPwdFragment.class);
		type(a, "me_inputpwd_pwd", "newpass6");
		tap(a, "me_inputpwd_finish");
		toast(string("me_reset_pwd_success"));
		shows(a, MEAccountLoginFragment.class);
		type(a, "me_login_phone", "13917010006");
		type(a, "me_login_pwd", "newpass6");
		tap(a, "me_account_login_login");
		shows(a, MEWelcomeFragment.class);
	}

	@Test
	public void userCentreShowsTheAccountChangesThePasswordAndLogsOut() throws Exception {
		AccountApi.addAccount("13917010007", "secret7");
		// 1250 credited is expected to show as 12.5, one hundredth per unit.
		AccountApi.credit("13917010007", 1250);
		// Logs in through MECore with no screen, and waits for the user to become valid before
		// opening the user centre.
		MECore.instance().login("13917010007", "secret7", null);
		assertTrue(Idle.until(() -> MEVar.meUser.isValid(), 10000));
		MEGameProxy.instance().userCenter(host);
		MEMainActivity a = started();
		shows(a, MEUserCenterFragment.class);
		assertEquals("13917010007", text(a, "me_user_center_username"));
		assertEquals("12.5米币", text(a, "me_user_center_blance"));
		assertEquals(View.GONE, view(a, "me_user_center_bind_or_change").getVisibility());

		tap(a, "me_user_center_change_pwd");
		shows(a, MEResetPwdFragment.class);
		type(a, "me_resetpwd_old", "secret7");
		type(a, "me_resetpwd_new", "newpass7");
		// A repeat that differs is refused; the second try with matching fields succeeds and
		// returns to the user centre.
		type(a, "me_resetpwd_repeat_new", "newpass8");
		tap(a, "me_resetpwd_finish");
		toast(string("me_reset_pwd_different_pwd"));
		type(a, "me_resetpwd_repeat_new", "newpass7");
		tap(a, "me_resetpwd_finish");
		toast(string("me_reset_pwd_success"));
		shows(a, MEUserCenterFragment.class);
		// The saved account now holds the md5 of the new password.
		assertEquals(MEUtils.md5("newpass7"), MECore.instance().getLastAccountUserEntity(a).getPass());

		tap(a, "me_user_center_logout");
		shows(a, MEAccountLoginFragment.class);
		// Logout from the user centre returns to account login, is reported once, and invalidates
		// the user.
		assertEquals(1, logouts);
		assertFalse(MEVar.meUser.isValid());
	}

	@Test
	public void aTokenUserIsSavedAndItsRowDeletedByItsId() {
		MEUser user = new MEUser();
		// A reply with errno 1000, a uid and a token is enough for a valid user.
		user.update(new MEDataJson().init("{\"errno\":1000,\"data\":{\"uid\":\"10001\",\"me_sso\":\"token\"}}"));
		assertTrue(user.isValid());
		MEDBHelper helper = new MEDBHelper(host);
		MEDBManagerAccount accounts = new MEDBManagerAccount(helper);
		accounts.add(helper, "YOUR_PRODUCT_ID", user);
		Cursor rows = accounts.queryUserEntityList(helper, "YOUR_PRODUCT_ID");
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		// The row's _id is used to delete that row alone, after which the product has no saved
		// accounts.
		int id = rows.getInt(rows.getColumnIndex("_id"));
		rows.close();
		accounts.delete(helper, id);
		assertEquals(0, accounts.queryUserEntityCount(helper, "YOUR_PRODUCT_ID"));
	}

	/** Taps, then leaves the screen (back) before the stand-in's reply on path comes. */
	private static void leaveBeforeReply(MEMainActivity a, String path, String id) {
		// Holding the path keeps the server's reply back until the returned Runnable runs, which
		// happens only after the screen has been left.
		Runnable reply = Idle.hold(path);
		tap(a, id);
		a.onBackPressed();
		shows(a, MEUserCenterFragment.class);
		reply.run();
	}

	@Test
	public void screensLeftBeforeTheirReplyIgnoreIt() throws Exception {
		AccountApi.addAccount("13917010008", "secret8");
		MECore.instance().login("13917010008", "secret8", null);
		assertTrue(Idle.until(() -> MEVar.meUser.isValid(), 10000));
		MEGameProxy.instance().userCenter(host);
		MEMainActivity a = started();
		shows(a, MEUserCenterFragment.class);

		// Each step opens a screen directly, starts its request, goes back, then releases the
		// reply; the user centre must still show the logged-in name, so no late reply changed it.
		a.goToBindFragment();
		shows(a, MEBindFragment.class);
		type(a, "me_ver_phone", "13917010009");
		leaveBeforeReply(a, "/sms/send", "me_obtain_ver_code_btn");
		a.goToBindFragment();
		shows(a, MEBindFragment.class);
		type(a, "me_ver_phone", "13917010009");
		type(a, "me_ver_vercode", "123456");
		leaveBeforeReply(a, "/user/bindPhone", "me_ver_next_step");
		a.goToForgetPwdFragment();
		shows(a, MEForgetPwdFragment.class);
		type(a, "me_ver_phone", "13917010008");
		leaveBeforeReply(a, "/sms/send", "me_obtain_ver_code_btn");
		a.goToResetPwdFragment();
		shows(a, MEResetPwdFragment.class);
		type(a, "me_resetpwd_old", "secret8");
		type(a, "me_resetpwd_new", "newpass8");
		type(a, "me_resetpwd_repeat_new", "newpass8");
		leaveBeforeReply(a, "/user/resetPwd", "me_resetpwd_finish");
		a.goToGuestBindFragment();
		shows(a, MEGuestBindFragment.class);
		type(a, "me_ver_phone", "13917010009");
		leaveBeforeReply(a, "/sms/send", "me_obtain_ver_code_btn");
		a.goToGuestPwdFragment("13917010009", "123456");
		shows(a, MEGuestPwdFragment.class);
		type(a, "me_inputpwd_pwd", "secret9");
		leaveBeforeReply(a, "/user/bindPhoneGuest", "me_inputpwd_finish");
		assertEquals("13917010008", text(a, "me_user_center_username"));

		// the welcome screen's close is not left pending when the activity goes
		a.goToWelcomeFragment(MEWelcomeFragment.GOTO_GAME_TYPE.LOGIN_USER);
		// Destroying the activity while the welcome screen waits to close, then running past the
		// delay, must not fail.
		shows(a, MEWelcomeFragment.class);
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
