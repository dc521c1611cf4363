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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.global.ChuYouApp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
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
	/** The request code of each open activity that was started for a result. */
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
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
		return startAt(com.evratix.chuyouyun.activity.LauncherActivity.class).idleFor(2100).pastSplash();
	}

	/** The splash hands over from a worker thread of its own, which a busy machine may run late. */
	private AppDriver pastSplash() {
		for (int i = 0; i < 400 && current() instanceof com.evratix.chuyouyun.activity.LauncherActivity; i++) {
			step();
			sleep(25);
		}
		return this;
	}

	/** Ends this run of the app and starts it again from the launcher, keeping what it stored. */
	public AppDriver relaunch() {
		while (!stack.isEmpty()) {
			close(stack.remove(stack.size() - 1));
		}
		AppDriver driver = new AppDriver(false);
		driver.open(new Intent(RuntimeEnvironment.getApplication(), com.evratix.chuyouyun.activity.LauncherActivity.class));
		return driver.idleFor(2100).pastSplash();
	}

	/** Makes the current screen anew from its saved state, as a phone does after a rotation. */
	public AppDriver recreate() {
		stack.get(stack.size() - 1).recreate();
		return settle();
	}

	/** Opens a screen as the app itself would (for what another screen hands on). */
	public AppDriver start(Intent intent) {
		open(intent);
		return settle();
	}

	/** Has the server answer mod/act with a reply the app cannot read (no numeric code) while the steps run; gives the number of calls. */
	public static int unreadableAnswer(String mod, String act, Runnable steps) {
		return answered(mod, act, steps, () -> new org.json.JSONObject("{\"code\":\"?\",\"msg\":\"?\",\"data\":null}"));
	}

	/** Has the server fail (HTTP 500) on mod/act while the steps run; gives the number of calls. */
	public static int failedAnswer(String mod, String act, Runnable steps) {
		return answered(mod, act, steps, () -> {
			throw new IllegalStateException("the server fails");
		});
	}

	private static int answered(String mod, String act, Runnable steps, Callable<org.json.JSONObject> answer) {
		AtomicInteger calls = new AtomicInteger();
		ApiServer.Handler served = ApiServer.on(mod, act, request -> {
			calls.incrementAndGet();
			return answer.call();
		});
		try {
			steps.run();
		} finally {
			ApiServer.on(mod, act, served);
		}
		return calls.get();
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
			ShadowActivity.IntentForResult forResult = shadowOf(app).getNextStartedActivityForResult();
			if (next.getComponent() != null) {
				open(next);
				if (forResult != null && forResult.requestCode >= 0) {
					requestCodes.put(current(), forResult.requestCode);
				}
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				Activity done = stack.get(i).get();
				close(stack.remove(i));
				changed = true;
				// the screen that asked for the result gets it, as on a phone
				Integer code = requestCodes.remove(done);
				if (code != null && i > 0) {
					shadowOf(stack.get(i - 1).get()).callOnActivityResult(code, shadowOf(done).getResultCode(),
							shadowOf(done).getResultIntent());
				}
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
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			return popup.getContentView();
		}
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

	/** The shown view with the id (tabs kept in the background hold the same ids; a shown list's header and footer rows count, even off screen). */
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
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findShown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view of that id on the current screen (or its open dialog or popup). */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(String id) {
		return (T) find(id);
	}

	/** The shown row of the list that shows the text. */
	public View row(String listId, String text) {
		ListView list = view(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder out = new StringBuilder();
			collect(list.getChildAt(i), out);
			if (out.toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row \"" + text + "\" in " + listId + " on " + describe());
	}

	/** Taps the row of the list that shows the text. */
	public AppDriver clickRow(String listId, String text) {
		tapRow(row(listId, text));
		return settle();
	}

	/** Taps a row of the list that holds it, as a finger on it would. */
	private static void tapRow(View row) {
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	public AppDriver type(String id, String text) {
		((EditText) find(id)).setText(text);
		return this;
	}

	public AppDriver click(String id) {
		View view = find(id);
		// a check box or radio button changes itself even with no listener
		if (!view.performClick() && !(view instanceof CompoundButton)) {
			throw new AssertionError(id + " does nothing on " + describe());
		}
		return settle();
	}

	/** Taps the row of a list that shows the text. */
	public AppDriver clickRow(String text) {
		tapRow(row(text));
		return settle();
	}

	/** Taps the view with the id in the row of a list that shows the text. */
	public AppDriver clickInRow(String text, String id) {
		View view = row(text).findViewById(current().getResources().getIdentifier(id, "id", current().getPackageName()));
		if (view == null || !view.performClick()) {
			throw new AssertionError(id + " does nothing in the row of " + text + " on " + describe());
		}
		return settle();
	}

	/** Taps the item at the position of the list or grid with the id. */
	public AppDriver clickItem(String id, int position) {
		AdapterView<?> list = (AdapterView<?>) find(id);
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		return settle();
	}

	private View row(String text) {
		List<View> found = new ArrayList<>();
		rows(root(), text, found);
		if (found.isEmpty()) {
			throw new AssertionError("no row showing \"" + text + "\" on " + describe());
		}
		return found.get(0);
	}

	private void rows(View view, String text, List<View> found) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				StringBuilder shown = new StringBuilder();
				collect(list.getChildAt(i), shown);
				if (shown.toString().contains(text)) {
					found.add(list.getChildAt(i));
				}
			}
		} else if (view instanceof ViewGroup && view.isShown()) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	/** Taps what shows the text (the whole text, else a part of it): the view itself when it takes taps, else its list row. */
	public AppDriver clickText(String text) {
		View view = findText(root(), text, true);
		if (view == null) {
			view = findText(root(), text, false);
		}
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + describe());
		}
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else if (view.getParent() instanceof AdapterView) {
			tapRow(view);
		} else {
			throw new AssertionError("\"" + text + "\" takes no tap on " + describe());
		}
		return settle();
	}

	private static View findText(View view, String text, boolean whole) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView) {
			String shown = ((TextView) view).getText().toString();
			if (whole ? shown.trim().equals(text) : shown.contains(text)) {
				return view;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text, whole);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Sets the stars of a rating bar, as a finger on it would. */
	public AppDriver rate(String id, float stars) {
		((RatingBar) find(id)).setRating(stars);
		return settle();
	}

	/** Ticks or clears a check box. */
	public AppDriver check(String id) {
		((CompoundButton) find(id)).performClick();
		return settle();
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

	/** Whether the view can be used (a disabled button does nothing when tapped). */
	public boolean enabled(String id) {
		return find(id).isEnabled();
	}

	public AppDriver back() {
		Activity activity = current();
		if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
				| !activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
			activity.onBackPressed();
		}
		return settle();
	}

	/** The text of the view with the id on the current screen. */
	public String text(String id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** Whether a call of this install whose URL holds all the parts went to the server over plain http. */
	public static boolean sentInClear(String... parts) {
		for (String line : ApiServer.accessLog()) {
			boolean all = !line.contains(" https ");
			for (String part : parts) {
				all &= line.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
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
