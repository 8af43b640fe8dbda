/*
 * Robolectric tests that start SanGuoGame before each test and drive the SDK calls the game makes
 * through SDKManager. They check engine callbacks, channel calls, platform requests and recorded
 * events. Results are observed from outside: engine calls via Idle, logs by tag via ShadowLog,
 * fields of the channel SDK class, MEVar state, and shadows of toasts and dialogs. Each wait is
 * bounded by T, and PlatformServer.start runs before the activity is set up.
 */
package com.jaeger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.PaymentInfo;

import com.jaeger.sanguo.uc.LuaGLSurfaceView;
import com.jaeger.sanguo.uc.SanGuoGame;
import com.qualemex.game.MEGameProxy;
import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MEChannel;
import com.qualemex.sdk.view.login.MEMainActivity;

import java.net.URLEncoder;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.platform.AccountApi;
import stub.platform.PlatformServer;
import support.Idle;

/** The SDK calls the Lua scripts make, through SDKManager, the UC channel and the engine callbacks. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
	/**
	 * Upper bound in ms for every wait on an asynchronous result.
	 */
	private static final long T = 10000;
	/**
	 * JUnit makes a new instance per test, so each test gets a fresh controller; setUp sets it up,
	 * and tests that drive the lifecycle further keep using it.
	 */
	private final ActivityController<SanGuoGame> start = Robolectric.buildActivity(SanGuoGame.class);
	private SanGuoGame game;

	@Before
	public void setUp() {
		PlatformServer.start();
		game = start.setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts recorded engine calls by prefix, so "onPay" counts both "onPay 0" and "onPay 1".
	 */
	private static int count(String prefix) {
		return (int) Idle.engineCalls().stream().filter(c -> c.startsWith(prefix)).count();
	}

	private static void awaitCount(String prefix, int n) {
		// Fails with a message that names the prefix and the expected count if that count is not
		// reached within T.
		assertTrue(prefix + " x" + n, Idle.until(() -> count(prefix) == n, T));
	}

	/** The events MEDataCenter has recorded (func=...&key=value...) whose func starts so, oldest first. */
	private static List<String> events(String func) {
		List<String> events = new ArrayList<String>();
		// The events are read back from the log tag getBundleString, keeping only messages that
		// begin with func= followed by the given name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("getBundleString")) {
			if (item.msg.startsWith("func=" + func)) {
				events.add(item.msg);
			}
		}
		return events;
	}

	@Test
	public void startKeepsTheScreenOnRecordsItsSizeAndInitialisesTheSdkForUc() {
		assertEquals("initSDKSuccess", Idle.engineCall("initSDKSuccess", T));
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		DisplayMetrics dm = new DisplayMetrics();
		game.getWindowManager().getDefaultDisplay().getMetrics(dm);
		assertEquals(dm.widthPixels, Util.sw);
		assertEquals(dm.heightPixels, Util.sh);
		assertSame(game, VideoViewManager.context);
		assertSame(game, WebViewManager.context);
		assertTrue(Cocos2dxGLSurfaceView.getInstance() instanceof LuaGLSurfaceView);
		// The game's start selects MEChannel.UC and marks the platform as initialised.
		assertEquals(MEChannel.UC, MEVar.snsChannel);
		assertTrue(MEVar.platformHasInit);
	}

	@Test
	public void lifecycleReachesTheProxyTheUcStubAndTheDataCentre() {
		// Debug is enabled only for this lifecycle run, so the analytics debug lines are logged.
		// setUp's resume happened before that, which is why the expected list opens with onPause.
		MEVar.enableDebug = true;
		start.pause().stop().restart().resume().pause().stop().destroy();
		MEVar.enableDebug = false;
		List<String> analytics = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MEAnalyticsDebug")) {
			if (item.msg.startsWith("onResume") || item.msg.startsWith("onPause")) {
				analytics.add(item.msg);
			}
		}
		assertEquals(Arrays.asList("onPause called!", "onResume called!", "onPause called!"), analytics);
		List<String> seen = new ArrayList<String>();
		for (String event : events("on")) {
			seen.add(event.substring(0, event.indexOf('&')));
		}
		// The data centre records all four transitions, setUp's resume included, each cut at its
		// first &.
		assertEquals(Arrays.asList("func=onResume", "func=onPause", "func=onResume", "func=onPause"), seen);
		List<String> stub = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("me-uc")) {
			stub.add(item.msg);
		}
		// The channel SDK class logs only creation and destruction.
		assertEquals(Arrays.asList("onCreate", "onDestroy"), stub);
		assertTrue(MEVar.onCreateCalled && MEVar.onResumeCalled);
	}

	@Test
	public void loginGoesThroughUcAndThePlatformAndARefusedOneLogsInAgain() throws Exception {
		final PlatformServer server = PlatformServer.start();
		final PlatformServer.Endpoint[] login = new PlatformServer.Endpoint[1];
		// login[0] holds what server.on returns for the path. The first request puts that back
		// under the same path and is answered with error 1004, so only one login is refused.
		login[0] = server.on("/frame/login", form -> {
			server.on("/frame/login", login[0]);
			return PlatformServer.fail(1004, "会话无效，请重新登录");
		});
		SDKManager.login();
		String call = Idle.engineCall("loginCallback ", T);
		JSONObject data = new JSONObject(call.substring("loginCallback ".length()));
		// The engine receives the platform's answer: the name is uc_ plus the uid, and the token
		// has 32 characters.
		assertEquals("uc_" + data.getString("uid"), data.getString("name"));
		assertEquals(32, data.getString("token").length());
		// the refused UC session and the next one
		assertEquals(2, ShadowLog.getLogsForTag("UCGameSDK").stream().filter(l -> l.msg.startsWith("login")).count());
		// Despite two channel sessions, the engine hears a single loginCallback.
		assertEquals(1, count("loginCallback"));
	}

	@Test
	public void logoutAndAccountChangeReportOnLogoutForALoggedInUserOnly() {
		SDKManager.login();
		awaitCount("loginCallback", 1);
		SDKManager.logout();
		awaitCount("onLogout", 1);
		// nobody is logged in now: UC refuses (-11) and the game hears nothing
		SDKManager.logout();
		idle();
		assertEquals(1, count("onLogout"));
		SDKManager.login();
		// A new login is needed before changeAccount, which then reports the second onLogout.
		awaitCount("loginCallback", 2);
		SDKManager.changeAccount();
		awaitCount("onLogout", 2);
	}

	@Test
	public void initServerReportsOneAndRecordsTheServer() throws Exception {
		SDKManager.initServer("7", "七区");
		assertEquals("onServerInit 1", Idle.engineCall("onServerInit", T));
		assertEquals("7", MEVar.serverId);
		assertEquals("七区", MEVar.serverName);
		// The recorded server name is URL-encoded as UTF-8.
		assertTrue(events("initServer").get(0).contains("serverName=" + URLEncoder.encode("七区", "UTF-8")));
	}

	@Test
	public void payAfterServerAndUidOrdersThenPaysThroughUcUnpaidUnlessUcSaysPaid() {
		SDKManager.initServer("1", "一区");
		SDKManager.setUidAndName("10001", "tester");
		// Runs the queued main-thread work so the uid and name reach MEVar.meUser before paying.
		idle();
		assertEquals("10001", MEVar.meUser.getOpenId());
		assertEquals("tester", MEVar.meUser.getThirdPartyUserName());
		SDKManager.pay("元宝", "gem60", 6, 1, "ext-1");
		// Before setPayStatus is called here, the payment reaches the channel but the engine hears
		// onPay 0.
		assertEquals("onPay 0", Idle.engineCall("onPay", T));
		PaymentInfo asked = UCGameSDK.defaultSDK().lastPayment;
		// The order number sent to the channel starts with the configured product id and a dash;
		// the amount and custom info pass through unchanged.
		assertTrue(asked.transactionNumCP.startsWith("YOUR_PRODUCT_ID-"));
		assertEquals(6.0f, asked.amount, 0);
		assertEquals("ext-1", asked.customInfo);
		// Status 0 makes the next payment answer onPay 1. The finally block sets the static status
		// back to -500 so other tests see it as before.
		UCGameSDK.setPayStatus(0);
		try {
			SDKManager.pay("元宝", "gem60", 6, 1, "ext-2");
			assertTrue(Idle.until(() -> Idle.engineCalls().contains("onPay 1"), T));
		} finally {
			UCGameSDK.setPayStatus(-500);
		}
	}

	@Test
	public void payWithoutUidAnswersMinus991018AndNoOrder() {
		SDKManager.initServer("1", "一区");
		// An empty uid and name leave no user to pay for.
		SDKManager.setUidAndName("", "");
		PaymentInfo before = UCGameSDK.defaultSDK().lastPayment;
		SDKManager.pay("元宝", "gem60", 6, 1, "ext");
		assertEquals("onPay 0", Idle.engineCall("onPay", T));
		// The same lastPayment object shows that no payment reached the channel.
		assertSame(before, UCGameSDK.defaultSDK().lastPayment);
		final MEResult[] answer = new MEResult[1];
		// payFixed answers before it returns, since its result is read right after the call.
		MEGameProxy.instance().payFixed(game, "元宝", "gem60", 600, 1, "ext", r -> answer[0] = r);
		assertEquals(-991018, answer[0].getCode());
	}

	@Test
	public void roleDataReachesUcWithItsLevelAndIsRecorded() throws Exception {
		SDKManager.submitUcExtendData("r8", "关羽", "12", "8", "八区");
		idle();
		// The channel SDK class keeps the extend data it was sent as JSON; its fields are compared
		// as one string.
		JSONObject sent = UCGameSDK.defaultSDK().lastExtendData;
		assertEquals("r8 关羽 12 8 八区", sent.getString("roleId") + " " + sent.getString("roleName") + " "
				+ sent.getString("roleLevel") + " " + sent.getString("zoneId") + " " + sent.getString("zoneName"));
		assertEquals("12", MEVar.meUser.getRoleGameLevel());
		// The role level is also stored on the user and recorded in the postRoleInfo event.
		assertTrue(events("postRoleInfo").get(0).contains("roleLevel=12"));
	}

	@Test
	public void exitShowsTheGamesDialogWhoseConfirmEndsTheAppAfterTheLastReminder() {
		SDKManager.onExitGame();
		idle();
		// The latest AlertDialog must be the one kept by the game's surface view.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(Cocos2dxGLSurfaceView.dialog, dialog);
		assertTrue(dialog.isShowing());
		assertEquals("是否退出", shadowOf(dialog).getTitle());
		// The current manager is kept for the finally block. The one installed next permits every
		// check except exit, which throws SecurityException with the status.
		SecurityManager keep = System.getSecurityManager();
		// SDKManager.onExit ends with System.exit(0): here it throws instead
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The negative button confirms the exit here.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals("onDestroyAppCallback", Idle.engineCall("onDestroyAppCallback", T));
			assertTrue(SDKManager.isExit);
			// Clears pending reminders and sends two. With isExit set, the first does not end the
			// app and the second does, through System.exit(0).
			Util.cancelAllLocalNotification(2);
			Util.sendLocalNotification("体力已满", 60);
			assertFalse(game.isFinishing());
			try {
				Util.sendLocalNotification("粮草已满", 120);
				fail("the last reminder ends the app");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
			assertTrue(game.isFinishing());
		} finally {
			// Restores the security manager and the static isExit so later tests start as usual.
			System.setSecurityManager(keep);
			SDKManager.isExit = false;
		}
	}

	@Test
	public void userCenterAsksForALoginFirstAndLastLoginNameIsTheSavedAtmeAccount() throws Exception {
		// With nobody logged in, userCenter still returns true but shows the not-logged-in tip as
		// a toast.
		SDKManager.logout();
		idle();
		assertTrue(MEGameProxy.instance().userCenter(game));
		assertEquals(game.getString(MEResourceUtil.getString(game, "me_login_unlogin_tip")), ShadowToast.getTextOfLatestToast());
		SDKManager.login();
		awaitCount("loginCallback", 1);
		// Clears earlier toasts so the null check below sees only toasts from the second
		// userCenter call.
		ShadowToast.reset();
		assertTrue(MEGameProxy.instance().userCenter(game));
		assertNull(ShadowToast.getTextOfLatestToast());

		// Registers a platform account, then fills in and submits MEMainActivity's login form.
		AccountApi.addAccount("13917016001", "secret16");
		MEMainActivity atme = Robolectric.buildActivity(MEMainActivity.class).setup().get();
		((TextView) atme.findViewById(MEResourceUtil.getId(atme, "me_login_phone"))).setText("13917016001");
		((TextView) atme.findViewById(MEResourceUtil.getId(atme, "me_login_pwd"))).setText("secret16");
		atme.findViewById(MEResourceUtil.getId(atme, "me_account_login_login")).performClick();
		// getLasLogintUserName must return the account's phone number within T.
		assertTrue(Idle.until(() -> "13917016001".equals(SDKManager.getInstance().getLasLogintUserName()), T));
	}
}
