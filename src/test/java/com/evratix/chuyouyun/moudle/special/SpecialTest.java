/*
 * Drives the album screens reached from the home list after login. It covers paging and
 * pull-to-refresh, categories, the detail slider with its dots and favourite, the lesson list with
 * its WebView player, and buying with the balance. shows() compares drawables by constant state
 * and falls back to the view's background. Several tests also require that the album, collect and
 * catalog requests are not sent in clear.
 */
package com.evratix.chuyouyun.moudle.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialTest {

	/**
	 * Logs in and waits for the first album so the list is loaded.
	 */
	private static AppDriver alice() {
		return AppDriver.launch().login("alice@demo.example", "alice123").await("界面设计大全");
	}

	private static String lastToast(AppDriver app) {
		return app.toasts().get(app.toasts().size() - 1);
	}

	/** The resource the image shows (its background when it has no picture). */
	private static boolean shows(ImageView view, int drawable) {
		// Compares constant states, so two Drawable objects from the same resource match. A view
		// with neither a drawable nor a background throws NullPointerException.
		return (view.getDrawable() != null ? view.getDrawable() : view.getBackground()).getConstantState()
				.equals(view.getResources().getDrawable(drawable).getConstantState());
	}

	@Test
	public void theAlbumListPagesRefreshesAndSaysWhenItEnds() {
		AppDriver app = alice();
		// The first album's rating bar must show exactly 4.5; the delta is 0.
		assertEquals(4.5f, ((RatingBar) app.row("listview", "界面设计大全").findViewById(R.id.special_grade)).getRating(), 0);
		app.click("footer_content").scrollToEnd("listview").await("商务英语");
		app.click("footer_content");
		assertEquals("已经加载完所有数据", lastToast(app));

		// The pull-down reloads the first page. The end of the list then shows the first page's
		// last album, and the second page's album is gone.
		app.pullDown("listview").await("界面设计大全");
		assertEquals("刷新完成", lastToast(app));
		app.scrollToEnd("listview").await("英语提升计划");
		assertFalse(app.screen().contains("商务英语"));
		assertFalse(AppDriver.sentInClear("&act=getAlbumList&"));
	}

	@Test
	public void aCategoryReloadsTheAlbumList() {
		AppDriver app = alice().click("fenlei_btn");
		app.current(ClassifyActivity.class);
		app.await("设计创作").clickText("设计创作").current(HomeActivity.class);
		app.await("界面设计大全").await("设计师成长").await("摄影入门");
		assertFalse(app.screen().contains("日语从零起步"));
	}

	@Test
	public void albumDetailsSlideWithTheirDotsAndKeepTheFavourite() {
		AppDriver app = alice().clickText("界面设计大全").await("设计规范与案例").await("张老师");
		app.click("dianping").await("专辑内容很系统").click("xiangqing").await("张老师");
		SpecialDetailsActivity details = app.current(SpecialDetailsActivity.class);
		ViewGroup dots = (ViewGroup) details.findViewById(R.id.circle_layout);
		// Three slides give three dots. Moving the pager to index 2 selects the third dot and
		// leaves the first plain.
		assertEquals(3, dots.getChildCount());
		((ViewPager) details.findViewById(R.id.slider_image)).setCurrentItem(2);
		app.settle();
		assertEquals(true, shows((ImageView) ((ViewGroup) dots.getChildAt(2)).getChildAt(0), R.drawable.circle_selected));
		assertEquals(true, shows((ImageView) ((ViewGroup) dots.getChildAt(0)).getChildAt(0), R.drawable.circle));

		// Each tap on the favourite toggles it, so after reopening it is liked after one tap and
		// plain after two.
		app.click("like_btn").back().clickText("界面设计大全");
		ImageView like = (ImageView) app.current(SpecialDetailsActivity.class).findViewById(R.id.like_btn);
		assertEquals(true, shows(like, R.drawable.like_pressed));
		app.click("like_btn").back().clickText("界面设计大全");
		like = (ImageView) app.current(SpecialDetailsActivity.class).findViewById(R.id.like_btn);
		assertEquals(true, shows(like, R.drawable.like));
		assertFalse(AppDriver.sentInClear("&act=collect&"));
		// keys other than back go on to the system
		assertFalse(app.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void studyListsTheLessonsAndATappedOnePlays() {
		// Tapping a lesson loads its video URL into the WebView and makes it visible. The tapped
		// row's marker then shows selected and the others unselected.
		AppDriver app = alice().clickText("界面设计大全").click("stuy_button");
		SpecialDetailsActivity details = app.current(SpecialDetailsActivity.class);
		app.await("课时1").await("配色基础").await("课时2").clickText("界面设计进阶");
		WebView web = (WebView) details.findViewById(R.id.web_view);
		assertEquals("http://demo.example/video/8.mp4", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());

		app.clickText("配色基础");
		assertEquals("http://demo.example/video/4.mp4", shadowOf(web).getLastLoadedUrl());
		ListView lessons = (ListView) details.findViewById(R.id.listview);
		assertEquals(true, shows((ImageView) lessons.getChildAt(0).findViewById(R.id.courses_show), R.drawable.selected));
		assertEquals(true, shows((ImageView) lessons.getChildAt(1).findViewById(R.id.courses_show), R.drawable.unselected));
		assertFalse(AppDriver.sentInClear("&act=getCatalog&"));
	}

	@Test
	public void buyingWithTheBalanceNeedsTheAgreementAndEnoughMoney() {
		// The first album costs 90 against a balance of 120. It is refused until the agreement is
		// checked, then bought.
		AppDriver app = alice().clickText("界面设计大全").click("shopping_button").await("90学币").await("120学币");
		app.click("confirm");
		assertEquals("无法购买", lastToast(app));
		app.check("agree").click("confirm");
		assertEquals("购买成功", lastToast(app));

		app.back().current(HomeActivity.class);
		// 120 - 90 leaves 30, below the 40 price, so the purchase is refused and only the first
		// album appears on the me tab.
		app.clickText("数据之美").click("shopping_button").await("40学币").await("30学币");
		app.check("agree").click("confirm");
		assertEquals("无法购买", lastToast(app));
		app.click("cancel").back().click("home_bottom_owner").await("alice").await("界面设计大全");
		assertFalse(app.screen().contains("数据之美"));
	}

	@Test
	public void whenTheServerFailsTheAlbumListIsAskedThriceAtMost() {
		// Logging in loads the album list. With that request failing, it must be tried exactly
		// three times.
		assertEquals(3, AppDriver.failedAnswer("Album", "getAlbumList",
				() -> AppDriver.launch().login("alice@demo.example", "alice123").settle().settle()));
	}
}
