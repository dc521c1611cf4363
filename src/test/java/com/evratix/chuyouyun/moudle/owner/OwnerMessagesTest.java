/*
 * Robolectric tests of the me tab's people and message screens, driven through AppDriver. Several
 * tests switch accounts through settings to check that one user's action shows for the other. The
 * last two build adapters and a Parcel directly after AppDriver.newProcess(), with no screens
 * involved. Most tests end by asserting that the related API action was never sent over plain
 * HTTP.
 */
package com.evratix.chuyouyun.moudle.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.activity.LoginActivity;
import com.evratix.chuyouyun.adapter.AttentionListAdapter;
import com.evratix.chuyouyun.adapter.LetterListAdapter;
import com.evratix.chuyouyun.adapter.OwnerSystemMsgAdapter;
import com.evratix.chuyouyun.bean.Attention;
import com.evratix.chuyouyun.bean.Letter;
import com.evratix.chuyouyun.bean.SystemMsg;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The me tab's people and messages: following, fans, private letters and chat, comments, system messages. */
@RunWith(RobolectricTestRunner.class)
public class OwnerMessagesTest {

	/**
	 * The password is the account with its domain suffix replaced by 123. The helper then waits on
	 * the me tab for the given name.
	 */
	private static AppDriver meTab(AppDriver app, String account, String name) {
		return app.login(account, account.replace("@demo.example", "123")).click("home_bottom_owner").await(name);
	}

	/** Logs out from the me tab's settings and logs in as another user, back on the me tab. */
	private static AppDriver switchTo(AppDriver app, String account, String name) {
		// Logging out through settings must land on the login screen before the next login is
		// typed.
		app.click("system_set").click("exit_btn").current(LoginActivity.class);
		return meTab(app, account, name);
	}

	private static String lastToast(AppDriver app) {
		return app.toasts().get(app.toasts().size() - 1);
	}

	@Test
	public void followingListUnfollowsAndFollowsAgain() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		assertEquals("1", app.text("attention_count"));
		app.click("attention_block").current(OwnerAttentionActivity.class);
		// The row's button opens a dialog offering a private letter and unfollow. guanzhu is the
		// confirming option.
		app.await("bob").await("hello").clickInRow("bob", "attention_btn").await("私信").await("取消关注");
		app.click("guanzhu");
		assertEquals("取消关注成功", lastToast(app));
		app.back().await("alice");
		// Back on the me tab the following count has already dropped to 0.
		assertEquals("0", app.text("attention_count"));

		// Reopening the list shows its empty-state text, so the unfollow was stored on the server.
		app.click("attention_block").await("您还没有关注任何人！");
		app.back().await("alice");
		assertEquals("0", app.text("attention_count"));
		assertFalse(AppDriver.sentInClear("act=follow_"));
	}

	@Test
	public void fansFollowBackAndBothUsersSeeIt() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("fans_block").current(OwnerFansActivity.class);
		app.await("暂时没有任何粉丝！").back();

		switchTo(app, "bob@demo.example", "bob");
		// The second user starts with one fan, the first user.
		assertEquals("1", app.text("fans_count"));
		app.click("fans_block").await("alice").await("喜欢学习");
		app.clickInRow("alice", "attention_btn").await("关注").click("guanzhu");
		assertEquals("关注成功", lastToast(app));
		// Opening the dialog again now offers unfollow, and cancel closes it without changing
		// anything.
		app.clickInRow("alice", "attention_btn").await("取消关注").click("cancel");
		app.back().await("bob");
		assertEquals("1", app.text("attention_count"));

		switchTo(app, "alice@demo.example", "alice");
		// The follow-back shows on the first user's side as one fan.
		assertEquals("1", app.text("fans_count"));
		app.click("fans_block").await("bob").clickInRow("bob", "attention_btn").await("取消关注").click("guanzhu");
		assertEquals("取消关注成功", lastToast(app));
		// Unfollowing from the fans list also empties the first user's following list.
		app.back().click("attention_block").await("您还没有关注任何人！");
		assertFalse(AppDriver.sentInClear("act=follow_"));
	}

	@Test
	public void aLetterWithAnEmoticonFromTheFollowingListReachesTheOther() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("attention_block").await("bob").clickInRow("bob", "attention_btn").click("sixin").await("发私信给：");
		assertTrue(app.screen().contains("bob"));
		// An empty letter is refused with a toast before any send.
		app.click("publish");
		assertEquals("请输入私信内容", lastToast(app));
		app.type("edittext", "周末一起去图书馆[haha]").click("publish");
		assertEquals("发送成功", lastToast(app));
		app.back().await("alice");

		switchTo(app, "bob@demo.example", "bob").click("msg").click("sixin_block").current(OwnerLetterActivity.class);
		// The letter list shows the raw bracketed code, while the chat screen renders it.
		app.await("alice").await("周末一起去图书馆[haha]").clickRow("alice").current(OwnerChatMsgActivity.class);
		app.await("你好，周末一起学 Java 吗？").await("周末一起去图书馆");
		TextView last = lastBubble(app);
		// The newest bubble must carry exactly one ImageSpan, the rendered emoticon.
		assertEquals(1, ((Spanned) last.getText()).getSpans(0, last.length(), ImageSpan.class).length);
		app.back();
	}

	@Test
	public void aReplyInTheChatWithTheEmoticonPanelShowsInBothConversations() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("msg").click("sixin_block").await("bob").clickRow("bob").await("你好，周末一起学 Java 吗？");
		app.click("smile_img").type("et_msg", "好的呀");
		((EditText) app.current().findViewById(R.id.et_msg)).setSelection(2, 3);
		app.clickItem("gridView", 0);
		assertEquals("好的[aoman]", app.text("et_msg"));
		app.click("send_btn");
		assertEquals("发送成功", lastToast(app));
		app.await("好的[aoman]");
		// A sent message clears the input field.
		assertEquals("", app.text("et_msg"));
		app.back().back().click("sixin_block").await("好的[aoman]").back().back().await("alice");

		switchTo(app, "bob@demo.example", "bob").click("msg").click("sixin_block").await("好的[aoman]");
		app.clickRow("alice").await("你好，周末一起学 Java 吗？").await("好的[aoman]");
		// Spans are looked up from index 0 to 7, a range that covers the code starting at index 2.
		assertEquals(1, ((Spanned) lastBubble(app).getText()).getSpans(0, 7, ImageSpan.class).length);
		app.back();
		assertFalse(AppDriver.sentInClear("act=loadMessage"));
	}

	@Test
	public void deletingAConversationEmptiesTheLetterList() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		// Deleting the conversation from its row empties the list at once.
		app.click("msg").click("sixin_block").await("bob").clickInRow("bob", "del");
		app.await("暂未收到任何私信");
		assertFalse(app.screen().contains("bob"));
		// Reopening the list shows it still empty, so the deletion was stored.
		app.back().click("sixin_block").await("暂未收到任何私信");
		assertFalse(AppDriver.sentInClear("act=doDelete"));
	}

	@Test
	public void commentsReceivedListAndDelete() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("msg").click("comment_block").current(OwnerCommentActivity.class);
		app.await("收到的评论").await("配色很实用，收藏了！").await("分享：我的配色笔记");
		app.await("因为字符串常量池里的对象要共享，所以不能改。").await("Java 的 String 为什么不可变？");
		// This question must not appear among the received comments.
		assertFalse(app.screen().contains("ListView 怎么做分页加载？"));
		app.clickInRow("配色很实用", "del_comment");
		assertEquals("删除成功", lastToast(app));
		assertFalse(app.screen().contains("配色很实用"));
		// After deleting, reopening the list shows the other comment but not the deleted one.
		app.back().click("comment_block").await("Java 的 String 为什么不可变？");
		assertFalse(app.screen().contains("配色很实用"));
		assertFalse(AppDriver.sentInClear("act=delComsg"));
	}

	@Test
	public void systemMessagesListAndOpenOne() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("msg").click("system_msg_blcok").current(OwnerSystemMsg.class);
		app.await("系统消息").await("欢迎来到出游云，开始你的学习之旅吧！");
		// Opening a row shows that message's details, including its date.
		app.clickRow("你收藏的课程《Java 入门》更新了新的章节。").current(OwnerSystemMsgDetails.class);
		app.await("你收藏的课程《Java 入门》更新了新的章节。").await("2015-05-15");
		assertFalse(AppDriver.sentInClear("act=notify"));
	}

	@Test
	public void anUnreadableAnswerIsAskedForOnceAndReported() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		// Each unreadable answer is asked for once and reported, in a toast or on screen, for
		// every list and for sending a reply.
		assertEquals(1, AppDriver.unreadableAnswer("User", "user_following",
				() -> app.click("attention_block").await("数据解析失败").settle().back()));
		assertEquals(1, AppDriver.unreadableAnswer("User", "user_followers",
				() -> app.click("fans_block").await("数据解析失败").settle().back()));
		app.click("msg");
		assertEquals(1, AppDriver.unreadableAnswer("Message", "comment", () -> app.click("comment_block").settle().settle()));
		assertEquals("数据解析失败", lastToast(app));
		app.back();
		assertEquals(1, AppDriver.unreadableAnswer("Home", "notify", () -> app.click("system_msg_blcok").settle().settle()));
		assertEquals("数据解析失败", lastToast(app));
		app.back().click("sixin_block").await("bob").clickRow("bob").await("你好，周末一起学 Java 吗？");
		assertEquals(1, AppDriver.unreadableAnswer("Message", "doReply",
				() -> app.type("et_msg", "好的").click("send_btn").settle().settle()));
		assertEquals("数据解析失败", lastToast(app));
		app.back();
	}

	@Test
	public void theChatShowsNewMessagesAgainWhenTheUserComesBack() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("msg").click("sixin_block").await("bob").clickRow("bob").await("你好，周末一起学 Java 吗？");
		Activity chat = app.current(OwnerChatMsgActivity.class);
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		// Pausing and stopping the chat, then sending and restarting it, checks that resuming
		// reloads the conversation and shows the new message.
		host.callActivityOnPause(chat);
		host.callActivityOnStop(chat);
		app.type("et_msg", "我回来了").click("send_btn");
		assertEquals("发送成功", lastToast(app));
		host.callActivityOnRestart(chat);
		host.callActivityOnStart(chat);
		host.callActivityOnResume(chat);
		app.await("我回来了").back();
	}

	@Test
	public void aRecycledRowShowsItsOwnFollowAndReadState() throws Exception {
		AppDriver.newProcess();
		Context context = RuntimeEnvironment.getApplication();
		ListView parent = new ListView(context);
		AttentionListAdapter people = new AttentionListAdapter(context);
		people.setList(new ArrayList<>(Arrays.asList(
				new Attention(2, "bob", "hello", "http://demo.example/img/bob.png", Attention.ATTENTION_TYPE.SELF),
				new Attention(3, "carol", "hi", "http://demo.example/img/carol.png", Attention.ATTENTION_TYPE.USER))));
		// Row 0's view is passed back as convertView for row 1, so the recycled row must switch to
		// the follow icon of a USER entry.
		View row = people.getView(1, people.getView(0, null, parent), parent);
		ImageView button = row.findViewById(R.id.attention_btn);
		assertEquals(R.drawable.plus, shadowOf(button.getDrawable()).getCreatedFromResId());

		OwnerSystemMsgAdapter messages = new OwnerSystemMsgAdapter(context);
		messages.setList(new ArrayList<>(Arrays.asList(new SystemMsg(1, "新", "未读", "2015-05-15 00:00:00", false),
				new SystemMsg(2, "旧", "已读", "2015-04-26 00:00:00", true))));
		// A recycled row built for an unread message, now bound to a read one, must show the
		// new-image view with no bitmap.
		row = messages.getView(1, messages.getView(0, null, parent), parent);
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.new_img)).getDrawable()).getBitmap());
	}

	@Test
	public void aLetterListTakesItsListAndALetterComesBackFromAParcel() throws Exception {
		AppDriver.newProcess();
		Letter letter = new Letter(7, 2, 1, "你好", "http://demo.example/img/bob.png", "bob", "2015-05-11");
		ArrayList<Letter> letters = new ArrayList<>(Arrays.asList(letter));
		LetterListAdapter adapter = new LetterListAdapter(RuntimeEnvironment.getApplication());
		adapter.setList(letters);
		// Setting the same list twice still counts one letter, so setList does not append.
		adapter.setList(letters);
		assertEquals(1, adapter.getCount());

		Bundle bundle = new Bundle();
		bundle.putParcelable("data", letter);
		Parcel parcel = Parcel.obtain();
		// A round trip through a Bundle in a Parcel. Reading needs Letter's class loader to
		// rebuild the Parcelable.
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Letter back = parcel.readBundle(Letter.class.getClassLoader()).getParcelable("data");
		parcel.recycle();
		assertEquals("7 2 1 你好 bob 2015-05-11", back.getList_id() + " " + back.getFrom_id() + " " + back.getTo_uid() + " "
				+ back.getContent() + " " + back.getUser_name() + " " + back.getCtime());
	}

	/**
	 * getChildAt counts only the rows that are laid out, so this is the last visible bubble.
	 */
	private static TextView lastBubble(AppDriver app) {
		ListView list = (ListView) app.current().findViewById(R.id.listview);
		View row = list.getChildAt(list.getChildCount() - 1);
		return (TextView) row.findViewById(R.id.tv_chatcontent);
	}
}
