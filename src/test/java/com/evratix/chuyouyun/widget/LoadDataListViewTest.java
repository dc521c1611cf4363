/*
 * Exercises LoadDataListView's pull-to-refresh and footer load-more directly. It uses a two-item
 * adapter, a listener that counts calls and a fixed 480x800 layout. pull() feeds a down, move and
 * up gesture of a given length to onTouchEvent.
 */
package com.evratix.chuyouyun.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.evratix.chuyouyun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadDataListViewTest {
	private LoadDataListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		list = new LoadDataListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		// The list is measured and laid out at 480 by 800 before any touch is sent.
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
	}

	private void pull(int distance) {
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp, so only the distance decides. A 10-pixel pull
		// stays below the refresh threshold; a 1000-pixel pull passes it.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void pullingDownFarEnoughRefreshesAndTheFooterLoadsMore() {
		pull(10);
		assertEquals(0, refreshes);
		pull(1000);
		assertEquals(1, refreshes);

		// while the refresh runs the footer starts nothing
		list.findViewById(R.id.footer_content).performClick();
		assertEquals(0, loads);
		// Once the refresh completes, the loads go 1, then still 1 on the second tap, then 2 after
		// footerHiden: a footer tap loads more, a tap during loading does nothing, and footerHiden
		// lets the next tap load again.
		list.onRefreshComplete();

		list.findViewById(R.id.footer_content).performClick();
		assertEquals(1, loads);
		list.findViewById(R.id.footer_content).performClick();
		assertEquals(1, loads);
		list.footerHiden();
		list.findViewById(R.id.footer_content).performClick();
		assertEquals(2, loads);
	}
}
