/*
 * Shows one lecturer passed as a Serializable "data" extra: name in the title bar and body, intro,
 * course count and avatar. The home button and the course count both open LecturerHomePageActivity
 * with the lecturer's id as an int "id" extra, and back finishes the activity.
 */
package com.evratix.chuyouyun.moudle.lecturer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Lecturer;
import com.evratix.chuyouyun.http.NetComTools;

// 讲师详情
public class LecturerDetailsActivity extends FragmentActivity implements
		View.OnClickListener {
	private Lecturer lecturer;
	private TextView back_btn, title_name, home_btn, lecturer_name,
			lecturer_description, relation_courses;
	private ImageView lecturer_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is added
		// throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lecturer_details_layout);
		// A missing extra gives null, and initView then fails on lecturer.getName().
		lecturer = (Lecturer) getIntent().getSerializableExtra("data");
		initView();
	}

	private void initView() {
		back_btn = (TextView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		home_btn = (TextView) findViewById(R.id.home_btn);
		lecturer_img = (ImageView) findViewById(R.id.lecturer_img);
		lecturer_name = (TextView) findViewById(R.id.lecturer_name);
		lecturer_description = (TextView) findViewById(R.id.lecturer_description);
		relation_courses = (TextView) findViewById(R.id.relation_courses);
		back_btn.setOnClickListener(this);
		home_btn.setOnClickListener(this);
		relation_courses.setOnClickListener(this);

		title_name.setText(lecturer.getName());
		lecturer_name.setText(lecturer.getName());
		lecturer_description.setText(lecturer.getIntro());
		// For a count of 3 this reads "3门课程".
		relation_courses.setText(lecturer.getVideo_count() + "门课程");
		NetComTools.getInstance(this).loadNetImage(lecturer_img,
				lecturer.getHead_img(), R.drawable.cover, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.home_btn:
		// home_btn falls through to this case, so both views do the same thing.
		case R.id.relation_courses:
			// 进入讲师首页，列出讲师的课程
			Intent intent = new Intent(this, LecturerHomePageActivity.class);
			intent.putExtra("id", lecturer.getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
