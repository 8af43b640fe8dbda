/*
 * Interactive console that drives the app under Robolectric. run starts either the SanGuoGame
 * activity or a FragmentActivity with the SDK initialised, then reads commands from standard input
 * line by line. A command acts on the project by reflection (call, sdk), acts on the screen (tap,
 * type, item, button, back), or lets time pass (wait). After each command, show settles the main
 * looper and prints what changed: started activities, engine calls, toasts, the dialog,
 * notifications, alarms and the visible screen. The screen stack, the host, and the counters and
 * sets of things already seen persist across commands, so only new events are printed.
 */
package com.jaeger.sanguo.uc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualemex.game.MEGameConfig;
import com.qualemex.game.MEGameProxy;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEUserListener;
import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MEDelegate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stub.platform.PlatformServer;
import support.Idle;

/**
 * The two starts: {@code game} runs SanGuoGame with the engine stand-ins, {@code sdk} a plain host
 * activity with the ME SDK on channel ATME; both with the platform stand-in, under Robolectric, reading console commands
 * from standard input until quit or end of input. Started by main through JUnitCore (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
	/**
	 * Tried in order by project() for a name without a dot; the first package that holds a class
	 * of that name wins.
	 */
	private static final String[] PACKAGES = { "com.jaeger.util.", "com.jaeger.sanguo.uc.", "cn.lorleza.game.",
			"com.qualemex.game.", "com.qualemex.game.atme." };

	/**
	 * Activity controllers, top first. open pushes and show pops finished ones, so peek is the
	 * screen that commands act on.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/**
	 * The first activity opened and never replaced. It receives Context parameters, resolves view
	 * ids and supplies the alarm service.
	 */
	private Activity host;
	/**
	 * How many toasts and engine calls have already been printed; show prints only the entries
	 * past these indexes.
	 */
	private int toasts, engine;
	/** Notifications printed so far; one posted again under the same id replaces the one shown and is printed anew. */
	private final Set<Notification> notes = new HashSet<>();
	/** Each alarm seen so far and how many ms of {@code wait} have passed since it was set (wall time passes too). */
	private final Map<ScheduledAlarm, Long> alarms = new HashMap<>();

	/**
	 * Runs this class as a JUnit test so Robolectric sets up the Android environment. The first
	 * argument (game or sdk, default game) reaches run through a system property.
	 */
	public static void main(String[] args) {
		System.setProperty("console.start", args.length > 0 ? args[0] : "game");
		Result result = JUnitCore.runClasses(GameConsole.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exit status is 0 only when the test passed; System.exit also runs the shutdown hook that
		// prints the end marker.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The platform server is running before any activity is set up.
		PlatformServer.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("== process ended")));
		// In sdk mode a bare FragmentActivity hosts the SDK. It is initialised for MEChannel.ATME
		// with printing callbacks, so every init result and user event shows up on the console.
		if ("sdk".equals(System.getProperty("console.start"))) {
			open(Robolectric.buildActivity(FragmentActivity.class));
			MEGameConfig config = new MEGameConfig();
			config.setChannel(MEChannel.ATME);
			config.setProductId("YOUR_PRODUCT_ID");
			config.setSignKey("YOUR_SIGN_KEY");
			MEGameProxy.instance().initWithConfig(host, config, (MEDelegate.CommonResult) printer(MEDelegate.CommonResult.class));
			MEGameProxy.instance().setUserListener(host, (MEUserListener) printer(MEUserListener.class));
		} else {
			open(Robolectric.buildActivity(SanGuoGame.class));
		}
		System.out.println("== " + host.getClass().getSimpleName() + " started; commands: call, sdk, tap, type, item, button, back, wait, quit");
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// The loop ends at end of input as well as on quit. Blank lines, and lines whose first
		// word starts with #, are skipped without echo.
		for (String line; (line = in.readLine()) != null;) {
			List<String> words = words(line);
			if (words.isEmpty() || words.get(0).startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			if (words.get(0).equals("quit")) {
				break;
			}
			// The two steps run in separate try blocks. A failing command still gets the screen
			// printed, and a failure while printing is reported instead of ending the session.
			for (int step = 0; step < 2; step++) {
				try {
					if (step == 0) {
						command(words.get(0), words.subList(1, words.size()));
					} else {
						show();
					}
				} catch (Throwable e) {
					// Reflective calls wrap the called method's own exception, so its cause is
					// printed instead.
					System.out.println("  error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
				}
			}
		}
	}

	/**
	 * Dispatches one command. A missing argument word throws IndexOutOfBoundsException, which run
	 * prints as an error.
	 */
	private void command(String name, List<String> a) throws Exception {
		switch (name) {
		case "call":
			// call Class method words…: calls a static method, or an instance method on the
			// class's getInstance(); for example, call SDKManager initServer 7 七区.
			invoke(project(a.get(0)), null, a.get(1), a.subList(2, a.size()));
			break;
		case "sdk":
			// sdk method words…: calls an MEGameProxy method on its singleton.
			invoke(MEGameProxy.class, MEGameProxy.instance(), a.get(0), a.subList(1, a.size()));
			break;
		case "tap":
			view(a.get(0)).performClick();
			break;
		case "type":
			((TextView) view(a.get(0))).setText(String.join(" ", a.subList(1, a.size())));
			break;
		case "item":
			// A Spinner takes a selection. Other adapter views get a click with a freshly built
			// row view, its position and its id, as a tap on that row would give.
			AdapterView<?> list = (AdapterView<?>) view(a.get(0));
			int position = Integer.parseInt(a.get(1));
			if (list instanceof Spinner) {
				list.setSelection(position);
			} else {
				list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
			}
			break;
		case "button":
			// Any word other than positive or negative means the neutral button.
			int which = a.get(0).equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: a.get(0).equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
			if (!(dialog() instanceof AlertDialog)) {
				throw new IllegalStateException("no dialog with buttons is showing");
			}
			((AlertDialog) dialog()).getButton(which).performClick();
			break;
		case "back":
			// The dialog is taken once, so the down and the up event both go to the same window
			// even if the down closes the dialog.
			Dialog dialog = dialog();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (dialog != null) {
					dialog.dispatchKeyEvent(key);
				} else {
					// Without a dialog the key goes to the top activity, whose back handling may
					// finish it; show then pops that screen.
					top().dispatchKeyEvent(key);
				}
			}
			break;
		case "wait":
			// wait takes a number of milliseconds.
			pass(Long.parseLong(a.get(0)));
			break;
		default:
			System.out.println("  unknown command");
		}
	}

	/** Lets ms pass on the main looper and, as the device does, fires each alarm that falls due meanwhile. */
	private void pass(long ms) {
		// Alarms come from the host's AlarmManager shadow. The loop runs the looper in slices up
		// to the next due alarm, fires that alarm, and goes on with what is left of ms.
		ShadowAlarmManager manager = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
		while (true) {
			ScheduledAlarm due = null;
			long in = ms;
			for (ScheduledAlarm alarm : manager.getScheduledAlarms()) {
				// Time still to go is the trigger time minus the wall clock minus the ms already
				// waited here, never below 0. For example, with ms=1000 and one alarm due in 300
				// with nothing waited, left=300. The looper then runs 300 ms, the alarm fires, and
				// the next round has 700 ms.
				long left = Math.max(0, alarm.triggerAtTime - System.currentTimeMillis() - alarms.getOrDefault(alarm, 0L));
				// <= keeps the last of equally near alarms and lets an alarm due exactly at the
				// end of ms still fire.
				if (left <= in) {
					due = alarm;
					in = left;
				}
			}
			final long step = in;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			ms -= step;
			// Every tracked alarm, including the due one, is credited with the slice just run.
			alarms.replaceAll((alarm, passed) -> passed + step);
			// No alarm fell within the rest of ms, so that whole rest has just been run.
			if (due == null) {
				return;
			}
			Long passed = alarms.remove(due);
			manager.fireAlarm(due);
			for (ScheduledAlarm next : manager.getScheduledAlarms()) {
				// Alarms not yet tracked, such as one set again by the fired alarm, start with the
				// fired alarm's waited ms, or 0 if it was never tracked.
				alarms.putIfAbsent(next, passed == null ? 0L : passed);
			}
			// Runs the work that firing the alarm queued before the next slice is measured.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A project class by simple or full name. */
	private static Class<?> project(String name) throws ClassNotFoundException {
		// A name containing a dot is used as it is, so every round tries that same name.
		for (String pkg : PACKAGES) {
			try {
				return Class.forName(name.contains(".") ? name : pkg + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException(name);
	}

	/**
	 * Calls the method of that name whose typed parameters take the words: Context/Activity parameters get the host,
	 * callbacks a printing one, a HashMap or Bundle the remaining key=value words. An instance method of a class
	 * without a target is called on its getInstance().
	 */
	private void invoke(Class<?> cls, Object target, String name, List<String> words) throws Exception {
		// getMethods lists only public methods, inherited ones included, in no set order. Among
		// overloads, the first one that fits the words is called.
		for (Method m : cls.getMethods()) {
			if (!m.getName().equals(name)) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] values = new Object[types.length];
			Iterator<String> it = words.iterator();
			boolean fits = true;
			// Parameters are filled left to right. Only plain values take words, in order; a
			// context or callback parameter takes none.
			for (int i = 0; i < types.length && fits; i++) {
				Class<?> t = types[i];
				// A parameter type the host is not an instance of, such as a narrower Activity
				// subclass, rejects this method.
				if (Context.class.isAssignableFrom(t)) {
					values[i] = host;
					fits = t.isInstance(host);
				} else if (t == MEDelegate.CommonResult.class || t.isInterface() && t.getName().startsWith("com.qualemex")) {
					values[i] = printer(t);
				} else if (t == HashMap.class || t == Bundle.class) {
					// A map or Bundle takes every remaining word as key=value, and a word without
					// = gives an empty value. Any later plain parameter then finds no word, so the
					// method does not fit.
					HashMap<String, String> map = new HashMap<>();
					Bundle bundle = new Bundle();
					while (it.hasNext()) {
						String[] kv = it.next().split("=", 2);
						map.put(kv[0], kv.length > 1 ? kv[1] : "");
						bundle.putString(kv[0], kv.length > 1 ? kv[1] : "");
					}
					// An empty Bundle is passed as null; an empty HashMap is passed as it is.
					values[i] = t == HashMap.class ? map : map.isEmpty() ? null : bundle;
				} else if (it.hasNext()) {
					// convert throws on a word that does not parse. That ends the whole call with
					// an error rather than trying the next overload.
					values[i] = convert(it.next(), t);
				} else {
					fits = false;
				}
			}
			// Leftover words also reject the method.
			if (!fits || it.hasNext()) {
				continue;
			}
			if (target == null && !Modifier.isStatic(m.getModifiers())) {
				// This target is used for this call only. A class without a public getInstance
				// throws NoSuchMethodException, which run prints.
				target = cls.getMethod("getInstance").invoke(null);
			}
			Object result = m.invoke(target, values);
			if (m.getReturnType() != void.class) {
				System.out.println("  returned: " + result);
			}
			return;
		}
		System.out.println("  no method " + cls.getSimpleName() + "." + name + " that takes " + words);
	}

	/**
	 * Parses a word for numeric and boolean parameter types; any other type, String included, gets
	 * the word itself. Boolean.valueOf gives false for every word except true, in any case.
	 */
	private static Object convert(String word, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return Integer.valueOf(word);
		} else if (t == long.class || t == Long.class) {
			return Long.valueOf(word);
		} else if (t == float.class || t == Float.class) {
			return Float.valueOf(word);
		} else if (t == double.class || t == Double.class) {
			return Double.valueOf(word);
		} else if (t == boolean.class || t == Boolean.class) {
			return Boolean.valueOf(word);
		}
		return word;
	}

	/** A callback that prints what it is given. */
	private static Object printer(Class<?> type) {
		// CommonResult gets its own implementation that prints its result and Bundle. Every other
		// type is implemented by a dynamic Proxy, which needs an interface.
		if (type == MEDelegate.CommonResult.class) {
			return new MEDelegate.CommonResult() {
				@Override
				public void onComplete(MEResult ret, Bundle info) {
					System.out.println("  callback onComplete: " + text(ret) + " " + text(info));
				}
			};
		}
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Object methods answer without printing: equals by identity, hashCode by identity
			// hash, and toString as the type's simple name.
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0]
						: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
			}
			StringBuilder line = new StringBuilder("  callback " + method.getName() + ":");
			// A method without arguments arrives with args null.
			for (Object arg : args == null ? new Object[0] : args) {
				line.append(' ').append(text(arg));
			}
			System.out.println(line);
			return null;
		});
	}

	/**
	 * Readable form for console lines. An MEResult shows as code, message and local message; a
	 * Bundle as {key=value, ...}; anything else through String.valueOf.
	 */
	private static String text(Object o) {
		if (o instanceof MEResult) {
			MEResult r = (MEResult) o;
			return "code " + r.getCode() + " \"" + r.getMsg() + "\" (" + r.getMsgLocal() + ")";
		}
		if (o instanceof Bundle) {
			Bundle b = (Bundle) o;
			return b.keySet().stream().map(k -> k + "=" + b.get(k)).collect(Collectors.joining(", ", "{", "}"));
		}
		return String.valueOf(o);
	}

	/**
	 * Splits on spaces outside double quotes; the quotes are dropped and may join spaces into one
	 * word. For example, type me_login_pwd "a b" gives [type, me_login_pwd, a b]. Runs of spaces
	 * make no empty words.
	 */
	private static List<String> words(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : line.trim().toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				// A quote starts a word even if nothing follows, so "" alone yields one empty
				// word.
				word = word == null ? new StringBuilder() : word;
			} else if (c == ' ' && !quoted) {
				if (word != null) {
					words.add(word.toString());
				}
				word = null;
			} else {
				word = (word == null ? new StringBuilder() : word).append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words;
	}

	/**
	 * Pauses the current top before pushing the new screen; setup then takes it through create,
	 * start and resume until it is visible.
	 */
	private void open(ActivityController<? extends Activity> screen) {
		if (!screens.isEmpty()) {
			screens.peek().pause();
		}
		screens.push(screen);
		screen.setup();
		host = host == null ? screen.get() : host;
	}

	private Activity top() {
		return screens.peek().get();
	}

	/** The topmost dialog still showing (Robolectric keeps every dialog shown, latest last), or null. */
	private static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View view(String name) {
		// Ids are looked up by name in R's package; an unknown name gives 0 and so the error
		// below.
		int id = host.getResources().getIdentifier(name, "id", R.class.getPackage().getName());
		Dialog dialog = dialog();
		// A showing dialog is searched first. The top activity is searched only when there is no
		// dialog or the dialog lacks the view.
		View view = id == 0 || dialog == null ? null : dialog.findViewById(id);
		view = view != null || id == 0 ? view : top().findViewById(id);
		if (view == null) {
			throw new IllegalArgumentException("no view " + name + " on the screen");
		}
		return view;
	}

	/** Runs what is due on the main looper until no HTTP request is open and nothing new has happened for a moment. */
	private static void settle() {
		// quiet[0] is when the fingerprint last changed, and quiet[1] is the fingerprint itself:
		// the log count times 1000 plus the number of live threads. A new log line, or a thread
		// starting or ending, therefore counts as activity.
		final long[] quiet = { System.currentTimeMillis(), -1 };
		Idle.until(() -> {
			long now = System.currentTimeMillis(), seen = ShadowLog.getLogs().size() * 1000L + Thread.activeCount();
			if (seen != quiet[1]) {
				quiet[0] = now;
				quiet[1] = seen;
			}
			// Done once nothing has changed for 200 ms and no thread named MEHttpClient is alive.
			// The result of Idle.until is not checked, so show carries on either way.
			return now - quiet[0] >= 200 && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("MEHttpClient"));
		}, 5000);
	}

	/** Prints what a person would see now. */
	private void show() throws Exception {
		// Settles first so everything the command set off has finished before anything is read.
		settle();
		Context app = RuntimeEnvironment.getApplication();
		// Each activity started since the last show is printed. One that names an Activity class
		// is opened on the stack with its intent and settled, so an activity it starts in turn is
		// also picked up by this loop.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("  activity started: " + (started.getComponent() != null ? started.getComponent()
					: started.getAction() + " " + started.getData() + " " + started.getType())
					+ (started.getExtras() == null ? "" : " " + text(started.getExtras())));
			Class<?> cls = started.getComponent() == null ? null : Class.forName(started.getComponent().getClassName());
			if (cls != null && Activity.class.isAssignableFrom(cls)) {
				open(Robolectric.buildActivity(cls.asSubclass(Activity.class), started));
				settle();
			}
		}
		// Finished screens are torn down top first and the one below is resumed. The first screen
		// is never popped, so a finished host shows as (finished).
		while (screens.size() > 1 && top().isFinishing()) {
			screens.pop().pause().stop().destroy();
			screens.peek().resume();
			settle();
		}
		List<String> calls = Idle.engineCalls();
		// Only entries past the printed counters are new; the counters advance as the entries
		// print.
		for (; engine < calls.size(); engine++) {
			System.out.println("  engine: " + calls.get(engine));
		}
		List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			// The toast text is read from the shadow's private text field.
			System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		Dialog dialog = dialog();
		if (dialog instanceof AlertDialog) {
			StringBuilder line = new StringBuilder("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | "
					+ shadowOf((AlertDialog) dialog).getMessage());
			for (String which : new String[] { "positive", "negative", "neutral" }) {
				View b = ((AlertDialog) dialog).getButton(which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
						: which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
				if (b != null && b.getVisibility() == View.VISIBLE) {
					line.append(" [").append(which).append(": ").append(((TextView) b).getText()).append(']');
				}
			}
			System.out.println(line);
		} else if (dialog != null) {
			System.out.println("  dialog: " + dialog.getClass().getSimpleName() + " " + shadowOf(dialog).getTitle());
		}
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (Notification note : posted) {
			// Set.add returns false for a notification already printed, so only new ones appear.
			if (!notes.add(note)) {
				continue;
			}
			Bundle extras = note.extras;
			System.out.println("  notification: " + extras.get(Notification.EXTRA_TITLE) + " | " + extras.get(Notification.EXTRA_TEXT));
		}
		List<ScheduledAlarm> set = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		int before = alarms.size();
		for (ScheduledAlarm alarm : set) {
			// putIfAbsent returns null only for an alarm not seen before. That alarm is printed
			// once, with whole wall-clock seconds to go (60500 ms gives 60) and its interval.
			if (alarms.putIfAbsent(alarm, 0L) == null) {
				System.out.println("  alarm set: in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s, every "
						+ alarm.interval / 1000 + " s, for " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
			}
		}
		// Alarms no longer scheduled are forgotten. The printed cancel count is the net drop, so 3
		// before and 2 now gives 1.
		alarms.keySet().retainAll(set);
		if (set.size() < before) {
			System.out.println("  alarms cancelled: " + (before - set.size()));
		}
		StringBuilder screen = new StringBuilder("  screen: " + top().getClass().getSimpleName());
		// The null check covers a fragment manager that returns no list; only visible fragments
		// are listed after the activity name.
		if (top() instanceof FragmentActivity && ((FragmentActivity) top()).getSupportFragmentManager().getFragments() != null) {
			for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible()) {
					screen.append(" / ").append(f.getClass().getSimpleName());
				}
			}
		}
		System.out.println(top().isFinishing() ? screen + " (finished)" : screen);
	}
}
