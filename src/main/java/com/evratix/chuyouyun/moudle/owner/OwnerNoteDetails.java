/*
 * Shows a single Note read from the Intent's "data" extra: title, text, time, like and comment
 * counts, and the author's avatar. The avatar starts as a default drawable until the image loads.
 * The back button finishes the activity.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Note;
import com.evratix.chuyouyun.http.NetComTools;

/**
 * 笔记详情，由 OwnerNoteaActivity 传入 "data" = Note
 */
public class OwnerNoteDetails extends Activity {
	private TextView back_btn;
	private ImageView user_photo;
	private TextView note_title;
	private TextView note_description;
	private TextView note_time;
	private TextView note_help_count;
	private TextView comment_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the platform throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_note_details);
		// Runs first so the view fields are assigned before any text is set on them.
		initView();

		// The Note is rebuilt through Note.CREATOR. Without the extra, note is null and the next
		// line throws NullPointerException.
		Note note = getIntent().getParcelableExtra("data");
		note_title.setText(note.getNote_title());
		note_description.setText(note.getNote_description());
		note_time.setText(note.getStrtime());
		// The "" turns the count into a String, so setText does not look it up as a resource id.
		note_help_count.setText(note.getNote_help_count() + "");
		comment_count.setText(note.getNote_comment_count() + "");
		NetComTools.getInstance(this).loadNetImage(user_photo,
				note.getUserface(), R.drawable.techer, 0, 0);
	}

	private void initView() {
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		user_photo = (ImageView) findViewById(R.id.user_photo);
		note_title = (TextView) findViewById(R.id.note_title);
		note_description = (TextView) findViewById(R.id.note_description);
		note_time = (TextView) findViewById(R.id.note_time);
		note_help_count = (TextView) findViewById(R.id.note_help_count);
		comment_count = (TextView) findViewById(R.id.comment_count);
	}
}
