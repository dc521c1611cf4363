/*
 * Hosts five bottom tabs, each backed by a fragment created on first use and placed in the
 * R.id.content container. A click on any of the five TextViews stores a tab code in the shared
 * tab_index and calls setTabIndex. setTabIndex then builds one transaction that hides every
 * fragment already created, adds or shows the selected one, and repaints every tab icon and text
 * colour from the drawables array. onCreate must run initView and getDrawableTop before the first
 * setTabIndex, because that method reads both tv_bottom and drawables. Pressing BACK twice within
 * two seconds ends the process.
 */
package com.evratix.chuyouyun.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.global.ChuYouApp;
import com.evratix.chuyouyun.moudle.course.CourseFragment;
import com.evratix.chuyouyun.moudle.lecturer.LecturerFragment;
import com.evratix.chuyouyun.moudle.owner.OwnerFragment;
import com.evratix.chuyouyun.moudle.qa.QaFragment;
import com.evratix.chuyouyun.moudle.special.SpecialListFragment;

/**
 * 主页面Activity
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Obtained once in onCreate; every tab switch begins a fresh transaction from it.
	 */
	private FragmentManager frag_manager; // Fragment管理器
	// 特色
	private Fragment special_fg;
	// 课程
	private Fragment course_fg;
	// 名师
	private Fragment lecturer_fg;
	// 问答
	private Fragment qa_fg;
	// 我
	private Fragment owner_fg;

	// 底部附加组件(图片、文字)的颜色
	private static final int unsecletedColor = 0xff787878;
	/**
	 * setTabIndex first gives every tab unsecletedColor, then gives only the active tab this
	 * colour.
	 */
	private static final int secletedColor = 0xff2286bf;
	// 底部tab选项
	private static final int SPECIAL = 0;
	/**
	 * Tab codes double as positions: code n is tv_bottom[n], and its pressed and unpressed images
	 * sit at drawables[2n] and drawables[2n+1].
	 */
	private static final int COURSES = 1;
	private static final int LECTURER = 2;
	private static final int QA = 3;
	private static final int OWNER = 4;

	// 底部tab按钮
	private TextView home_bottom_special;
	private TextView home_bottom_courses;
	private TextView home_bottom_lecturer;
	private TextView home_bottom_qa;
	private TextView home_bottom_owner;
	// 底部tab按钮数组
	private TextView[] tv_bottom = new TextView[MOUDLE_NUM];

	public static Handler handler;
	// 当前所在标签
	private static int tab_index = 0;
	// 上次按返回键的时间,用于判断是否是按两次返回关闭程序
	private static long firstTime = 0;
	// 定义底部导航菜单的Drawable(用于设置底部导航菜单的图)
	private static Drawable[] drawables = new Drawable[10];
	// 各选项对应的Drawable(两种效果：选中的、未选中的)按顺序对应
	private static int[] drawableId = { R.drawable.special_pressed, R.drawable.special_unpressed,
			R.drawable.courses_pressed, R.drawable.courses_unpressed, R.drawable.lecturer_pressed,
			R.drawable.lecturer_unpressed, R.drawable.qa_pressed, R.drawable.qa_unpressed,
			R.drawable.my_pressed, R.drawable.my_unpressed };

	// 模块数量
	private static final int MOUDLE_NUM = 5;

	/**
	 * tab_index is static, so the first setTabIndex shows whichever tab was last selected in this
	 * process, not necessarily SPECIAL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 各标签的Fragment由setTabIndex重新创建，不恢复旧的，否则重建后新旧两份叠在一起显示
		super.onCreate(null);
		((ChuYouApp) getApplicationContext()).saveActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_activity);

		frag_manager = getSupportFragmentManager();
		initView();
		getDrawableTop(); // 获取底部导航的Drawable图
		setTabIndex();
		// A "flag" extra of 0 together with any "current" extra other than -1 switches to the
		// OWNER tab; a missing flag or any other value keeps the tab already shown.
		Intent intent = getIntent();
		// 获取当前fragmeng的值,默认列表页
		int flag = intent.getIntExtra("flag", -1);
		if (flag != -1) {
			switch (flag) {
			case 0:
				int current = intent.getIntExtra("current", -1);
				// 我的fragment
				if (current != -1) {
					// This second setTabIndex commits another transaction right after the first one.
					tab_index = OWNER;
					setTabIndex();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 连按两次退出程序
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// firstTime is static and starts at 0, so the first press always shows the toast. For
			// example, presses at 10000 and 11500 ms differ by 1500, which is not over 2000, so
			// the app exits; presses at 10000 and 12500 ms only re-arm the timer.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				// A second press inside the window ends the process here, so the break and the
				// super call are not reached on that path.
				System.exit(0);
			}
			break;
		}

		// Only keys other than BACK get here, since BACK either returns true or exits.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// All five tabs share this listener. Clicking the tab that is already active re-shows its
		// stored fragment and repaints, without adding a second copy.
		switch (v.getId()) {
		case R.id.home_bottom_special:
			tab_index = SPECIAL;
			setTabIndex();
			break;
		case R.id.home_bottom_courses:
			tab_index = COURSES;
			setTabIndex();
			break;
		case R.id.home_bottom_lecturer:
			tab_index = LECTURER;
			setTabIndex();
			break;
		case R.id.home_bottom_qa:
			tab_index = QA;
			setTabIndex();
			break;
		case R.id.home_bottom_owner:
			tab_index = OWNER;
			setTabIndex();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// 5个底部导航按钮
		home_bottom_special = (TextView) findViewById(R.id.home_bottom_special);
		home_bottom_courses = (TextView) findViewById(R.id.home_bottom_courses);
		home_bottom_lecturer = (TextView) findViewById(R.id.home_bottom_lecturer);
		home_bottom_qa = (TextView) findViewById(R.id.home_bottom_qa);
		home_bottom_owner = (TextView) findViewById(R.id.home_bottom_owner);
		// 绑定监听器
		home_bottom_special.setOnClickListener(this);
		home_bottom_courses.setOnClickListener(this);
		home_bottom_lecturer.setOnClickListener(this);
		home_bottom_qa.setOnClickListener(this);
		home_bottom_owner.setOnClickListener(this);

		// 将底部导航栏填充数组
		tv_bottom[0] = home_bottom_special;
		// Position i must equal the tab code, because setTabIndex picks unpressed images by
		// position with drawables[i * 2 + 1].
		tv_bottom[1] = home_bottom_courses;
		tv_bottom[2] = home_bottom_lecturer;
		tv_bottom[3] = home_bottom_qa;
		tv_bottom[4] = home_bottom_owner;
	}

	/**
	 * 对Fragment等做处理
	 */
	private void setTabIndex() {
		// 获得Fragment事务
		FragmentTransaction transaction = frag_manager.beginTransaction();
		// 隐藏所有fragment
		hideFragments(transaction);

		// 把图片设置为未选中状态
		for (int i = 0; i < MOUDLE_NUM; i++) {
			// Resets each tab to its unpressed image at an odd index; for example, i = 2
			// (LECTURER) gets drawables[5]. The switch below then overrides only the selected tab.
			tv_bottom[i].setCompoundDrawables(null, drawables[i * 2 + 1], null, null);
			tv_bottom[i].setTextColor(unsecletedColor);
		}

		// Each case creates and adds its fragment once, or shows the stored instance. Its pressed
		// image index always works out to tab_index * 2, for example COURSES 1+1=2, QA 3+3=6,
		// OWNER 4+4=8.
		switch (tab_index) {
		case SPECIAL:
			if (special_fg == null) {// 不存在
				special_fg = SpecialListFragment.newInstance(0);
				transaction.add(R.id.content, special_fg);
			} else {
				transaction.show(special_fg);
			}

			home_bottom_special.setCompoundDrawables(null, drawables[tab_index], null, null);
			home_bottom_special.setTextColor(secletedColor);
			break;
		case COURSES:
			if (course_fg == null) {// 不存在
				course_fg = CourseFragment.getInstance();
				transaction.add(R.id.content, course_fg);
			} else {
				transaction.show(course_fg);
			}
			// 作为整个界面转换的处理点,把图标转变为选中状态
			home_bottom_courses.setCompoundDrawables(null, drawables[tab_index + 1], null, null);
			home_bottom_courses.setTextColor(secletedColor);
			break;
		case LECTURER:
			if (lecturer_fg == null) {// 不存在
				lecturer_fg = LecturerFragment.getInstance();
				transaction.add(R.id.content, lecturer_fg);
			} else {
				transaction.show(lecturer_fg);
			}

			home_bottom_lecturer.setCompoundDrawables(null, drawables[tab_index + 2], null, null);
			home_bottom_lecturer.setTextColor(secletedColor);
			break;
		case QA:
			if (qa_fg == null) {// 不存在
				qa_fg = QaFragment.getInstance();
				transaction.add(R.id.content, qa_fg);
			} else {
				transaction.show(qa_fg);
			}
			home_bottom_qa.setCompoundDrawables(null, drawables[tab_index + 3], null, null);
			home_bottom_qa.setTextColor(secletedColor);
			break;
		case OWNER:
			if (owner_fg == null) {// 不存在
				owner_fg = new OwnerFragment();
				transaction.add(R.id.content, owner_fg);
			} else {
				transaction.show(owner_fg);
			}
			home_bottom_owner.setCompoundDrawables(null, drawables[tab_index + 4], null, null);
			home_bottom_owner.setTextColor(secletedColor);
			break;
		default:
			break;
		}
		// 提交事务
		transaction.commit();
	}

	/**
	 * 从drawable获取drawable，设置图片大小(使用图片的最小宽高)
	 */
	private void getDrawableTop() {
		// 各选项对应的Drawable(两种效果：选中的、未选中的)按顺序对应
		// {SPECIAL_P,SPECIAL_UP,COURSES_P,COURSES_UP,LECTURER_P,LECTURER_UP,QA_P,QA_UP,OWNER_P,OWNER_UP}
		for (int i = 0; i < 10; i++) {
			// Entries alternate pressed then unpressed for each tab, following drawableId. The
			// bounds must be set because setCompoundDrawables, unlike its IntrinsicBounds variant,
			// draws nothing for a drawable with empty bounds.
			Drawable img = getResources().getDrawable(drawableId[i]);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			drawables[i] = img;
		}
	}

	/**
	 * 隐藏所有fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that were already created are hidden; tabs never visited are still null
		// and were never added.
		if (special_fg != null) {
			transaction.hide(special_fg);
		}
		if (course_fg != null) {
			transaction.hide(course_fg);
		}
		if (lecturer_fg != null) {
			transaction.hide(lecturer_fg);
		}
		if (qa_fg != null) {
			transaction.hide(qa_fg);
		}
		if (owner_fg != null) {
			transaction.hide(owner_fg);
		}
	}
}
