/*
 * Shows one note, whose content arrives entirely through intent extras, and loads its comment list
 * from the note-detail endpoint with pid set to the note id. Tapping the help count calls the
 * tongwen endpoint with type=3 and raises a local counter on success. Sending posts the encoded
 * comment and, on success, clears the box and reloads the list through the same path field used in
 * onCreate. After each load, the list view's height is set to the sum of its rows.
 */
package com.evratix.chuyouyun.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.qa.NoteCommentListAdapter;
import com.evratix.chuyouyun.utils.SociaxUIUtils;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记详情：笔记内容、评论列表、有用(+1)、发表评论
 */
public class NoteCommentActivity extends FragmentActivity implements View.OnClickListener {

	private TextView contents, name, time, comment_count, title, zan_count, te_wu;
	private ImageView photo;
	private ListView listview;
	/**
	 * Note id from the "id" extra, 0 when absent. It is used as pid for detail and comments and as
	 * rid for the help request.
	 */
	private int id;
	private String userName, noteTitle, noteDescription, strtime,
			noteCommentCount, userFace;
	private NoteCommentListAdapter adapter;
	private TextView back;
	private EditText mEdit;
	private Button send_btn;
	/**
	 * The note-detail URL built in onCreate. appendComment reuses it to refresh the list after
	 * posting.
	 */
	private String path;
	/**
	 * Displayed help count. It starts from the extra and grows only locally on successful taps; it
	 * is never re-read from the server.
	 */
	private int zan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_comment);
		id = getIntent().getIntExtra("id", 0);
		userName = getIntent().getStringExtra("userName");
		noteTitle = getIntent().getStringExtra("noteTitle");
		noteDescription = getIntent().getStringExtra("noteDescription");
		strtime = getIntent().getStringExtra("strtime");
		// "zan" arrives as a String extra and is parsed to int. The other counts stay as raw
		// strings.
		zan = Integer.parseInt(getIntent().getStringExtra("zan"));
		noteCommentCount = getIntent().getStringExtra("noteCommentCount");
		userFace = getIntent().getStringExtra("userFace");
		// The token string from Utils sits between the action and pid parameters.
		path = "http://demo.example/index.php?app=api&mod=Video&act=noteDetail" + Utils.getTokenString(this) + "&pid=" + id;
		initView();
		getNetData(path);
	}

	/**
	 * Public so code holding this activity can put text into the comment box. It replaces, not
	 * appends.
	 */
	public void setEdit(String str) {
		mEdit.setText(str);
	}

	private void initView() {
		te_wu = (TextView) findViewById(R.id.te_wu);
		back = (TextView) findViewById(R.id.title_back);
		mEdit = (EditText) findViewById(R.id.edittext);
		send_btn = (Button) findViewById(R.id.send_btn);
		mEdit.clearFocus();
		contents = (TextView) findViewById(R.id.contents);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.comment_time);
		photo = (ImageView) findViewById(R.id.user_photo);
		comment_count = (TextView) findViewById(R.id.comment_count);
		zan_count = (TextView) findViewById(R.id.zan_count);
		title = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.listview);
		send_btn.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		back.setOnClickListener(this);
		zan_count.setOnClickListener(this);
		name.setText(userName);
		zan_count.setText(zan + "");
		time.setText(strtime);
		// This count comes from the extra and is overwritten with the real array length after each
		// successful load.
		comment_count.setText(noteCommentCount + "人评论");
		contents.setText(noteDescription);
		title.setText(noteTitle);
		NetComTools.getInstance(this).loadNetImage(photo, userFace, R.drawable.techer, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.zan_count:
			// 笔记有用 +1
			String url = "http://demo.example/index.php?app=api&mod=Video&act=tongwen" + Utils.getTokenString(this);
			// type=3 with rid = note id targets this note; the question list uses type=1 for
			// questions.
			url += "&type=3";
			url += "&rid=" + id;
			appendNoteHelpCount(url);
			break;

		case R.id.edittext:
			SociaxUIUtils.showSoftKeyborad(this, mEdit);
			break;
		case R.id.send_btn:
			try {
				String strSend = mEdit.getText().toString().trim();
				// Empty or whitespace-only input only toasts and hides the keyboard; nothing is
				// sent.
				if (strSend.isEmpty()) {
					Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
					SociaxUIUtils.hideSoftKeyboard(this, mEdit);
					return;
				}
				// The comment is encoded before being placed in the query string, so characters
				// like & or spaces survive.
				strSend = URLEncoder.encode(strSend, "UTF-8");
				String surl = "http://demo.example/index.php?app=api&mod=Video&act=addNote" + Utils.getTokenString(this);
				surl += "&content=" + strSend + "&pid=" + id + "&kztype=1";
				appendComment(surl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	private void appendNoteHelpCount(String path) {
		try {
			if (!isNet.isNets(this)) {
				Utils.newdialog(this);
			} else {
				NetComTools.getInstance(this).getNetJson(path, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject json) {
						try {
							// Only code 0 increments. For example, extra "5" and two successful
							// taps show 7.
							if (json.getInt("code") == 0) {
								zan += 1;
								zan_count.setText("" + zan);
							} else {
								Toast.makeText(NoteCommentActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NoteCommentActivity.this, R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String result) {
						Toast.makeText(NoteCommentActivity.this, R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
	}

	private void appendComment(String url) {
		try {
			if (!isNet.isNets(this)) {
				Utils.newdialog(this);
			} else {
				NetComTools.getInstance(this).getNetJson(url, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject json) {
						try {
							// data must be a nonzero int. Non-numeric data makes getInt throw,
							// which leads to the parse-failure toast.
							if (json.getInt("code") == 0 && json.getInt("data") != 0) {
								Toast.makeText(NoteCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
								mEdit.setText("");
								SociaxUIUtils.hideSoftKeyboard(NoteCommentActivity.this, mEdit);
								// path here is the field (note-detail URL), so the list reloads
								// with the new comment.
								getNetData(path);
							} else {
								Toast.makeText(NoteCommentActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NoteCommentActivity.this, R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String result) {
						Toast.makeText(NoteCommentActivity.this, R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取笔记的评论列表
	 */
	private void getNetData(String path) {
		try {
			if (!isNet.isNets(this)) {
				Utils.newdialog(this);
			} else {
				NetComTools.getInstance(this).getNetJson(path, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject json) {
						try {
							// When code is nonzero or data is null, the placeholder te_wu is shown
							// and the list is left unchanged.
							if (json.getInt("code") == 0 && json.get("data") != JSONObject.NULL) {
								JSONArray data = json.getJSONArray("data");
								te_wu.setVisibility(View.GONE);
								// The first load creates the adapter with type 4. Later loads swap
								// data into the same adapter and notify it.
								if (adapter == null) {
									adapter = new NoteCommentListAdapter(NoteCommentActivity.this, data);
									adapter.setType(4);
									listview.setAdapter(adapter);
								} else {
									adapter.setData(data);
									adapter.notifyDataSetChanged();
								}
								// The row count may have changed, so the height is recomputed
								// after each data update.
								setListViewHeightBasedOnChildren(listview);
								// For example, three comments show "3人评论".
								comment_count.setText(data.length() + "人评论");
							} else {
								te_wu.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NoteCommentActivity.this, R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String result) {
						Toast.makeText(NoteCommentActivity.this, R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each row comes from getView with no recycled view and is measured with an unspecified (0)
	 * spec. The heights are summed, plus one divider between each pair of rows. For example, three
	 * 100px rows with 2px dividers give 300 + 2*2 = 304. It returns early when no adapter is set.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		listView.setLayoutParams(params);
	}
}
