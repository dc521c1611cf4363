/*
 * Message hub screen with three rows that open system messages, private letters
 * (OwnerLetterActivity) or comments; the back button and the back key both close it.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratix.chuyouyun.R;

public class OwnerMesActivity extends Activity implements View.OnClickListener {

	private TextView back_btn;

	private RelativeLayout system_msg_blcok;// 系统消息
	private RelativeLayout sixin_block;// 私信
	private RelativeLayout comment_blcok;// 评论

	private ImageView red_circle; // 红点
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.my_message);

		back_btn = (TextView) findViewById(R.id.back_btn);
		sixin_block = (RelativeLayout) findViewById(R.id.sixin_block);
		comment_blcok = (RelativeLayout) findViewById(R.id.comment_block);
		system_msg_blcok = (RelativeLayout) findViewById(R.id.system_msg_blcok);

		red_circle = (ImageView) findViewById(R.id.red_circle);
		// Hidden at creation; nothing in this class makes it visible again.
		red_circle.setVisibility(View.GONE);
		
		back_btn.setOnClickListener(this);
		sixin_block.setOnClickListener(this);
		comment_blcok.setOnClickListener(this);
		system_msg_blcok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			// Returns rather than breaks so startActivity below is not reached after finish.
			return;
		case R.id.system_msg_blcok:
			// 系统消息
			intent.setClass(this, OwnerSystemMsg.class);
			break;
		case R.id.sixin_block:
			// 私信
			intent.setClass(this, OwnerLetterActivity.class);
			break;
		case R.id.comment_block:
			// 评论
			intent.setClass(this, OwnerCommentActivity.class);
			break;
		default:
			break;
		}
		// Starts the intent chosen by the row that was clicked.
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 点击返回按钮
			finish();
			break;
		default:
			break;
		}
		// Returning false lets the system also process the key after finish.
		return false;
	}
}
