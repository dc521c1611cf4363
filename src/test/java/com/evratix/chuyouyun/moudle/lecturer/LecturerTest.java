/*
 * Robolectric tests that drive the app through AppDriver to the lecturer tab, each starting from
 * lecturers(), which logs in, opens the tab and waits for the first page. They cover paging and
 * pull-to-refresh on the list, the path from a lecturer to a course, and how often a failing
 * course-list request is retried.
 */
package com.evratix.chuyouyun.moudle.lecturer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.moudle.course.CoursesDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LecturerTest {

	private static AppDriver lecturers() {
		return AppDriver.launch().login("alice@demo.example", "alice123").click("home_bottom_lecturer").await("王老师");
	}

	@Test
	public void theLecturerListPagesRefreshesAndSaysWhenItEnds() {
		AppDriver app = lecturers();
		int dispatchers = networkThreads();
		app.click("footer_content").scrollToEnd("listview").await("赵老师");
		// Tapping the footer again once the last page is shown loads nothing more. Only a toast is
		// raised, so the test reads the newest toast.
		app.click("footer_content");
		assertEquals("已经加载完所有数据", app.toasts().get(app.toasts().size() - 1));

		// A pull-down reloads from the first page, so a row that was seen only on the last page
		// must be gone afterwards.
		app.pullDown("listview").await("王老师").scrollToEnd("listview").await("陈老师");
		assertFalse(app.screen().contains("赵老师"));
		// the later loads use the first load's request queue, and start no network threads of their own
		assertEquals(dispatchers, networkThreads());
	}

	@Test
	public void aLecturerShowsHisCoursesAndOneOpens() {
		AppDriver app = lecturers().clickText("张老师");
		app.current(LecturerDetailsActivity.class);
		app.await("资深视觉设计师").await("2门课程").click("relation_courses");
		app.current(LecturerHomePageActivity.class);
		app.await("界面设计进阶").await("配色基础").clickText("配色基础");
		app.current(CoursesDetailsActivity.class);
		app.await("配色基础");
		// The lecturer's course-list request must not show up among the requests sent over plain
		// HTTP.
		assertFalse(AppDriver.sentInClear("&act=teacherVideoList&"));
	}

	/**
	 * Counts live threads that are Volley NetworkDispatcher instances. Each started RequestQueue
	 * runs its own dispatchers, so a new queue would raise this count.
	 */
	private static int networkThreads() {
		int count = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			count += t instanceof com.android.volley.NetworkDispatcher ? 1 : 0;
		}
		return count;
	}

	@Test
	public void whenTheServerFailsALecturersCoursesAreAskedThriceAtMost() {
		AppDriver app = lecturers().clickText("张老师").await("2门课程");
		// The two settle() calls give retries time to happen before failedAnswer reports how often
		// that call was asked.
		assertEquals(3, AppDriver.failedAnswer("Teacher", "teacherVideoList", () -> app.click("relation_courses").settle().settle()));
	}
}
