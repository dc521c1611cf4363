package com.evratix.chuyouyun.moudle.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The me tab's people and messages: following, fans, private letters and chat, comments, system messages. */
@RunWith(RobolectricTestRunner.class)
public class OwnerMessagesTest {

	private static AppDriver meTab(AppDriver app, String account, String name) {
		return app.login(account, account.replace("@demo.example", "123")).click("home_bottom_owner").await(name);
	}

	/** Logs out from the me tab's settings and logs in as another user, back on the me tab. */
	private static AppDriver switchTo(AppDriver app, String account, String name) {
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
		app.await("bob").await("hello").clickInRow("bob", "attention_btn").await("私信").await("取消关注");
		app.click("guanzhu");
		assertEquals("取消关注成功", lastToast(app));
		app.back().await("alice");
		assertEquals("0", app.text("attention_count"));

		app.click("attention_block").await("您还没有关注任何人！");
		app.back().await("alice");
		assertEquals("0", app.text("attention_count"));
	}

	@Test
	public void fansFollowBackAndBothUsersSeeIt() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("fans_block").current(OwnerFansActivity.class);
		app.await("暂时没有任何粉丝！").back();

		switchTo(app, "bob@demo.example", "bob");
		assertEquals("1", app.text("fans_count"));
		app.click("fans_block").await("alice").await("喜欢学习");
		app.clickInRow("alice", "attention_btn").await("关注").click("guanzhu");
		assertEquals("关注成功", lastToast(app));
		app.clickInRow("alice", "attention_btn").await("取消关注").click("cancel");
		app.back().await("bob");
		assertEquals("1", app.text("attention_count"));

		switchTo(app, "alice@demo.example", "alice");
		assertEquals("1", app.text("fans_count"));
		app.click("fans_block").await("bob").clickInRow("bob", "attention_btn").await("取消关注").click("guanzhu");
		assertEquals("取消关注成功", lastToast(app));
		app.back().click("attention_block").await("您还没有关注任何人！");
	}

	@Test
	public void aLetterWithAnEmoticonFromTheFollowingListReachesTheOther() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("attention_block").await("bob").clickInRow("bob", "attention_btn").click("sixin").await("发私信给：");
		assertTrue(app.screen().contains("bob"));
		app.click("publish");
		assertEquals("请输入私信内容", lastToast(app));
		app.type("edittext", "周末一起去图书馆[haha]").click("publish");
		assertEquals("发送成功", lastToast(app));
		app.back().await("alice");

		switchTo(app, "bob@demo.example", "bob").click("msg").click("sixin_block").current(OwnerLetterActivity.class);
		app.await("alice").await("周末一起去图书馆[haha]").clickRow("alice").current(OwnerChatMsgActivity.class);
		app.await("你好，周末一起学 Java 吗？").await("周末一起去图书馆");
		TextView last = lastBubble(app);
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
		assertEquals("", app.text("et_msg"));
		app.back().back().click("sixin_block").await("好的[aoman]").back().back().await("alice");

		switchTo(app, "bob@demo.example", "bob").click("msg").click("sixin_block").await("好的[aoman]");
		app.clickRow("alice").await("你好，周末一起学 Java 吗？").await("好的[aoman]");
		assertEquals(1, ((Spanned) lastBubble(app).getText()).getSpans(0, 7, ImageSpan.class).length);
		app.back();
	}

	@Test
	public void deletingAConversationEmptiesTheLetterList() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("msg").click("sixin_block").await("bob").clickInRow("bob", "del");
		app.await("暂未收到任何私信");
		assertFalse(app.screen().contains("bob"));
		app.back().click("sixin_block").await("暂未收到任何私信");
	}

	@Test
	public void commentsReceivedListAndDelete() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("msg").click("comment_block").current(OwnerCommentActivity.class);
		app.await("收到的评论").await("配色很实用，收藏了！").await("分享：我的配色笔记");
		app.await("因为字符串常量池里的对象要共享，所以不能改。").await("Java 的 String 为什么不可变？");
		assertFalse(app.screen().contains("ListView 怎么做分页加载？"));
		app.clickInRow("配色很实用", "del_comment");
		assertEquals("删除成功", lastToast(app));
		assertFalse(app.screen().contains("配色很实用"));
		app.back().click("comment_block").await("Java 的 String 为什么不可变？");
		assertFalse(app.screen().contains("配色很实用"));
	}

	@Test
	public void systemMessagesListAndOpenOne() {
		AppDriver app = meTab(AppDriver.launch(), "alice@demo.example", "alice");
		app.click("msg").click("system_msg_blcok").current(OwnerSystemMsg.class);
		app.await("系统消息").await("欢迎来到出游云，开始你的学习之旅吧！");
		app.clickRow("你收藏的课程《Java 入门》更新了新的章节。").current(OwnerSystemMsgDetails.class);
		app.await("你收藏的课程《Java 入门》更新了新的章节。").await("2015-05-15");
	}

	private static TextView lastBubble(AppDriver app) {
		ListView list = (ListView) app.current().findViewById(R.id.listview);
		View row = list.getChildAt(list.getChildCount() - 1);
		return (TextView) row.findViewById(R.id.tv_chatcontent);
	}
}
