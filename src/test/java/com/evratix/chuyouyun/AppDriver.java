package com.evratix.chuyouyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.global.ChuYouApp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import apistub.ApiServer;

/**
 * Plays the Android host for the app under Robolectric: starts LauncherActivity, follows the
 * activities and services the app starts, lets the network answer, and acts as a user would
 * (type, click, back). Used by the tests and by the start command (Start).
 */
public class AppDriver {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<String> toasts = new ArrayList<>();
	private Toast lastToast;
	private static Map<Field, Object> initialStatics;

	private AppDriver(boolean newInstall) {
		ApiServer.ensureStarted();
		// a phone is used by touch
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		try {
			if (newInstall) {
				ApiServer.reset();
			}
			newProcess();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each start is a new process of the app: its static fields go back to the values they had
	 * when its classes were first loaded in this JVM, without the objects made since (and the
	 * application is the current one).
	 */
	public static void newProcess() throws Exception {
		if (initialStatics == null) {
			initialStatics = new HashMap<>();
			Path classes = Paths.get("target/classes");
			try (Stream<Path> files = Files.walk(classes.resolve("com/evratix/chuyouyun"))) {
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
					String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
					for (Field field : Class.forName(name, true, AppDriver.class.getClassLoader()).getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
							field.setAccessible(true);
							Object value = field.get(null);
							// singletons and contexts that a test before this one may have made
							boolean made = value instanceof Context || value instanceof Handler
									|| value != null && value.getClass().getName().startsWith("com.evratix.chuyouyun.");
							initialStatics.put(field, made ? null : value);
						}
					}
				}
			}
		}
		for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
			entry.getKey().set(null, entry.getValue());
		}
		Field instance = ChuYouApp.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, RuntimeEnvironment.getApplication());
	}

	/** A new install of the app, against the server's seed data, showing the given screen. */
	public static AppDriver startAt(Intent intent) {
		AppDriver driver = new AppDriver(true);
		driver.open(intent);
		return driver.settle();
	}

	public static AppDriver startAt(Class<? extends Activity> activity) {
		return startAt(new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	/** A new install started from its launcher activity, past the splash. */
	public static AppDriver launch() {
		return startAt(com.evratix.chuyouyun.activity.LauncherActivity.class).idleFor(2100);
	}

	/** Ends this run of the app and starts it again from the launcher, keeping what it stored. */
	public AppDriver relaunch() {
		while (!stack.isEmpty()) {
			close(stack.remove(stack.size() - 1));
		}
		AppDriver driver = new AppDriver(false);
		driver.open(new Intent(RuntimeEnvironment.getApplication(), com.evratix.chuyouyun.activity.LauncherActivity.class));
		return driver.idleFor(2100);
	}

	/** Opens a screen as the app itself would (for what another screen hands on). */
	public AppDriver start(Intent intent) {
		open(intent);
		return settle();
	}

	/** Logs in from the login screen with a seeded account. */
	public AppDriver login(String account, String password) {
		current(com.evratix.chuyouyun.activity.LoginActivity.class);
		return type("user_name", account).type("password", password).click("login_btn");
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == type) {
					while (stack.size() > i) {
						close(stack.remove(stack.size() - 1));
					}
					break;
				}
			}
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	private void close(ActivityController<? extends Activity> controller) {
		controller.pause().stop().destroy();
	}

	/** Runs what is due on the main thread, then follows started activities and finished ones. */
	private boolean step() {
		shadowOf(Looper.getMainLooper()).idle();
		boolean changed = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
			changed = true;
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				open(next);
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				close(stack.remove(i));
				changed = true;
				if (i == stack.size() && i > 0) {
					stack.get(i - 1).resume();
				}
			}
		}
		if (ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the given time pass on the app's clock, following what happens. */
	public AppDriver idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		return settle();
	}

	/** Lets background work (network, worker threads) finish for a moment. */
	public AppDriver settle() {
		for (int i = 0; i < 20; i++) {
			step();
			sleep(25);
		}
		step();
		return this;
	}

	/** Waits until the screen shows the text, or fails after ten seconds. */
	public AppDriver await(String text) {
		for (int i = 0; i < 400; i++) {
			step();
			if (screen().contains(text)) {
				return this;
			}
			sleep(25);
		}
		throw new AssertionError("\"" + text + "\" not shown on " + describe());
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T current(Class<T> type) {
		Activity activity = current();
		if (!type.isInstance(activity)) {
			throw new AssertionError("expected " + type.getSimpleName() + " but on " + describe());
		}
		return (T) activity;
	}

	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	private View find(String id) {
		int number = current().getResources().getIdentifier(id, "id", current().getPackageName());
		View view = findShown(root(), number);
		if (view == null) {
			view = root().findViewById(number);
		}
		if (view == null) {
			throw new AssertionError("no view " + id + " on " + describe());
		}
		return view;
	}

	/** The shown view with the id (a shown list's header and footer rows count, even off screen). */
	private static View findShown(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof AbsListView && view.findViewById(id) != null) {
			return view.findViewById(id);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findShown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public AppDriver type(String id, String text) {
		((EditText) find(id)).setText(text);
		return this;
	}

	public AppDriver click(String id) {
		View view = find(id);
		if (!view.performClick()) {
			throw new AssertionError(id + " does nothing on " + describe());
		}
		return settle();
	}

	/** Ticks or clears a check box. */
	public AppDriver check(String id) {
		((CompoundButton) find(id)).performClick();
		return settle();
	}

	/** Taps what shows the text: the view itself when it takes taps, else its list row. */
	public AppDriver clickText(String text) {
		View view = findText(root(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + describe());
		}
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		return settle();
	}

	private static View findText(View view, String text) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Scrolls the list to its last row. */
	public AppDriver scrollToEnd(String id) {
		AbsListView list = (AbsListView) find(id);
		list.setSelection(list.getCount() - 1);
		return settle();
	}

	/** Scrolls the list to its top and pulls it down as far as a finger goes. */
	public AppDriver pullDown(String id) {
		AbsListView list = (AbsListView) find(id);
		list.setSelection(0);
		settle();
		long now = SystemClock.uptimeMillis();
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 1000 },
				{ MotionEvent.ACTION_UP, 1000 } }) {
			list.onTouchEvent(MotionEvent.obtain(now, now, move[0], 10, move[1], 0));
		}
		return settle();
	}

	public AppDriver back() {
		Activity activity = current();
		if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
				| !activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
			activity.onBackPressed();
		}
		return settle();
	}

	/** The toasts shown so far, in order. */
	public List<String> toasts() {
		step();
		return toasts;
	}

	/** The visible texts of the current screen (or its open dialog), joined by " | ". */
	public String screen() {
		StringBuilder out = new StringBuilder();
		collect(root(), out);
		return out.toString();
	}

	private void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText()
					: view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (shown.length() > 0) {
				out.append(out.length() > 0 ? " | " : "").append(shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public String describe() {
		return current().getClass().getSimpleName() + ": " + screen();
	}
}
