package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

import stub.platform.PlatformServer;

/** Runs the main looper for the tests and the console while replies arrive from other threads. */
public final class Idle {
	/** Tag under which the native engine stand-in logs each call that reaches Lua. */
	public static final String ENGINE_TAG = "cocos2dlua";

	private Idle() {
	}

	/** Runs what is due on the main looper until the condition holds or the time is out; answers the condition. */
	public static boolean until(BooleanSupplier condition, long timeoutMs) {
		// The deadline is wall-clock time, because idle() only runs tasks already due and never
		// advances the looper's clock.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Idle first, so a condition met by queued work holds even with a timeout of 0.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The pause gives other threads' replies time to post before the next pass.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Holds the platform stand-in's replies on path (e.g. "/sms/send"); the answered release lets them go and delivers them. */
	public static Runnable hold(final String path) {
		final CountDownLatch latch = new CountDownLatch(1);
		final PlatformServer.Endpoint[] real = new PlatformServer.Endpoint[1];
		real[0] = PlatformServer.start().on(path, form -> {
			latch.await();
			return real[0].handle(form);
		});
		return () -> {
			latch.countDown();
			// real[0] is the endpoint that was on the path before. Putting it back means later
			// requests on the path go straight through.
			PlatformServer.start().on(path, real[0]);
			replies();
		};
	}

	/** Waits until no SDK request is under way, then runs on the main looper what their replies posted; answers whether they all ended in time. */
	public static boolean replies() {
		// Requests are found by the "MEHttpClient" thread name. If any is still running after 10
		// seconds, the main looper is still run and false is answered.
		boolean ended = until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "MEHttpClient".equals(t.getName())), 10000);
		shadowOf(Looper.getMainLooper()).idle();
		return ended;
	}

	/** The engine callback lines logged so far, oldest first. */
	public static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ENGINE_TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** Waits until an engine callback line starting with the prefix is logged; answers it or null. */
	public static String engineCall(final String prefix, long timeoutMs) {
		final String[] found = new String[1];
		until(() -> {
			// Every pass scans all logged lines, so the oldest matching line wins.
			for (String call : engineCalls()) {
				if (call.startsWith(prefix)) {
					found[0] = call;
					return true;
				}
			}
			return false;
		}, timeoutMs);
		// Null when no line matched before the timeout.
		return found[0];
	}
}
