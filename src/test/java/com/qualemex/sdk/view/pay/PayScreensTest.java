/*
 * Drives, under Robolectric, the pay activity that a host activity starts through MEGameProxy's
 * payFixed and payUnFixed, and checks its balance, card forms, web pay dialog and order polling
 * against PlatformServer and AccountApi. setUp logs a fresh account in, selects a server and sets
 * the uid, so each test starts from a logged-in user. startPay then takes the intent the host
 * started and builds MEPayActivity from it. The helpers find views by resource name, click, and
 * idle the main looper so that posted work runs. Each pay callback appends its result code to
 * codes, which the tests compare with expected lists.
 */
package com.qualemex.sdk.view.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qualemex.game.MEGameConfig;
import com.qualemex.game.MEGameProxy;
import com.qualemex.game.MEMoney;
import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.webview.MEWebviewDlg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.platform.AccountApi;
import stub.platform.PlatformServer;
import support.Idle;

/** The ATME pay screens from payFixed/payUnFixed (after login, initServer and setUid), against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
	/**
	 * Static and pre-incremented in each setUp, so every test logs in with an account name not
	 * used before in the same JVM; the first test gets 13917020001.
	 */
	private static long phone = 13917020000L;
	private Activity host;
	private String user;
	private ActivityController<MEPayActivity> pay;
	/**
	 * Result codes from the pay callback, in the order they arrive; an empty list means no pay
	 * call has answered yet.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		PlatformServer.start();
		// MEVar holds global state (meUser, orderID) that the tests read, so clearing it keeps one
		// test's user or order out of the next.
		MEVar.clear();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		MEGameConfig config = new MEGameConfig();
		config.setProductId("YOUR_PRODUCT_ID");
		config.setSignKey("YOUR_SIGN_KEY");
		config.setChannel(MEChannel.ATME);
		MEGameProxy.instance().initWithConfig(host, config, null);
		user = String.valueOf(++phone);
		AccountApi.addAccount(user, "secret");
		MECore.instance().login(user, "secret", null);
		// Login answers asynchronously, and the calls below need the logged-in user, so the test
		// waits until meUser is valid.
		assertTrue(Idle.until(() -> MEVar.meUser.isValid(), 10000));
		MEGameProxy.instance().initServer(host, "1", "一区", new MEDelegate.CommonResult() {
			@Override
			public void onComplete(MEResult ret, Bundle info) {
			}
		});
		// This reads the user's id, so it has to come after the wait for a valid meUser.
		MEGameProxy.instance().setUid(MEVar.meUser.getId());
	}

	/** payFixed of 6 yuan: the pay activity the host starts, once it shows the pay screen. */
	private MEPayActivity payFixed() {
		MEPayActivity a = startPay();
		shows(a, MEPayfragment.class);
		return a;
	}

	/** payFixed of 6 yuan: the pay activity the host starts, as it loads the balance. */
	private MEPayActivity startPay() {
		// The callback keeps only the result code, so a test can compare the whole sequence of
		// answers with one list.
		MEGameProxy.instance().payFixed(host, "元宝", "gem60", 600, 1, "ext", r -> codes.add(r.getCode()));
		// The pay call may start the activity only after asynchronous work; peek waits without
		// taking the intent, and getNext below takes it.
		assertTrue(Idle.until(() -> shadowOf(host).peekNextStartedActivity() != null, 10000));
		// setup runs the activity through create, start and resume; the controller is kept in pay
		// so that tests can drive its lifecycle later.
		pay = Robolectric.buildActivity(MEPayActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		return pay.get();
	}

	private static View view(Activity a, String id) {
		return a.findViewById(MEResourceUtil.getId(a, id));
	}

	private static void tap(Activity a, String id) {
		view(a, id).performClick();
		// Click handlers may post work to the main looper; idling runs that work before the caller
		// checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, String id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** Clicks an item of a grid or list, as a tap on it does. */
	private static void item(AdapterView<?> list, int position) {
		// The row id passed is the same as the position.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The grid of the showing picker dialog. */
	private static AdapterView<?> picker() {
		// The latest dialog is the picker opened by the preceding tap; the isShowing assertion
		// keeps a dismissed dialog from being used.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return (AdapterView<?>) d.findViewById(MEResourceUtil.getId(d.getContext(), "me_choose_type_gridview"));
	}

	private static String string(String name) {
		Context c = RuntimeEnvironment.getApplication();
		return c.getString(MEResourceUtil.getString(c, name));
	}

	private static void shows(final MEPayActivity a, final Class<?> screen) {
		// Screens are fragments placed in me_main_view, and switching to one may wait for a reply,
		// so the check is polled.
		assertTrue(screen.getSimpleName(), Idle.until(() -> screen.isInstance(
				a.getSupportFragmentManager().findFragmentById(MEResourceUtil.getId(a, "me_main_view"))), 10000));
	}

	private static void toast(final String text) {
		assertTrue(text, Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Resetting means a later wait for the same text needs a new toast, not this one.
		ShadowToast.reset();
	}

	/** Waits for the web pay dialog, checks that it loads the pay page of the order, and answers the dialog. */
	private static MEWebviewDlg webPay() {
		assertTrue(Idle.until(() -> ShadowDialog.getLatestDialog() instanceof MEWebviewDlg
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		MEWebviewDlg dlg = (MEWebviewDlg) ShadowDialog.getLatestDialog();
		// The dialog must have loaded a URL that ends with the current MEVar.orderID, which ties
		// the page to the order made for this payment.
		assertTrue(shadowOf(webView(dlg.getWindow().getDecorView())).getLastLoadedUrl().endsWith("?orderid=" + MEVar.orderID));
		return dlg;
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		// Searches depth-first in child order and returns the first WebView it finds, or null when
		// the tree has none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/** Back on the web pay dialog, then OK on its "not complete" question. */
	private static void closeWebPay(MEWebviewDlg dlg) {
		dlg.onBackPressed();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The message must match exactly; the positive button confirms leaving, and the dialog
		// must then be gone.
		assertEquals("支付尚未完成，确定要离开吗？", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());
	}

	/** Waits for the next order poll to be due in this many seconds, then runs the clock to it. */
	private static void pollAfter(int seconds) {
		// The due time is fixed before waiting. For example, with uptime at 5000 ms and seconds 4,
		// due is 9000 ms: the wait lasts until a task is scheduled at or after 9000, then the
		// clock moves 4 s so that the task runs.
		final long due = SystemClock.uptimeMillis() + seconds * 1000L;
		assertTrue(Idle.until(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= due, 10000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Types a card the card channel knows (16-digit number, 17-digit password), picks 50 yuan and charges. */
	private String chargePhoneCard(MEPayActivity a) {
		type(a, "me_recharege_input_card", "1234567890123456");
		type(a, "me_recharege_input_pwd", "12345678901234567");
		tap(a, "me_recharge_amount_layout");
		// The javadoc above calls position 3 of this picker 50 yuan, and the phone-card test
		// checks that the label reads "50元".
		item(picker(), 3);
		return charge(a);
	}

	/** Taps charge and waits for the order it makes; answers the order's id. */
	private static String charge(MEPayActivity a) {
		// The id is read before the tap, so a change identifies the order this charge made.
		final String before = MEVar.orderID;
		tap(a, "me_recharge_recharge_btn");
		assertTrue(Idle.until(() -> !MEVar.orderID.equals(before), 10000));
		return MEVar.orderID;
	}

	/** Closes the pay activity while its order poll is due in a second, lets the second pass and delivers any reply. */
	private void closeBeforeThePoll() {
		// Destroys the activity while the poll is still pending, moves the clock past the
		// one-second delay, then waits for the MEHttpClient threads and runs their replies; the
		// callers then expect codes to stay empty.
		pay.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Idle.replies();
	}

	@Test
	public void balanceIsLoadedAndPaysWhenEnough() {
		// A credit of 1250 shows as 12.5; paying 6.0 from it leaves the 6.5 checked below.
		AccountApi.credit(user, 1250);
		MEPayActivity a = payFixed();
		assertEquals("余额:12.5米币", text(a, "me_pay_balance"));
		assertEquals("6.0", text(a, "me_pay_sum_money"));
		item((AdapterView<?>) view(a, "me_pay_cp_list"), 0);
		assertTrue(Idle.until(() -> !codes.isEmpty(), 10000));
		assertEquals(Arrays.asList(0), codes);
		assertEquals(6.5f, MEVar.meUser.getBlance(), 0.001f);
		assertTrue(a.isFinishing());
	}

	@Test
	public void balanceTheServerRefusesIsKeptInYuan() {
		AccountApi.credit(user, 1250);
		MEPayActivity a = payFixed();
		// The server now holds 12.5 − 10 = 2.5, which is less than 6.0. The refusal must update
		// the user and the label to 2.5 without answering the pay call.
		AccountApi.credit(user, -1000); // spent elsewhere since the pay screen loaded it
		item((AdapterView<?>) view(a, "me_pay_cp_list"), 0);
		toast("余额不足");
		assertEquals(2.5f, MEVar.meUser.getBlance(), 0.001f);
		assertEquals("余额:2.5米币", text(a, "me_pay_balance"));
		assertTrue(codes.isEmpty());
	}

	@Test
	public void moneyDividesByARateWhoseQuotientDoesNotEnd() {
		// A plain BigDecimal.divide of 100 by 3 throws ArithmeticException because the quotient
		// does not end; here MEMoney must return a value that rounds HALF_UP to 33.33.
		BigDecimal third = MEMoney.createFromRMBFen(new BigDecimal(100)).divide(new BigDecimal(3)).valueOfRMBFen();
		assertEquals("33.33", third.setScale(2, RoundingMode.HALF_UP).toPlainString());
	}

	@Test
	public void payScreenClosedBeforeTheBalanceComesIgnoresIt() {
		// Replies on /user/info wait until reply runs, so the balance load cannot finish before
		// the screen closes.
		Runnable reply = Idle.hold("/user/info");
		MEPayActivity a = startPay();
		// The latest dialog is the one shown while the balance loads; cancelling it must finish
		// the activity.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		pay.pause().stop().destroy();
		// The held reply is delivered after destroy; the test passes as long as nothing throws.
		reply.run();
	}

	@Test
	public void shortBalanceSendsNothingAndBackCancels() {
		final AtomicInteger sent = new AtomicInteger();
		final PlatformServer.Endpoint[] real = new PlatformServer.Endpoint[1];
		// Wraps /pay/balance so that it counts requests and forwards them to the endpoint that
		// on() returned; the array lets the lambda refer to that endpoint.
		real[0] = PlatformServer.start().on("/pay/balance", form -> {
			sent.incrementAndGet();
			return real[0].handle(form);
		});
		try {
			AccountApi.credit(user, 500);
			MEPayActivity a = payFixed();
			assertEquals("余额:5.0米币", text(a, "me_pay_balance"));
			item((AdapterView<?>) view(a, "me_pay_cp_list"), 0);
			toast(string("me_recharge_lack_of_balance"));
			a.onBackPressed();
			assertEquals(Arrays.asList(-991003), codes);
			assertTrue(a.isFinishing());
			// 5.0 is less than the 6.0 price, so the refusal comes from the screen itself; a count
			// of zero shows that no balance payment reached the server.
			assertEquals(0, sent.get());
		} finally {
			// Restoring in finally keeps the counting wrapper from outliving a failed assertion.
			PlatformServer.start().on("/pay/balance", real[0]);
		}
	}

	@Test
	public void bankAndAlipayPayOnTheWebPayDialog() {
		MEPayActivity a = payFixed();
		item((AdapterView<?>) view(a, "me_pay_cp_list"), 2);
		MEWebviewDlg bank = webPay();
		// closing answers cancel: the bank choice then reloads the balance
		AccountApi.credit(user, 300);
		// The 300 credited before closing shows as 3.0 when the balance reloads.
		closeWebPay(bank);
		assertTrue(Idle.until(() -> "余额:3.0米币".equals(text(a, "me_pay_balance")), 10000));
		assertTrue(codes.isEmpty());

		item((AdapterView<?>) view(a, "me_pay_cp_list"), 1);
		MEWebviewDlg alipay = webPay();
		// The server must hold the order as paid before the page reports status 1, so that closing
		// the dialog answers 0 and finishes the activity.
		AccountApi.markOrderPaid(MEVar.orderID);
		alipay.setPayStatus(1); // what the paid page's script calls through the Atme bridge
		closeWebPay(alipay);
		assertEquals(Arrays.asList(0), codes);
		assertTrue(a.isFinishing());
	}

	@Test
	public void phoneCardChecksTheCardOffersItsAmountsAndPollsTheOrder() {
		MEPayActivity a = payFixed();
		item((AdapterView<?>) view(a, "me_pay_cp_list"), 3);
		shows(a, MEPhoneCardInputFragment.class);
		// A 5-digit card and an 8-digit password are refused both when opening the amount picker
		// and when charging.
		type(a, "me_recharege_input_card", "12345");
		type(a, "me_recharege_input_pwd", "12345678");
		tap(a, "me_recharge_amount_layout");
		toast(string("me_recharge_invaild_card_or_pwd"));
		tap(a, "me_recharge_recharge_btn");
		toast(string("me_recharge_invaild_card_or_pwd"));

		// a Shengda card (15/19) offers the second list; a 16/17 card the first
		type(a, "me_recharege_input_card", "123456789012345");
		type(a, "me_recharege_input_pwd", "1234567890123456789");
		tap(a, "me_recharge_amount_layout");
		// This first item belongs to the list offered for 15/19-digit cards.
		assertEquals("20元", picker().getAdapter().getItem(0));
		ShadowDialog.getLatestDialog().dismiss();

		// unpaid: the stand-in's message
		chargePhoneCard(a);
		assertEquals("50元", text(a, "me_recharge_amount_text"));
		pollAfter(1);
		toast("订单未支付");
		assertTrue(codes.isEmpty());

		// A second charge makes a new order, and marking it paid lets the next poll answer 0.
		AccountApi.markOrderPaid(chargePhoneCard(a));
		pollAfter(1);
		assertTrue(Idle.until(() -> !codes.isEmpty(), 10000));
		assertEquals(Arrays.asList(0), codes);
		assertTrue(a.isFinishing());
	}

	@Test
	public void phoneCardTimesOutWhenThePollsRunOut() {
		MEPayActivity a = payFixed();
		item((AdapterView<?>) view(a, "me_pay_cp_list"), 3);
		shows(a, MEPhoneCardInputFragment.class);
		AccountApi.markOrderPending(chargePhoneCard(a));
		// The waits double: 1, 2, 4, 8 and 16 s, five polls and 31 s in all. The order stays
		// pending throughout, so the run ends with -991019 and the activity finishing.
		for (int s : new int[] { 1, 2, 4, 8, 16 }) {
			pollAfter(s);
		}
		assertTrue(Idle.until(() -> !codes.isEmpty(), 10000));
		assertEquals(Arrays.asList(-991019), codes);
		assertTrue(a.isFinishing());
	}

	@Test
	public void phoneCardPollsStopWhenThePayScreenGoes() {
		MEPayActivity a = payFixed();
		item((AdapterView<?>) view(a, "me_pay_cp_list"), 3);
		shows(a, MEPhoneCardInputFragment.class);
		chargePhoneCard(a);
		closeBeforeThePoll();
		assertTrue(codes.isEmpty());
	}

	@Test
	public void gameCardRefusesAMissingTypeOrAmount() {
		MEPayActivity a = payFixed();
		item((AdapterView<?>) view(a, "me_pay_cp_list"), 4);
		shows(a, MEGameCardInputFragment.class);
		type(a, "me_recharege_input_card", "1234");
		type(a, "me_recharege_input_pwd", "5678");
		// Until a card type is picked, both charging and opening the amount picker show the
		// invalid-type toast.
		tap(a, "me_recharge_recharge_btn");
		toast(string("me_recharge_invaild_game_type"));
		tap(a, "me_recharge_amount_layout");
		toast(string("me_recharge_invaild_game_type"));
		tap(a, "me_recharge_card_type_layout");
		// Position 6 of the type picker is "QQ卡"; the amount picker for it offers 7 items.
		item(picker(), 6);
		assertEquals("QQ卡", text(a, "me_recharge_type_text"));
		tap(a, "me_recharge_recharge_btn");
		toast(string("me_recharge_invaild_amount"));
		tap(a, "me_recharge_amount_layout");
		assertEquals(7, picker().getAdapter().getCount());
	}

	@Test
	public void gameCardPollsStopWhenThePayScreenGoes() {
		MEPayActivity a = payFixed();
		item((AdapterView<?>) view(a, "me_pay_cp_list"), 4);
		shows(a, MEGameCardInputFragment.class);
		type(a, "me_recharege_input_card", "1234");
		type(a, "me_recharege_input_pwd", "5678");
		tap(a, "me_recharge_card_type_layout");
		item(picker(), 6);
		tap(a, "me_recharge_amount_layout");
		item(picker(), 0);
		charge(a);
		closeBeforeThePoll();
		assertTrue(codes.isEmpty());
	}

	@Test
	public void payUnFixedPaysOnTheWebPayDialog() {
		// payUnFixed opens the web pay dialog with no pay activity; leaving it unpaid answers
		// -991003, the same code the back press gives in the short-balance test.
		MEGameProxy.instance().payUnFixed(host, "元宝", "gem", 600, 1, "ext", r -> codes.add(r.getCode()));
		closeWebPay(webPay());
		assertTrue(Idle.until(() -> !codes.isEmpty(), 10000));
		assertEquals(Arrays.asList(-991003), codes);
	}

	@Test
	public void chargeScreenShowsThePayList() {
		MEPayActivity a = payFixed();
		// Called directly rather than by a tap; the charge list must begin with "余额支付".
		a.gotoChargeFragment();
		shows(a, MEChargeFragment.class);
		assertEquals("余额支付", ((AdapterView<?>) view(a, "me_charge_cp_list")).getAdapter().getItem(0));
		tap(a, "me_charge_close");
		assertTrue(a.isFinishing());
	}
}
