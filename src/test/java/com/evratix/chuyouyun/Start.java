package com.evratix.chuyouyun;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start command: the API server stand-in, then the app from LauncherActivity under
 * Robolectric as its host. Prints each screen's class and visible text, and takes a user's
 * actions from standard input, one a line:
 * type ID TEXT, click ID, tap TEXT, scroll ID, pull ID, rate ID STARS, item ID POSITION, back,
 * wait MILLIS, quit. The screen is as tall as the tests' one, so that lists show their rows.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getMessage());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w360dp-h2400dp")
	public static class Session {
		private String shown = "";
		private int toasts;

		private void print(AppDriver app) {
			String screen = app.describe();
			if (!screen.equals(shown)) {
				System.out.println("== " + screen);
				shown = screen;
			}
			while (toasts < app.toasts().size()) {
				System.out.println("toast: " + app.toasts().get(toasts++));
			}
		}

		@Test
		public void run() throws Exception {
			AppDriver app = AppDriver.launch();
			print(app);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				String[] words = line.trim().split(" ", 3);
				try {
					switch (words[0]) {
					case "type":
						app.type(words[1], words.length > 2 ? words[2] : "");
						break;
					case "click":
						app.click(words[1]);
						break;
					case "tap":
						app.clickText(line.trim().split(" ", 2)[1]);
						break;
					case "scroll":
						app.scrollToEnd(words[1]);
						break;
					case "pull":
						app.pullDown(words[1]);
						break;
					case "rate":
						app.rate(words[1], Float.parseFloat(words[2]));
						break;
					case "item":
						app.clickItem(words[1], Integer.parseInt(words[2]));
						break;
					case "back":
						app.back();
						break;
					case "wait":
						app.idleFor(Long.parseLong(words[1]));
						break;
					case "quit":
						return;
					default:
						System.out.println("commands: type ID TEXT, click ID, tap TEXT, scroll ID, pull ID, rate ID STARS,"
								+ " item ID POSITION, back, wait MILLIS, quit");
					}
				} catch (AssertionError e) {
					System.out.println(e.getMessage());
				}
				print(app);
			}
		}
	}
}
