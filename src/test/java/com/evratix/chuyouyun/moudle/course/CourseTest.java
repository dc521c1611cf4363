/*
 * Exercises the courses tab and the course details against the stub. It covers sorting and the
 * price filter, a picked category, search, and the details screen with play, favourite and cart.
 * It also covers notes, questions and reviews, rebuilding on rotation, and server failures.
 * Helpers log in, open the tab and reach course 1 through search. Assertions check the order of
 * text on screen, toasts, the like button's drawable, the Robolectric log, and
 * AppDriver.sentInClear for requests that should not go out in clear.
 */
package com.evratix.chuyouyun.moudle.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.activity.AskCommentActivity;
import com.evratix.chuyouyun.activity.HomeActivity;
import com.evratix.chuyouyun.activity.NoteCommentActivity;
import com.evratix.chuyouyun.moudle.qa.SearchActivity;
import com.evratix.chuyouyun.moudle.special.ClassifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;


// a tall screen, so that a whole page of the list shows
@Config(qualifiers = "w360dp-h2000dp")
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	private static AppDriver coursesTab(AppDriver app) {
		// The first row of the default list is awaited as the sign that the tab has loaded.
		return app.click("home_bottom_courses").await("界面设计进阶");
	}

	private static AppDriver coursesTab() {
		return coursesTab(AppDriver.launch().login("alice@demo.example", "alice123"));
	}

	/** Opens course 1 from the courses tab through the search screen. */
	private static AppDriver open(AppDriver home) {
		// Course 1 is reached through a search for "Java"; the results heading is awaited before
		// the title is tapped.
		AppDriver app = coursesTab(home).click("search_btn").type("edit_text", "Java").click("search").await("相关视频");
		// the log from here on is the details screen's
		ShadowLog.clear();
		// The details screen counts as open once its tag label shows.
		return app.clickText("从零开始学 Java").await("课程标签");
	}

	/**
	 * Only neighbouring pairs are compared, using each title's first occurrence in the screen
	 * text. For titles A, B, C it checks A before B, then B before C. A missing later title gives
	 * -1 and fails, and so does a missing earlier one.
	 */
	private static void assertOrder(AppDriver app, String... titles) {
		String screen = app.screen();
		for (int i = 1; i < titles.length; i++) {
			int before = screen.indexOf(titles[i - 1]);
			assertTrue(titles[i - 1] + " before " + titles[i] + " on " + screen,
					before >= 0 && before < screen.indexOf(titles[i]));
		}
	}

	private static String lastToast(AppDriver app) {
		return app.toasts().get(app.toasts().size() - 1);
	}

	/** Whether a line of the system log since the details screen opened holds the user's token. */
	private static boolean tokenLogged() {
		// open() clears the log, so only messages logged since the details screen opened are
		// searched.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains("oauth_token")) {
				return true;
			}
		}
		return false;
	}

	private static int likeIcon(AppDriver app) {
		// The resource id the like button's background was made from is compared with
		// R.drawable.like or like_pressed.
		return shadowOf(app.current().findViewById(R.id.like_btn).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theListPagesSortsFromItsFirstPageAndFiltersByPrice() {
		AppDriver app = coursesTab();
		assertOrder(app, "界面设计进阶", "日语五十音", "数据分析入门", "英语口语 30 天", "配色基础");
		// The first row's rating must be exactly 4.5; the delta is 0.
		assertEquals(4.5f, ((RatingBar) app.row("listview", "界面设计进阶").findViewById(R.id.course_grade)).getRating(), 0);
		// The footer, then a scroll to the end, load the next page, shown by "Java 入门" appearing.
		app.click("footer_content").scrollToEnd("listview").await("Java 入门");

		// Each sort button reloads the list from its first page, in the order the stub gives for
		// that sort.
		app.check("comment").await("PHP 接口设计");
		assertOrder(app, "PHP 接口设计", "界面设计进阶", "Android 开发实战", "数据分析入门", "英语口语 30 天");
		app.check("sales").await("英语口语 30 天");
		assertOrder(app, "英语口语 30 天", "日语五十音", "Java 入门", "配色基础", "Android 开发实战");

		app.click("courses_classify").click("free").await("日语五十音");
		// The "免费" filter label itself shows before the rows, so it leads the expected order.
		assertOrder(app, "免费", "日语五十音", "Java 入门", "配色基础");
		assertFalse(app.screen().contains("Android 开发实战"));
		// The list requests must not have been sent in clear.
		assertFalse(AppDriver.sentInClear("&act=videoList&"));
	}

	@Test
	public void aPickedCategoryReloadsTheList() {
		AppDriver app = coursesTab().click("classify_btn");
		app.current(ClassifyActivity.class);
		// Picking a category returns to home, where the list then holds only that category's
		// courses.
		app.await("全部课程").await("外语学习").clickText("设计创作");
		app.current(HomeActivity.class);
		app.await("配色基础");
		assertOrder(app, "界面设计进阶", "配色基础");
		assertFalse(app.screen().contains("Java 入门"));
	}

	@Test
	public void searchFindsCoursesByKeywordAndOpensOne() {
		AppDriver app = coursesTab().click("search_btn");
		app.current(SearchActivity.class);
		app.type("edit_text", "烹饪").click("search");
		// A keyword with no match gives a toast and no list.
		assertEquals("没有相关数据", lastToast(app));
		app.type("edit_text", "设计").click("search").await("“设计”相关视频");
		assertOrder(app, "界面设计进阶", "配色基础");
		assertFalse(app.screen().contains("Java 入门"));

		app.clickText("配色基础").current(CoursesDetailsActivity.class);
		app.await("色彩搭配的原理与练习").await("张老师");
	}

	@Test
	public void detailsShowTheCourseWhichPlaysIsFavouritedAndGoesInTheCartOnce() {
		AppDriver app = open(AppDriver.launch().login("alice@demo.example", "alice123"));
		app.await("从零开始学 Java").await("0学币").await("320").await("王老师").await("十年移动开发经验").await("入门");

		app.click("play_img");
		WebView web = (WebView) app.current().findViewById(R.id.web_view);
		// Play loads the course's video URL into the page's WebView.
		assertEquals("http://demo.example/video/1.mp4", shadowOf(web).getLastLoadedUrl());

		assertEquals(R.drawable.like, likeIcon(app));
		app.click("like_btn");
		// A tap turns the like icon to its pressed drawable.
		assertEquals(R.drawable.like_pressed, likeIcon(app));

		app.click("shopping_button");
		assertEquals("添加购物车成功", lastToast(app));
		app.click("shopping_button");
		// A second add gives the "already in the cart" toast instead of adding again.
		assertEquals("已经加入购物车", lastToast(app));
		assertFalse(AppDriver.sentInClear("&act=addVideoMerge&"));
		assertFalse(AppDriver.sentInClear("&act=collect&"));
		// keys other than back go on to the system
		assertFalse(app.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// the server kept the favourite: the next start shows it, and a tap takes it back
		app = open(app.relaunch()).await("王老师");
		assertEquals(R.drawable.like_pressed, likeIcon(app));
		app.click("like_btn");
		app = open(app.relaunch()).await("王老师");
		// After the second relaunch the favourite is gone, so the tap before it was also kept by
		// the server.
		assertEquals(R.drawable.like, likeIcon(app));
	}

	@Test
	public void notesAreListedWrittenMarkedHelpfulOnceAndCommented() {
		AppDriver app = open(AppDriver.launch().login("alice@demo.example", "alice123"));
		app.click("biji").await("String的不可变性");
		// Marking a note helpful raises its count to 4; a second tap only shows the "already done"
		// toast.
		app.click("zan_count").await("有用 | 4 | 评论 | 2");
		app.click("zan_count");
		assertEquals("您已经点过了", lastToast(app));

		app.click("comment_count").current(NoteCommentActivity.class);
		app.await("总结得很清楚").await("谢谢，一起学习");
		// The new comment shows, and the count goes from 2 to 3.
		app.type("edittext", "我也学到了").click("send_btn").await("我也学到了").await("3人评论");
		assertEquals("评论成功", lastToast(app));

		// An empty title is refused by toast before anything is sent.
		app.back().click("ll_note").click("iv_ok");
		assertEquals("请输入笔记标题", lastToast(app));
		app.type("et_title", "泛型小结").type("et_contents", "类型擦除要注意").click("iv_ok");
		app.await("泛型小结");
		// The new note is listed above the older one.
		assertOrder(app, "泛型小结", "String的不可变性");
		// the new note, on top now, is the one marked
		app.clickInRow("泛型小结", "zan_count").await("类型擦除要注意 | 有用 | 1");
		// No log line since the details screen opened may hold the token.
		assertFalse(tokenLogged());
		// Each tab's test checks render with its own type: 3 for notes here, 1 for questions and 2
		// for reviews.
		assertFalse(AppDriver.sentInClear("act=tongwen") || AppDriver.sentInClear("act=render", "&type=3"));
	}

	@Test
	public void questionsAreListedAskedAndAnswered() {
		AppDriver app = open(AppDriver.launch().login("alice@demo.example", "alice123"));
		// offline the tab asks for the network and loads once it is back
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With the network off, the questions tab asks about it, and the prompt is dismissed with
		// "取消".
		shadowOf(network).setActiveNetworkInfo(null);
		app.click("tiwen").clickText("取消");
		assertFalse(app.screen().contains("第三节的作业在哪里？"));
		// The list then loads without another tap once the network is put back.
		shadowOf(network).setActiveNetworkInfo(online);
		app.await("第三节的作业在哪里？");
		app.click("comment_count").current(AskCommentActivity.class);
		app.await("在课程资料区的第三个文件夹里。").await("2人评论");
		// A tap raises the "同问" count to 6.
		app.click("zan_count").await("同问 | 6");
		app.type("edittext", "我也在找").click("send_btn").await("我也在找").await("3人评论");
		assertEquals("评论成功", lastToast(app));

		app.back().click("tv_ask").click("iv_ok");
		// The question form uses the same empty-title toast as the notes form.
		assertEquals("请输入笔记标题", lastToast(app));
		app.type("et_title", "有字幕吗？").type("et_contents", "听不太清").click("iv_ok");
		app.await("有字幕吗？");
		assertOrder(app, "有字幕吗？", "第三节的作业在哪里？");
		assertFalse(tokenLogged());
		assertFalse(AppDriver.sentInClear("act=addQuestion", "&title=") || AppDriver.sentInClear("act=render", "&type=1"));
	}

	@Test
	public void reviewsNeedStarsAndAreVotedHelpfulOnce() {
		AppDriver app = open(AppDriver.launch().login("alice@demo.example", "alice123"));
		app.click("dianping").await("讲得清楚，适合入门");
		app.click("ll_comment").type("et_contents", "很实用").click("iv_ok");
		// A review without stars is refused; rate() then sets 4 stars and the submit goes through.
		assertEquals("请评分", lastToast(app));
		app.rate("grade", 4).click("iv_ok").await("很实用");
		assertOrder(app, "很实用", "例子再多一些就好了", "讲得清楚，适合入门");

		app.click("zan_count").await("很实用 | 有用 | 1");
		assertEquals("点赞成功", lastToast(app));
		assertFalse(tokenLogged());
		assertFalse(AppDriver.sentInClear("act=addReview") || AppDriver.sentInClear("act=render", "&type=2"));
	}

	@Test
	public void theDetailsScreenIsBuiltAgainWhenTurned() {
		AppDriver app = open(AppDriver.launch().login("alice@demo.example", "alice123"));
		app.click("biji").click("tiwen").click("dianping").await("讲得清楚，适合入门");
		// as a turn to landscape (the full-screen video) does: the system makes the tabs anew
		app.current().recreate();
		// After the rebuild, settle() and the teacher's name show that the details were loaded
		// again.
		app.settle().await("王老师");
	}

	@Test
	public void whenTheServerFailsEachTabAsksOnceAndStops() {
		AppDriver home = AppDriver.launch().login("alice@demo.example", "alice123");
		int[] details = new int[1];
		// The nested failedAnswer calls make the stub fail both the details request and the tab
		// list requests while the action opens course 1 and visits its three tabs. Each call
		// returns how many such requests arrived.
		int lists = AppDriver.failedAnswer("Video", "render", () -> details[0] = AppDriver.failedAnswer("Video", "videoInfo",
				() -> coursesTab(home).click("search_btn").type("edit_text", "Java").click("search").await("相关视频")
						.clickText("从零开始学 Java").click("biji").click("tiwen").click("dianping").settle().settle()));
		// The details were asked for once, and the lists three times, one per tab, with no
		// retries.
		assertEquals(1, details[0]);
		assertEquals(3, lists);
	}
}
