/*
 * Checks the app's HTTP helpers against the API stub. NetComTools.getNetJson hands JSON, or an
 * error string, to a JsonDataListener on the main thread. HttpRequest gives two back-to-back
 * requests each their own listener. HttpAtt asks for a question's detail over https. The answer
 * array holds a callback's value and thread, and await polls it while idling the main looper.
 */
package com.evratix.chuyouyun.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.utils.PreferenceUtil;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NetComToolsTest {
	/**
	 * Slot 0 holds the result or error, slot 1 the thread it arrived on. JUnit makes a new test
	 * instance per test, so each test starts with both slots null.
	 */
	private final Object[] answer = new Object[2];

	@BeforeClass
	public static void server() {
		// The stub is started once for the class, before any test sends a request.
		ApiServer.ensureStarted();
	}

	@Before
	public void newProcess() throws Exception {
		AppDriver.newProcess();
	}

	private JsonDataListener listener() {
		return new JsonDataListener() {
			@Override
			public void OnReceive(JSONObject result) {
				answer[0] = result;
				answer[1] = Thread.currentThread();
			}

			@Override
			public void OnError(String error) {
				answer[0] = error;
				answer[1] = Thread.currentThread();
			}
		};
	}

	/**
	 * Up to 500 rounds of a 10 ms sleep, each followed by idling the main looper so that a
	 * callback posted there can run: about 5 s at most. It then requires that the callback ran on
	 * the main looper's thread.
	 */
	private Object await() throws InterruptedException {
		for (int i = 0; i < 500 && answer[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no callback", answer[0]);
		assertSame(Looper.getMainLooper().getThread(), answer[1]);
		return answer[0];
	}

	@Test
	public void jsonFromTheServerReachesTheCallbackOnTheMainThread() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The tokens are stored first so that getTokenString adds them; the stub answers User/show
		// for them with alice's profile.
		PreferenceUtil.getInstance(app).putString("oauth_token", "token-alice");
		PreferenceUtil.getInstance(app).putString("oauth_token_secret", "secret-alice");
		NetComTools.getInstance(app).getNetJson("http://demo.example/index.php?app=api&mod=User&act=show"
				+ Utils.getTokenString(app), listener());

		JSONObject result = (JSONObject) await();
		assertEquals(0, result.getInt("code"));
		assertEquals("alice", result.getJSONObject("data").getString("uname"));
	}

	@Test
	public void aFailedRequestReachesOnErrorOnTheMainThread() throws Exception {
		// The stub has no such path, so the listener's OnError gets a String.
		NetComTools.getInstance(RuntimeEnvironment.getApplication())
				.getNetJson("http://demo.example/missing", listener());

		assertEquals(String.class, await().getClass());
	}

	@Test
	public void twoRequestsInARowThroughHttpRequestEachReachTheirOwnListener() throws Exception {
		final String[] got = new String[2];
		HttpRequest http = HttpRequest.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 2; i++) {
			// The index is copied into n so that each listener writes its own slot; the second
			// request is sent without waiting for the first.
			final int n = i;
			http.getNetJSON("http://demo.example/index.php?app=api&mod=" + (i == 0 ? "Teacher&act=getTeacherList" : "Album&act=getAlbumList"),
					new JsonDataListener() {
						public void OnReceive(JSONObject result) {
							got[n] = result.toString();
						}

						public void OnError(String error) {
							got[n] = error;
						}
					});
		}
		// Unlike await, this loop only sleeps and never idles the main looper.
		for (int i = 0; i < 500 && (got[0] == null || got[1] == null); i++) {
			Thread.sleep(10);
		}
		assertTrue(got[0], got[0] != null && got[0].contains("王老师"));
		assertTrue(got[1], got[1] != null && got[1].contains("界面设计大全"));
	}

	@Test
	public void aQuestionsFollowStateIsAskedOverHttps() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Receiver_ss.isnet(app);
		// The handler runs on the main looper and records msg.what and its thread, so await can
		// check both.
		HttpAtt.getAtt(app, "1", "1", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answer[0] = msg.what;
				answer[1] = Thread.currentThread();
			}
		});
		await();
		boolean https = false;
		for (String line : ApiServer.accessLog()) {
			// Each log line is scanned with |=, so any https GET for the question's detail
			// anywhere in the log passes.
			https |= line.startsWith("GET https /index.php?app=api&mod=Wenda&act=detail");
		}
		assertTrue(https);
	}
}
