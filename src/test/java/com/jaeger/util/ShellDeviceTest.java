/*
 * Drives the game's Util helpers through a Robolectric-built SanGuoGame activity and checks what
 * they leave in shadowed system services. It covers alarms and notifications for local reminders,
 * the device id and network level, the update flow with its dialogs, downloaded file and install
 * intent, and pause/resume reaching the engine. The network helper sets connectivity through the
 * ConnectivityManager shadow. The answer helper idles the main looper, then confirms the newest
 * dialog.
 */
package com.jaeger.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.lorleza.game.PushBroadcastReceiver;

import com.jaeger.sanguo.uc.R;
import com.jaeger.sanguo.uc.SanGuoGame;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import support.Idle;

/** Reminders, device answers, the package update, and the GL surface pause/resume reaching the renderer. */
@RunWith(RobolectricTestRunner.class)
public class ShellDeviceTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own activity taken
	 * through setup; the helpers below read system services from it.
	 */
	private final SanGuoGame game = Robolectric.buildActivity(SanGuoGame.class).setup().get();

	@Test
	public void remindersSetDailyAlarmsWhoseBroadcastPostsTheNotificationAndCancelClearsThem() {
		// Request codes are expected to start at the current PushManager.alarmIdIndex, so the test
		// reads it first instead of assuming zero.
		int base = PushManager.alarmIdIndex;
		// before and after bracket the two scheduling calls, so each trigger time must fall in
		// that window shifted by its delay; the second reminder, for example, must trigger between
		// before+120000 and after+120000 ms.
		long before = System.currentTimeMillis();
		Util.sendLocalNotification("体力已满", 60);
		Util.sendLocalNotification("粮草已满", 120);
		long after = System.currentTimeMillis();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		List<ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		for (int i = 0; i < 2; i++) {
			ScheduledAlarm alarm = set.get(i);
			// The seconds passed were 60 and 120, so delay is 60000 ms for i=0 and 120000 ms for
			// i=1, matching the order the alarms were set.
			long delay = (i + 1) * 60 * 1000L;
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
			assertTrue(alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= after + delay);
			ShadowPendingIntent operation = shadowOf(alarm.operation);
			assertTrue(operation.isBroadcastIntent());
			// Each reminder gets its own request code, base then base+1, so the two PendingIntents
			// stay distinct.
			assertEquals(base + i, operation.getRequestCode());
			assertEquals(PushBroadcastReceiver.class.getName(), operation.getSavedIntent().getComponent().getClassName());
		}

		// Firing only the second alarm checks that the broadcast carries that reminder's own text,
		// not the first one's.
		alarms.fireAlarm(set.get(1));
		// Broadcast delivery runs on the main looper, so it is drained before the posted
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("粮草已满", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification is expected to reopen the game activity.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(SanGuoGame.class.getName(), open.getComponent().getClassName());

		// Passed base+2, one past the last id handed out; afterwards no alarm remains and the
		// counter is back to 0.
		Util.cancelAllLocalNotification(base + 2);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, PushManager.alarmIdIndex);
	}

	@Test
	public void uuidStaysTheSameAndNetworkIsTwoOnWifiOneOnMobileZeroWithout() {
		// The id must be non-empty and come back unchanged on a second call.
		String id = Util.getUUID();
		assertFalse(id.isEmpty());
		assertEquals(id, Util.getUUID());

		// Both transports connected give 2; dropping wifi leaves mobile, giving 1; dropping mobile
		// too gives 0. Each network call changes only one type, so this order builds those states.
		network(ConnectivityManager.TYPE_WIFI, true);
		network(ConnectivityManager.TYPE_MOBILE, true);
		assertEquals(2, Util.getNetworkEnvironment());
		network(ConnectivityManager.TYPE_WIFI, false);
		assertEquals(1, Util.getNetworkEnvironment());
		network(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals(0, Util.getNetworkEnvironment());
	}

	@Test
	public void updateOnWifiAsksDownloadsAndInstallsOffWifiWarnsFirstAndAFailedDownloadSaysSo() throws Exception {
		final byte[] apk = "new game package".getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the OS choose a free port, read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Sends the fixed bytes with an exact length so the saved file can be compared byte for
		// byte.
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
		try {
			network(ConnectivityManager.TYPE_WIFI, true);
			Util.updateStart(url);
			// On wifi only the update prompt appears, and agreeing starts the download.
			answer(R.string.updateMsg);
			// The download finishes asynchronously, so the test polls up to 5000 ms for the
			// install activity to be started.
			assertTrue(Idle.until(() -> shadowOf(game).peekNextStartedActivity() != null, 5000));
			Intent install = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent's data path points at the saved file, whose contents must equal
			// what the server sent.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			// Stopped in finally so the port is released even if an assertion fails; the same URL
			// is reused below with no server, so that download fails.
			server.stop(0);
		}

		// Off wifi a warning dialog comes before the update prompt, and the failed download shows
		// the connection-timeout text as a toast.
		network(ConnectivityManager.TYPE_WIFI, false);
		Util.updateStart(url);
		answer(R.string.warnningString);
		answer(R.string.updateMsg);
		String failed = game.getString(R.string.connectionTimeOut);
		assertTrue(Idle.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void glPauseAndResumeReachTheRenderer() {
		// The looper is idled before reading the engine calls, and only the last two entries are
		// compared, so calls recorded earlier don't matter.
		Util.glSurfaceViewOnPause();
		Util.glSurfaceViewOnResum();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = Idle.engineCalls();
		assertEquals(Arrays.asList("handleOnPause", "handleOnResume"), calls.subList(calls.size() - 2, calls.size()));
	}

	private void network(int type, boolean connected) {
		// Detailed and plain states are set to agree, connected or disconnected, and the info is
		// registered for this transport type only, leaving the other type as it was.
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
	}

	/** Checks that the showing dialog says the message, then agrees. */
	private void answer(int message) {
		// Idling first lets the dialog be shown; the latest alert dialog is taken, so the order of
		// answer calls must match the order the dialogs appear.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(game.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
