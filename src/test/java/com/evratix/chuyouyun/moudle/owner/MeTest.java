/*
 * Robolectric tests of the signed-in user's own tab, driven through AppDriver from myPage(). They
 * check what the screens show, what the API server logs and what files and intents result. The
 * helpers read text views and toasts, tap list rows as a real tap would, catch the intents the app
 * starts, and slice the server's access log from a given index. That index is taken before an
 * action, so later checks count only requests made after that point.
 */
package com.evratix.chuyouyun.moudle.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.activity.HomeActivity;
import com.evratix.chuyouyun.activity.LoginActivity;
import com.evratix.chuyouyun.activity.NoteCommentActivity;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.bean.Qa;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.moudle.course.CoursesDetailsActivity;
import com.evratix.chuyouyun.moudle.qa.QaDetailsActivity;
import com.evratix.chuyouyun.moudle.special.SpecialDetailsActivity;
import com.evratix.chuyouyun.utils.ImageFromPhone;
import com.evratix.chuyouyun.utils.Receiver_ss;

import apistub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import apistub.ApiServer;

/** The me tab: my page, profile and avatar, settings, password, favourites, bought lists, notes, Q&A. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * Logs in as the demo user, opens the me tab and waits until the user's name shows.
	 */
	private static AppDriver myPage() {
		return AppDriver.launch().login("alice@demo.example", "alice123").click("home_bottom_owner").await("alice");
	}

	private static String text(AppDriver app, String id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	private static String lastToast(AppDriver app) {
		List<String> toasts = app.toasts();
		return toasts.get(toasts.size() - 1);
	}

	/** Taps the row and answers the screen it asks the host to open (a screen of another part, not followed here). */
	private static Intent opens(AppDriver app, String listId, String text) {
		ListView list = app.view(listId);
		View row = app.row(listId, text);
		// performItemClick needs the row's adapter position and item id so the list's item-click
		// listener gets the same arguments as a real tap.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return opened();
	}

	private static Intent opened() {
		// Robolectric's shadow hands back the next queued start intent and removes it from the
		// queue. The target screen is never created, which is why rows here are checked by intent
		// only.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The stand-in's access log lines from the index on that hold the text. */
	private static List<String> logged(int from, String text) {
		// Gives back only the lines at index from and later that contain text. With from taken as
		// the log size before an action, an empty result means that action sent no such request.
		List<String> lines = ApiServer.accessLog();
		lines = lines.subList(from, lines.size());
		lines.removeIf(line -> !line.contains(text));
		return lines;
	}

	@Test
	public void myPageShowsTheCountsAndWhatIBoughtAndARowOpensIt() {
		AppDriver app = myPage().await("Android 开发实战").await("英语口语 30 天").await("设计师成长");
		// the bought lists ask with my token over https
		assertTrue(ApiServer.accessLog().stream().anyMatch(line -> line.startsWith("GET https /index.php?app=api&mod=Video&act=getBuyVideosList")));
		assertTrue(ApiServer.accessLog().stream().anyMatch(line -> line.startsWith("GET https /index.php?app=api&mod=Album&act=getBuyAlbumsList")));
		// Joining the five counters into one string checks them in a fixed order: courses,
		// questions, notes, following and fans.
		assertEquals("2 4 2 1 0", text(app, "courses_count") + " " + text(app, "qa_count") + " " + text(app, "note_count")
				+ " " + text(app, "attention_count") + " " + text(app, "fans_count"));
		// my token goes with my counts and my name over TLS only
		assertFalse(AppDriver.sentInClear("act=userContent&oauth_token=") || AppDriver.sentInClear("act=show&oauth_token="));

		Intent course = opens(app, "courses_listview", "Android 开发实战");
		assertEquals(CoursesDetailsActivity.class.getName(), course.getComponent().getClassName());
		// Courses arrive as a Serializable extra named data, and the row chosen carries id 2.
		assertEquals(2, ((Courses) course.getSerializableExtra("data")).getId());

		app.click("qa_block").current(OwnerQaActivity.class);
	}

	@Test
	public void theProfileIsSavedAndTheNewNameShowsOnMyPage() {
		AppDriver app = myPage().click("user_info").await("喜欢学习");
		assertEquals("alice", text(app, "nick_name"));
		assertTrue(((RadioButton) app.view("radio_female")).isChecked());

		app.type("nick_name", "alice2").click("radio_male").type("personal_signature", "爱设计");
		// The counter shows the signature length over its limit. The three characters typed give
		// 3/50.
		assertEquals("3/50", text(app, "input_number"));
		app.click("title_right");
		assertEquals("修改成功", lastToast(app));
		app.current(HomeActivity.class);
		app.await("alice2");

		// The profile is opened again to confirm that the signature and gender were saved, not
		// only shown.
		app.click("user_info").await("爱设计");
		assertTrue(((RadioButton) app.view("radio_male")).isChecked());
	}

	@Test
	public void aPickedAndCroppedPictureIsUploadedAndBecomesMyAvatar() throws Exception {
		AppDriver app = myPage().click("user_info").await("alice").click("upload_btn").click("pick_photo");
		Activity profile = app.current(OwnerUserInfo.class);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(profile).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
				.setType("image/*"), Activity.RESULT_OK, new Intent().setData(picked));
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(profile).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*"),
				Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		app.await("更换头像");
		// These are the bytes the app wrote to its cache file and uploaded. They are compared at
		// the end with what the server serves back.
		byte[] sent = Files.readAllBytes(new File(profile.getCacheDir(), "temp_photo.jpg").toPath());

		app.click("back_btn").current(HomeActivity.class);
		// Gives the me tab time to reload the profile. The avatar URL is read from the user_info
		// view's tag.
		app.idleFor(500);
		String avatar = (String) app.view("user_info").getTag();
		assertEquals("http://demo.example/img/upload/face-1-1.jpg", avatar);
		// Fetching the avatar URL and comparing the bytes shows the server holds exactly the
		// uploaded file.
		try (InputStream in = new URL(avatar).openStream()) {
			assertTrue(java.util.Arrays.equals(sent, in.readAllBytes()));
		}
	}

	@Test
	public void aTakenPhotoIsUploadedAndACancelledCameraOrNoPhotoFolderUploadsNothing() throws Exception {
		AppDriver app = myPage().click("user_info").await("alice");
		Activity profile = app.current(OwnerUserInfo.class);
		// Without the camera system feature, take_photo would not try to start the camera at all.
		shadowOf(profile.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		int from = ApiServer.accessLog().size();
		// a file where the pictures folder should be, so the photo folder cannot be made: the camera does not start
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The pictures directory is swapped for an empty file of the same name. The file is then
		// removed and the directory rebuilt, so the next steps run with a usable folder.
		assertTrue(pictures.delete());
		Files.write(pictures.toPath(), new byte[0]);
		app.click("upload_btn").click("take_photo");
		assertTrue(pictures.delete() && pictures.mkdirs());

		// The same capture intent is used for the cancelled and the accepted result, so each one
		// matches the pending request.
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		app.click("upload_btn").click("take_photo");
		shadowOf(profile).receiveResult(camera, Activity.RESULT_CANCELED, null);
		app.settle();
		// Neither the blocked start nor the cancelled camera may have sent an upload_face request.
		assertEquals(0, logged(from, "act=upload_face").size());

		app.click("upload_btn").click("take_photo");
		// Reflection reads the private imageFromPhone field to find the file the camera was told
		// to write. The test fills that file itself, in place of a camera.
		Field field = OwnerUserInfo.class.getDeclaredField("imageFromPhone");
		field.setAccessible(true);
		byte[] photo = "a photo".getBytes();
		Files.write(((ImageFromPhone) field.get(profile)).getFile().toPath(), photo);
		// a camera that writes the file and also hands back a thumbnail
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		app.settle().click("back_btn").current(HomeActivity.class);
		app.idleFor(500);
		// The served avatar must equal the bytes of the file, not the 30x30 thumbnail that also
		// came in the result.
		try (InputStream in = new URL((String) app.view("user_info").getTag()).openStream()) {
			assertTrue(java.util.Arrays.equals(photo, in.readAllBytes()));
		}
	}

	@Test
	public void settingsShowNameAndBalanceAndLeadToProfileAndPassword() {
		// The settings screen shows both the name and the balance before its links are tried.
		AppDriver app = myPage().click("system_set").await("alice").await("120 学币");
		app.click("user_info").current(OwnerUserInfo.class);
		app.back().current(OwnerSettingsActivity.class);
		app.click("change_pwd").await("修改密码");
	}

	@Test
	public void aNewPasswordLogsInAndTheOldOneNoLonger() {
		AppDriver app = myPage().click("system_set").click("change_pwd");
		int from = ApiServer.accessLog().size();
		// The new password holds &, + and #, which would change a query string if placed in a URL
		// unencoded.
		app.type("et_old_pwd", "alice123").type("et_new_pwd", "new&pass+1#").type("et_confirm_pwd", "new&pass+1#").click("confirm_btn");
		assertEquals("修改密码成功", lastToast(app));
		// A successful change clears the old-password field.
		assertEquals("", text(app, "et_old_pwd"));
		// the passwords went in the body of a POST over TLS, in no URL
		assertEquals("[POST https /index.php]", logged(from, "/index.php").toString());

		app.back().click("exit_btn").current(LoginActivity.class);
		// After logging out, the old password must be refused and the new one must reach the home
		// screen.
		app.login("alice@demo.example", "alice123").settle();
		assertEquals("账号或密码错误", lastToast(app));
		app.login("alice@demo.example", "new&pass+1#").current(HomeActivity.class);
	}

	@Test
	public void whenTheServerFailsMyPagesAskAFewTimesAndStop() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		// from here on the stand-in answers 500 to whatever counts follows and fans
		ApiServer.store().rows("follows").add(null);
		int from = ApiServer.accessLog().size();
		// Visiting the me tab, settings and the user's home page fires the count and profile
		// requests several times.
		app.click("home_bottom_owner").click("system_set").back().click("user_name").idleFor(1000);
		int asked = logged(from, "act=show").size() + logged(from, "act=userContent").size();
		app.idleFor(1000);
		// A further second with no new show or userContent requests means the retries have
		// stopped.
		assertEquals(asked, logged(from, "act=show").size() + logged(from, "act=userContent").size());
	}

	@Test
	public void offlineMyPageWaitsForTheNetworkWithOneThreadARequest() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		ConnectivityManager connectivity = (ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Offline is set in two places, the connectivity manager and the static Receiver_ss.isNet
		// flag.
		Receiver_ss.isNet = false;
		try {
			app.click("home_bottom_owner").settle();
			int waiting = 0;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Counts live threads whose class is nested in OwnerFragment (its class name
				// starts with OwnerFragment$). Two such threads mean one waiting thread per
				// request.
				if (thread.isAlive() && thread.getClass().getName().startsWith(OwnerFragment.class.getName() + "$")) {
					waiting++;
				}
			}
			assertEquals(2, waiting);
		} finally {
			// Both settings are restored in finally because Receiver_ss.isNet is static and would
			// otherwise leak into later tests.
			Receiver_ss.isNet = true;
			shadowOf(connectivity).setActiveNetworkInfo(online);
		}
	}

	@Test
	public void thePasswordFormRefusesEmptyFieldsAMismatchAndAWrongOldPassword() {
		AppDriver app = myPage().click("system_set").click("change_pwd").click("confirm_btn");
		assertEquals("当前密码不能为空", lastToast(app));
		app.type("et_old_pwd", "alice123").click("confirm_btn");
		assertEquals("新密码不能为空", lastToast(app));
		app.type("et_new_pwd", "a1").type("et_confirm_pwd", "a2").click("confirm_btn");
		assertEquals("新密码和确认密码不相同", lastToast(app));
		// The confirm field is set back to match the new one, so the only error left is the wrong
		// old password.
		app.type("et_old_pwd", "wrong").type("et_confirm_pwd", "a1").click("confirm_btn");
		assertEquals("原密码错误", lastToast(app));
	}

	@Test
	public void favouritesHoldTheAlbumsAndCoursesIFavouritedAndARowOpensIt() {
		AppDriver app = myPage().click("courses_block").await("Java 全栈之路");
		Intent album = opens(app, "special_listview", "Java 全栈之路");
		assertEquals(SpecialDetailsActivity.class.getName(), album.getComponent().getClassName());
		// The favourited album opens its details screen with the Special whose id is 101.
		assertEquals(101, ((Special) album.getSerializableExtra("data")).getId());

		// The second tab of the favourites screen lists the courses.
		app.click("radioButton2").await("PHP 接口设计");
	}

	@Test
	public void myNotesCountAHelpOncePerUserAndOpenTheirComments() {
		AppDriver app = myPage().click("note_block").await("String的不可变性").await("配色三原则");
		app.row("note_listview", "String的不可变性").findViewById(R.id.zan_count).performClick();
		app.settle();
		// The row is looked up again after settle() because the list may rebind its rows. The help
		// count on it then reads 4.
		assertEquals("4", ((TextView) app.row("note_listview", "String的不可变性").findViewById(R.id.zan_count)).getText());
		app.row("note_listview", "String的不可变性").findViewById(R.id.zan_count).performClick();
		app.settle();
		// A second tap by the same user is refused with a toast, and the count is not raised.
		assertEquals("您已经点过了", lastToast(app));
		assertFalse(AppDriver.sentInClear("act=getNoteList"));

		app.row("note_listview", "配色三原则").findViewById(R.id.comment_count).performClick();
		Intent comments = opened();
		assertEquals(NoteCommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comment counter opens the note's comments with the note id passed as an int extra,
		// here 2.
		assertEquals(2, comments.getIntExtra("id", 0));
	}

	@Test
	public void myQaListsMyQuestionsAndMyAnswersAndARowOpensIt() {
		AppDriver app = myPage().click("qa_block").await("界面设计用什么工具？").await("3人回答");
		app.click("radioButton2").await("ListView 怎么做分页加载？");
		Intent question = opens(app, "answer_listview", "ListView 怎么做分页加载？");
		assertEquals(QaDetailsActivity.class.getName(), question.getComponent().getClassName());
		// Unlike Courses, a Qa travels as a Parcelable extra.
		assertEquals(2, ((Qa) question.getParcelableExtra("data")).getId());
	}

	@Test
	public void anUnreadableAnswerOnMyNotesAndQaIsAskedForOnceAndReported() {
		AppDriver app = myPage();
		// unreadableAnswer returns how many times the call was asked while the action ran. A
		// result of 1 means a parse failure is not retried.
		assertEquals(1, AppDriver.unreadableAnswer("Home", "getNoteList",
				() -> app.click("note_block").await("获取数据失败，请重试！").settle().back()));
		int[] answers = new int[1];
		// The calls are nested so that both the question list and the answer list give unreadable
		// answers during one visit. The one-element array lets the lambda hand the inner count
		// out.
		int questions = AppDriver.unreadableAnswer("Home", "getwentilist", () -> answers[0] = AppDriver.unreadableAnswer(
				"Wenda", "getWenda", () -> app.click("qa_block").settle().settle().back()));
		assertEquals("1 1", questions + " " + answers[0]);
		app.click("user_name").await("设计师成长");
		// The notes list reached from the user's home page reports the parse failure too.
		assertEquals(1, AppDriver.unreadableAnswer("Home", "getNoteList", () -> app.click("note_block").settle().settle()));
		assertEquals("数据解析失败", lastToast(app));
	}

	@Test
	public void myNameOpensMyHomePageWhoseNotesOpenANotesDetails() {
		AppDriver app = myPage().click("user_name").await("设计师成长");
		app.current(UserHomePage.class);
		// The user's home page shows its own note count, here 2.
		assertEquals("2", text(app, "note_count"));

		app.click("note_block").await("配色三原则").clickRow("note_listview", "配色三原则").await("主色、辅色、点缀色");
		// Going back from a note's details returns to the notes list, where the help counter must
		// still work.
		app.back().current(OwnerNoteaActivity.class);
		app.row("note_listview", "String的不可变性").findViewById(R.id.zan_count).performClick();
		app.settle();
		assertEquals("4", ((TextView) app.row("note_listview", "String的不可变性").findViewById(R.id.zan_count)).getText());
		assertFalse(AppDriver.sentInClear("act=getNoteList"));
	}
}
