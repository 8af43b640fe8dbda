/*
 * Exercises the analytics object MEGameProxy hands out, reading back what it logs under the
 * MEAnalyticsDebug tag, and the exit path once an MEExiterImpl is installed. Both tests use a
 * plain Robolectric activity. The exit test puts MEExiterEmpty back in finally so the shared proxy
 * doesn't keep the dialog exiter after this test.
 */
package com.qualemex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.qualemex.sdk.debug.MEDataCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The debug analytics the proxy falls back to, and the exit-choice dialog a game installs with setExiter. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExiterTest {

	/**
	 * Keeps only the message texts for that tag, in log order, so the assertion compares the whole
	 * sequence.
	 */
	private static List<String> logged() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MEAnalyticsDebug")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void debugAnalyticsLogsEachEventOnlyWhileDebugIsOn() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MEDataCenter.getInstance().init(activity);
		MEAnalytics a = MEGameProxy.instance().getDataAnalytics();
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("item", "sword");
		// Debug is on for the resume and four event calls and switched off before onUse, so that
		// call must add no line and five entries are expected.
		MEVar.enableDebug = true;
		MEGameProxy.instance().onResume(activity);
		a.onReward(new JSONObject().put("gold", 5));
		a.logError("E42", "disk full");
		a.logEvent("buy", map);
		a.logEvent("open", "shop");
		MEVar.enableDebug = false;
		a.onUse(new JSONObject());
		assertEquals(Arrays.asList("onResume called!", "onReward with:{\"gold\":5} called!",
				"logError with id:E42 and msg:disk full called!",
				"logEvent with:buy and {item=sword} called!",
				"logEvent with:open and shop called!"), logged());
	}

	@Test
	public void exitDialogReportsTheChosenExit() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		MEExitCallback callback = new MEExitCallback() {
			@Override
			public void onExit() {
				calls.add("onExit");
			}

			@Override
			public void onNo3rdExiterProvide() {
				calls.add("onNo3rdExiterProvide");
			}
		};
		MEGameProxy.instance().setExiter(new MEExiterImpl());
		try {
			// Negative is pressed first, then positive; the expected list shows negative leads to
			// onExit and positive to onNo3rdExiterProvide.
			for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
				MEGameProxy.instance().exit(activity, callback);
				// The dialog is shown through the main looper, and idling after the click lets its
				// callback run before the next round.
				shadowOf(Looper.getMainLooper()).idle();
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				assertTrue(dialog.isShowing());
				assertEquals("退出", shadowOf(dialog).getTitle().toString());
				dialog.getButton(button).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			MEGameProxy.instance().setExiter(new MEExiterEmpty());
		}
		assertEquals(Arrays.asList("onExit", "onNo3rdExiterProvide"), calls);
	}
}
