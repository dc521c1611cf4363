/*
 * Shows one answer, given as JSON text in the "data" extra, with its replies listed below, and
 * posts new replies. onCreate fills the answer views from that JSON, then builds path from the
 * answer id and fetches the replies. getNetData posts the array to handler, which creates the
 * adapter once and then only swaps its data. A successful reply clears the box, bumps the local
 * count and refetches from path.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 回答详情：一条回答及其回复，回复该回答
public class QaSecondDetailsActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Set from the JSON in onCreate. Both the reply-list request and addReply are keyed by it.
	 */
	private int id; // 回答的id
	/**
	 * Seeded from comment_count and raised locally after each accepted reply.
	 */
	private int commentCount;
	private TextView back, name, time, contents, comment_count, zan_count, te_wu;
	private ImageView photo;
	private ListView listview;
	private EditText mEdit;
	private Button send_btn;
	private AskCommentListAdapter adapter;
	/**
	 * Built once after the answer is parsed, and reused by every reload.
	 */
	private String path;

	// 回复列表：1 有数据，0 暂无回复
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				te_wu.setVisibility(View.VISIBLE);
				break;
			case 1:
				JSONArray data = (JSONArray) msg.obj;
				// The no-replies label also shows for an empty array, not only for message 0.
				te_wu.setVisibility(data.length() == 0 ? View.VISIBLE : View.GONE);
				// The first result creates and binds the adapter. Later ones reuse it with new
				// data.
				if (adapter == null) {
					adapter = new AskCommentListAdapter(
							QaSecondDetailsActivity.this, data);
					adapter.setType(4);
					listview.setAdapter(adapter);
				} else {
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qa_second_comment);
		// Must run first, because the JSON block below writes into the views it looks up.
		initView();
		// A missing field stops the fill there. Fields already set stay, and the rest keep their
		// layout defaults.
		try {
			// 回答的json，由QaDetailsActivity传入
			JSONObject object = new JSONObject(getIntent().getStringExtra("data"));
			id = object.getInt("id");
			commentCount = object.getInt("comment_count");
			JSONObject userinfo = object.getJSONObject("userinfo");
			name.setText(userinfo.getString("uname"));
			// ctime is in seconds, e.g. "86400" gives 1970-01-02 in UTC.
			time.setText(Utils.parseUnixTime(object.getString("ctime"), "yyyy-MM-dd"));
			contents.setText(object.getString("description"));
			// Turned into a string, because setText(int) would treat the number as a resource id.
			zan_count.setText(object.getInt("help_count") + "");
			comment_count.setText(commentCount + "人回复");
			NetComTools.getInstance(this).loadNetImage(photo,
					object.getString("userface"), R.drawable.techer, 0, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The token string brings its own leading &.
		path = "http://demo.example/index.php?app=api&mod=Wenda&act=getCommentReply"
				+ Utils.getTokenString(this) + "&comment_id=" + id;
		getNetData(path);
	}

	private void initView() {
		back = (TextView) findViewById(R.id.title_back);
		photo = (ImageView) findViewById(R.id.user_photo);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.comment_time);
		contents = (TextView) findViewById(R.id.contents);
		comment_count = (TextView) findViewById(R.id.comment_count);
		zan_count = (TextView) findViewById(R.id.zan_count);
		te_wu = (TextView) findViewById(R.id.te_wu);
		listview = (ListView) findViewById(R.id.listview);
		mEdit = (EditText) findViewById(R.id.edittext);
		send_btn = (Button) findViewById(R.id.send_btn);
		back.setOnClickListener(this);
		send_btn.setOnClickListener(this);
	}

	/**
	 * 点击某条回复的评论数时，回复框填入“回复@昵称:”
	 */
	public void setEdit(String str) {
		mEdit.setText(str);
		// Puts the cursor after the inserted text so typing continues it, e.g. "回复@a:" puts it at
		// position 5.
		mEdit.setSelection(str.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.send_btn:
			String content = mEdit.getText().toString().trim();
			// Trimmed first, so spaces-only input is refused without a request.
			if (content.isEmpty()) {
				Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// URL-encoded as UTF-8 because the content travels in the query string.
				String surl = "http://demo.example/index.php?app=api&mod=Wenda&act=addReply"
						+ Utils.getTokenString(this) + "&comment_id=" + id
						+ "&content=" + URLEncoder.encode(content, "UTF-8");
				appendReply(surl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void appendReply(String url) {
		// When offline, only the settings dialog appears and nothing is sent.
		if (!Receiver_ss.isNet) {
			Utils.newdialog(this);
			return;
		}
		NetComTools.getInstance(this).getNetJson(url, new JsonDataListener() {

			@Override
			public void OnReceive(JSONObject json) {
				try {
					if (json.getInt("code") == 0) {
						Toast.makeText(QaSecondDetailsActivity.this, "回复成功",
								Toast.LENGTH_SHORT).show();
						mEdit.setText("");
						// Raised locally rather than read from the reply, while the list is
						// refetched.
						commentCount++;
						comment_count.setText(commentCount + "人回复");
						getNetData(path);
					} else {
						Toast.makeText(QaSecondDetailsActivity.this,
								json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(QaSecondDetailsActivity.this,
							R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnError(String error) {
				Toast.makeText(QaSecondDetailsActivity.this,
						R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取回复列表
	 */
	private void getNetData(String path) {
		if (!Receiver_ss.isNet) {
			Utils.newdialog(this);
			return;
		}
		NetComTools.getInstance(this).getNetJson(path, new JsonDataListener() {

			@Override
			public void OnReceive(JSONObject json) {
				try {
					// A code 0 reply whose data is JSON null counts as no replies, the same as a
					// parse failure.
					if (json.getInt("code") == 0
							&& json.get("data") != JSONObject.NULL) {
						// handler belongs to the main thread, so the adapter is only changed
						// there.
						Message msg = handler.obtainMessage(1);
						msg.obj = json.getJSONArray("data");
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void OnError(String error) {
				Toast.makeText(QaSecondDetailsActivity.this,
						R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
