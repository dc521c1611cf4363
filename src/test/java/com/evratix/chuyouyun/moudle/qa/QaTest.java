/*
 * Drives the Q&A tab and its screens. It covers the paged and sorted list, categories, course
 * questions, the week's hot list, the honor board, publishing, searching, answering, praising and
 * replying. inOrder settles repeatedly until each given text appears no later than the next one in
 * the screen text. inRow and shownList reach into the visible ListView to read a row's view text.
 * network() swaps the shadowed active network and broadcasts the change. The h2400dp qualifier
 * gives a tall screen, so a ListView lays out more rows at once.
 */
package com.evratix.chuyouyun.moudle.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.activity.HomeActivity;

import java.util.Collections;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class QaTest {

	/**
	 * Waits for the login screen, logs in, opens the Q&A tab and waits for its first question, so
	 * each test starts with the first page loaded.
	 */
	private static AppDriver qaTab() {
		return AppDriver.launch().await("登录").login("alice@demo.example", "alice123").click("home_bottom_qa").await("界面设计用什么工具？");
	}

	/** Waits until the screen shows the texts in this order. */
	private static void inOrder(AppDriver app, String... texts) {
		// Up to twenty settles give a list still loading time before the assertion. On failure,
		// the message is app.describe().
		for (int i = 0; i < 20 && !ordered(app.screen(), texts); i++) {
			app.settle();
		}
		assertTrue(app.describe(), ordered(app.screen(), texts));
	}

	private static boolean ordered(String screen, String... texts) {
		for (int i = 1; i < texts.length; i++) {
			// Only first occurrences count. A later text that is missing gives -1, which any
			// present earlier index exceeds, so the check fails too. A single text passes without
			// being looked for.
			if (screen.indexOf(texts[i - 1]) < 0 || screen.indexOf(texts[i - 1]) > screen.indexOf(texts[i])) {
				return false;
			}
		}
		return true;
	}

	/** The text of view `id` in the list row whose view `key` starts with the text. */
	private static CharSequence inRow(AppDriver app, int key, String text, int id) {
		// Only the laid-out children of the first shown ListView are searched, so a row scrolled
		// off screen ends in the AssertionError. The returned text keeps its spans.
		ListView list = shownList(app.current().getWindow().getDecorView());
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(key);
			if (view != null && view.getText().toString().startsWith(text)) {
				return ((TextView) list.getChildAt(i).findViewById(id)).getText();
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static ListView shownList(View view) {
		// Depth-first: the first shown ListView in child order wins, and hidden lists are passed
		// over.
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = shownList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Puts the phone on the given network (null: none), lets the app hear of it and closes a no-network notice shown meanwhile. */
	private static void network(AppDriver app, NetworkInfo info) {
		// The shadow changes only what ConnectivityManager reports. The CONNECTIVITY_ACTION
		// broadcast lets registered receivers hear of the change.
		shadowOf((ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		if (app.settle().screen().startsWith("网络不可用")) {
			app.clickText("取消");
		}
	}

	private static String last(AppDriver app) {
		return app.toasts().get(app.toasts().size() - 1);
	}

	@Test
	public void theListPagesSortsAndLoadsThePicturesInTheText() {
		AppDriver app = qaTab();
		// The first page ends at the fifth question. The footer loads the next page, and a further
		// tap finds no more data.
		inOrder(app, "界面设计用什么工具？", "分享：Android 调试技巧", "英语听力怎么提高？", "建议增加夜间模式", "分享：我的配色笔记");
		assertFalse(app.screen().contains("ListView 怎么做分页加载？"));
		app.click("footer_content").await("Java 的 String 为什么不可变？");
		inOrder(app, "分享：我的配色笔记", "ListView 怎么做分页加载？", "Java 的 String 为什么不可变？");
		app.click("footer_content");
		assertEquals("已经加载完所有数据", last(app));

		// The content is a Spanned with one ImageSpan whose drawable is a URLDrawable; a non-null
		// bitmap means the picture was fetched.
		CharSequence content = inRow(app, R.id.content, "整理了常用的配色方案。", R.id.content);
		ImageSpan[] images = ((Spanned) content).getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertNotNull(((URLDrawable) images[0].getDrawable()).bitmap);

		// The hot sort is awaited on a view count and the reply sort on an answer count, before
		// the order is checked.
		app.click("hot").await("300人浏览");
		inOrder(app, "ListView 怎么做分页加载？", "英语听力怎么提高？", "分享：Android 调试技巧");
		app.click("reply").await("3人回答");
		inOrder(app, "英语听力怎么提高？", "分享：我的配色笔记", "Java 的 String 为什么不可变？");
	}

	@Test
	public void aCategoryShowsOnlyItsQuestionsAndCanBeSortedAgain() {
		AppDriver app = qaTab().click("hot").await("300人浏览");
		app.click("classify_btn").current(QaClassifyActivity.class);
		// Picking a category returns to HomeActivity showing only that category's questions, in
		// the order checked below.
		app.click("qa_jishu_fenxiang").current(HomeActivity.class);
		app.await("分享：我的配色笔记");
		inOrder(app, "分享：Android 调试技巧", "分享：我的配色笔记");
		assertFalse(app.screen().contains("界面设计用什么工具？"));

		app.click("classify_btn").click("qa_jishu_wenda").await("界面设计用什么工具？");
		assertFalse(app.screen().contains("分享"));
		inOrder(app, "界面设计用什么工具？", "英语听力怎么提高？", "ListView 怎么做分页加载？");
		// Choosing hot after switching category must reorder the filtered list, which then ends
		// with the question that led the newest-first order.
		app.click("hot");
		inOrder(app, "ListView 怎么做分页加载？", "英语听力怎么提高？", "Java 的 String 为什么不可变？", "界面设计用什么工具？");
	}

	@Test
	public void courseQuestionsComeInThreeOrders() {
		// Course questions open newest first, then sort by hot and by reply count. The
		// getWendaByCourse request must not be sent in clear.
		AppDriver app = qaTab().click("classify_btn").click("qa_kecheng");
		app.current(QaCourseActivity.class);
		app.await("课程有配套源码吗？");
		inOrder(app, "课程有配套源码吗？", "视频可以下载吗？", "第三节的作业在哪里？");
		app.click("hot").await("视频可以下载吗？");
		inOrder(app, "视频可以下载吗？", "第三节的作业在哪里？", "课程有配套源码吗？");
		app.click("reply").await("第三节的作业在哪里？");
		inOrder(app, "第三节的作业在哪里？", "课程有配套源码吗？", "视频可以下载吗？");
		assertFalse(AppDriver.sentInClear("&act=getWendaByCourse&"));

		// opened again it shows the newest first, and the last screen's order can be chosen again
		app.back().click("classify_btn").click("qa_kecheng");
		inOrder(app, "课程有配套源码吗？", "视频可以下载吗？", "第三节的作业在哪里？");
		app.click("reply");
		inOrder(app, "第三节的作业在哪里？", "课程有配套源码吗？", "视频可以下载吗？");
	}

	@Test
	public void theWeeksHotFollowsTheCategoryAndSaysWhenThereIsNone() {
		// The week's hot list follows the last picked category. By default it holds two entries
		// but not the listening question. After the suggestions category is picked, it is empty
		// and toasts so.
		AppDriver app = qaTab().click("classify_btn").click("qa_hot");
		app.current(QaHotActivity.class);
		app.await("分享：Android 调试技巧");
		inOrder(app, "分享：Android 调试技巧", "界面设计用什么工具？");
		assertFalse(app.screen().contains("英语听力怎么提高？"));

		app.back().click("classify_btn").click("qa_huodong_jianyi").click("classify_btn").click("qa_hot");
		assertEquals("本周暂无热门问答", last(app));
	}

	@Test
	public void theHonorBoardRanksAnswerersWithMedals() {
		AppDriver app = qaTab().click("classify_btn").click("qa_honor");
		app.current(QaHonorActivity.class);
		app.await("bob");
		// Ranked by answer count: the account with 6 answers above the one with 3.
		inOrder(app, "bob", "6", "alice", "3");
		// Row 0 must carry the top medal and row 1 the second. Each is checked through the
		// resource id its drawable was created from.
		ListView list = (ListView) app.current().findViewById(R.id.listview);
		ImageView medal = (ImageView) list.getChildAt(0).findViewById(R.id.star_level);
		assertEquals(R.drawable.top, shadowOf(medal.getDrawable()).getCreatedFromResId());
		medal = (ImageView) list.getChildAt(1).findViewById(R.id.star_level);
		assertEquals(R.drawable.second, shadowOf(medal.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPublishedQuestionWithTwoTagsIsListedAndFoundByTag() {
		AppDriver app = qaTab().click("publish");
		app.current(QaPublish.class);
		// Publishes a technology-share question with two tags. It then heads that category's list,
		// with its tags joined by two spaces.
		app.await("Android").click("technology_share").type("title_edit", "分享：Gradle 提速").type("content_edit", "开启构建缓存。");
		app.clickText("Android").clickText("设计").click("publish");
		assertEquals("发布问答成功", last(app));
		app.current(HomeActivity.class);
		app.await("分享：Gradle 提速");
		inOrder(app, "分享：Gradle 提速", "Android  设计", "分享：Android 调试技巧");
		assertFalse(app.screen().contains("界面设计用什么工具？"));

		app.click("search_btn").current(SearchActivity.class);
		// A tag search lists the new question before older ones with the same tag. The postWenda
		// request must not go in clear.
		app.await("设计").clickText("设计").await("“设计”相关问答");
		inOrder(app, "分享：Gradle 提速", "界面设计用什么工具？", "分享：我的配色笔记");
		assertFalse(AppDriver.sentInClear("&act=postWenda&"));
	}

	@Test
	public void anEmptyQuestionIsRefusedAndTheButtonStaysUsable() {
		AppDriver app = qaTab().click("publish").await("Java");
		// With the content empty, nothing is published and the publish button comes back. Offline,
		// the tap brings up the no-network notice, which is cancelled. With the network back, the
		// same tap publishes.
		app.type("title_edit", "Gradle 怎么提速？").click("publish");
		app.current(QaPublish.class);
		assertFalse(app.toasts().contains("发布问答成功"));
		app.await("发布");
		app.type("content_edit", "构建太慢了。");

		// offline nothing is sent, and the button is there again once the network is back
		NetworkInfo online = ((ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(app, null);
		app.click("publish").clickText("取消");
		network(app, online);
		app.click("publish");
		assertEquals("发布问答成功", last(app));
		app.current(HomeActivity.class);
		app.await("Gradle 怎么提速？");

		// its category now holds one full page: asking for more keeps the rows shown
		app.click("footer_content");
		// The new question, an older one and a later one keep this order after the footer tap.
		inOrder(app, "Gradle 怎么提速？", "界面设计用什么工具？", "Java 的 String 为什么不可变？");
	}

	@Test
	public void aPublishTheServerRefusesLeavesTheButtonUsable() {
		// the stand-in refuses a question from no logged-in user
		AppDriver app = AppDriver.launch().await("登录");
		// Opened without login, the publish screen is refused. A second tap must send again, so
		// the refusal toast appears twice.
		app.start(new Intent(app.current(), QaPublish.class)).await("Java");
		app.type("title_edit", "Gradle 怎么提速？").type("content_edit", "构建太慢了。").click("publish");
		assertEquals("发布问答失败", last(app));
		app.click("publish");
		assertEquals(2, Collections.frequency(app.toasts(), "发布问答失败"));
	}

	@Test
	public void aSearchOpenedOfflineLoadsItsTagsWhenTheNetworkReturns() {
		AppDriver app = qaTab();
		NetworkInfo online = ((ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The search screen opened offline has its notice cancelled first. Restoring the network
		// must then bring up the Android tag and its results.
		network(app, null);
		app.click("search_btn").current(SearchActivity.class);
		app.clickText("取消");
		network(app, online);
		app.await("Android").clickText("Android").await("“Android”相关问答");
	}

	@Test
	public void aKeywordSearchOpensTheQuestionAndSaysWhenNothingMatches() {
		AppDriver app = qaTab().click("search_btn");
		// A keyword search lists matching questions, and tapping one opens its details with both
		// answers.
		app.type("edit_text", "分页").click("search").await("“分页”相关问答");
		assertTrue(app.screen().contains("ListView 怎么做分页加载？"));
		app.clickText("ListView 怎么做分页加载？").current(QaDetailsActivity.class);
		app.await("滑到底部时再请求下一页。").await("监听滚动到底部，再请求下一页。");

		app.back().type("edit_text", "没有这个词").click("search");
		// A keyword with no match gives the no-data toast.
		assertEquals("没有相关数据", last(app));
	}

	@Test
	public void anAnswerIsAddedPraisedOnceAndTheQuestionFollowed() {
		AppDriver app = qaTab().clickText("英语听力怎么提高？");
		app.current(QaDetailsActivity.class);
		app.await("跟读练习很有效。").await("3人回答").await("关注");
		// Sending an answer adds it to the list and raises the answer count from 3 to 4.
		app.type("edittext", "坚持每天听。").click("send_btn").await("坚持每天听。").await("4人回答");
		assertEquals("回答成功", last(app));

		// The praise count goes from 1 to 2 on the first tap. A second tap is refused with the
		// already-praised toast and leaves the count at 2.
		assertEquals("1", inRow(app, R.id.comment, "跟读练习很有效。", R.id.zan_count).toString());
		app.clickInRow("跟读练习很有效。", "zan_count");
		assertEquals("点赞成功！", last(app));
		assertEquals("2", inRow(app, R.id.comment, "跟读练习很有效。", R.id.zan_count).toString());
		app.clickInRow("跟读练习很有效。", "zan_count");
		assertEquals("您已经赞过了", last(app));

		// Following changes the button text, and the followed state is still shown when the
		// question is reopened from the list.
		app.click("attention").await("已关注");
		assertEquals("关注成功", last(app));
		app.back().clickText("英语听力怎么提高？").await("坚持每天听。").await("已关注");
	}

	@Test
	public void anAnswersRepliesAreShownAndAReplyToOneIsAdded() {
		AppDriver app = qaTab().clickText("英语听力怎么提高？").await("多听慢速英语，再逐步加快。");
		// Tapping a reply's comment count fills the box with a reply prefix naming that reply's
		// author. Sending the prefix plus text raises the reply count from 1 to 2.
		app.clickInRow("多听慢速英语，再逐步加快。", "comment_count").current(QaSecondDetailsActivity.class);
		app.await("好的，我试试。").await("1人回复");
		app.clickInRow("好的，我试试。", "comment_count");
		TextView box = (TextView) app.current().findViewById(R.id.edittext);
		assertEquals("回复@alice:", box.getText().toString());
		app.type("edittext", box.getText() + "加油！").click("send_btn").await("回复@alice:加油！").await("2人回复");
		assertEquals("回复成功", last(app));
	}

	@Test
	public void whenTheServerFailsTheBoardsAreAskedThriceThenSaySo() {
		AppDriver app = qaTab().click("classify_btn");
		// Each board's request is made to fail while the board opens, and three tries are expected
		// for both the hot list and the honor board.
		assertEquals(3, AppDriver.failedAnswer("Wenda", "sevendayHot", () -> app.click("qa_hot").settle().settle()));
		app.back().click("classify_btn");
		assertEquals(3, AppDriver.failedAnswer("Wenda", "wendaCommentDesc", () -> app.click("qa_honor").settle().settle()));
	}
}
