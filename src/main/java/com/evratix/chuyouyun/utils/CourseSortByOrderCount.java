/*
 * Sorts Courses by video order count from highest to lowest, for use with a sort call that takes a
 * Comparator.
 */
package com.evratix.chuyouyun.utils;

import com.evratix.chuyouyun.bean.Courses;

import java.util.Comparator;

public class CourseSortByOrderCount implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		Courses first = (Courses) lhs;
		Courses second = (Courses) rhs;
		// A larger count sorts first: with counts 5 and 3, 5 < 3 fails and 3 < 5 holds, so -1 is
		// returned and the 5 comes first. Any argument that is not a Courses throws
		// ClassCastException at the casts above.
		return first.getVideo_order_count() < second.getVideo_order_count() ? 1
				: (second.getVideo_order_count() < first.getVideo_order_count() ? -1 : 0);
	}

}
