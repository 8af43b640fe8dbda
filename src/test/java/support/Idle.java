package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** Runs the main looper for the tests and the console while replies arrive from other threads. */
public final class Idle {
	/** Tag under which the native engine stand-in logs each call that reaches Lua. */
	public static final String ENGINE_TAG = "cocos2dlua";

	private Idle() {
	}

	/** Runs what is due on the main looper until the condition holds or the time is out; answers the condition. */
	public static boolean until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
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
			for (String call : engineCalls()) {
				if (call.startsWith(prefix)) {
					found[0] = call;
					return true;
				}
			}
			return false;
		}, timeoutMs);
		return found[0];
	}
}
