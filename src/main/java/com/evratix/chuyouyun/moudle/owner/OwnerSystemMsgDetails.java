/*
 * Shows one system message passed in by OwnerSystemMsg. It reads the SystemMsg parcelable stored
 * under "data" and fills the content and time views, with a fixed title and a back button that
 * finishes the screen.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.SystemMsg;

public class OwnerSystemMsgDetails extends Activity {

	private TextView back_btn;
	private TextView title_name;
	private static final String TITLE_NAME = "系统消息";
	private TextView msg_contents;
	private TextView msg_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_system_msg_details);
		back_btn = (TextView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		msg_contents = (TextView) findViewById(R.id.msg_contents);
		msg_time = (TextView) findViewById(R.id.msg_time);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title_name.setText(TITLE_NAME);
		Intent intent = getIntent();
		// The extra has to be present, and its key matches the one OwnerSystemMsg puts into the
		// bundle.
		SystemMsg systemMsg = intent.getParcelableExtra("data");
		String content = systemMsg.getContents();
		String time = systemMsg.getTime();
		msg_contents.setText(content);
		msg_time.setText(time);
		
	}
}
