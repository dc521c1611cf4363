/*
 * Pages through a caller-supplied list of fragments. Position n returns element n, and the page
 * count is the list's size.
 */
package com.evratix.chuyouyun.moudle.special;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 详情页标签（详情、笔记、提问、点评）的Fragment分页适配器
 */
public class ListFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Stored as passed, not copied, so the pages follow the list's order.
	 */
	private ArrayList<Fragment> list;

	public ListFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
