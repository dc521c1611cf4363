/*
 * Shows a question from the "data" extra as a list header above its answers, and lets the user
 * follow it and post an answer. getNetData fetches the answer list and posts the JSON array to
 * handler, which builds the adapter once and afterwards only swaps its data. Follow state starts
 * from the "isFollow" extra, is replaced by HttpAtt.getAtt's reply through attHandler, and flips
 * on a click only when the server answers code 0. A successful answer bumps the local count and
 * refetches from the same path.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Qa;
import com.evratix.chuyouyun.http.HttpAtt;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.PreferenceUtil;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 问答详情：问题、回答列表、关注问题、回答问题
public class QaDetailsActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Read in onCreate before initView, which fills every header field from it.
	 */
	private Qa qa;
	/**
	 * Sets the button text, and picks whether a click sends follow_create or follow_destroy.
	 */
	private boolean isFollow;
	/**
	 * Seeded from the question, then raised locally after each accepted answer instead of being
	 * reread from the server.
	 */
	private int commentCount;
	private TextView back, title, contents, name, time, mark, reads_count,
			attention, comment_count, te_wu;
	private View marks;
	private ImageView photo;
	private ListView listview;
	private EditText mEdit;
	private Button send_btn;
	private CommentListAdapter adapter;
	/**
	 * Built once in onCreate and reused by every reload, so refreshes always ask for the same
	 * question's answers.
	 */
	private String path;

	// 回答列表：1 有数据，0 暂无回答，3 点赞成功后重新加载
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
				// The no-answers label is also shown for an empty array, not only for message 0.
				te_wu.setVisibility(data.length() == 0 ? View.VISIBLE : View.GONE);
				// The first result creates and binds the adapter. Later results reuse it, so the
				// ListView keeps one adapter across reloads.
				if (adapter == null) {
					adapter = new CommentListAdapter(QaDetailsActivity.this,
							data, handler);
					adapter.setType(4);
					listview.setAdapter(adapter);
				} else {
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
				break;
			// Nothing in this class sends 3. The handler is passed to CommentListAdapter below,
			// and this case reloads from path.
			case 3:
				getNetData(path);
				break;
			default:
				break;
			}
		}
	};

	// 关注状态，由HttpAtt.getAtt发来，what为follow_state
	private final Handler attHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any nonzero value counts as followed, e.g. 1 gives true and 0 gives false.
			isFollow = msg.what != 0;
			showFollow();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qa_details_fragment);
		qa = getIntent().getParcelableExtra("data");
		isFollow = getIntent().getBooleanExtra("isFollow", false);
		commentCount = qa.getWd_comment_count();
		initView();
		// The token string brings its own leading &, so it follows act= directly.
		path = "http://demo.example/index.php?app=api&mod=Wenda&act=getWendaComment"
				+ Utils.getTokenString(this) + "&wid=" + qa.getId();
		getNetData(path);
		// 取当前用户对该问题的关注状态
		int uid = PreferenceUtil.getInstance(this).getInt("uid", 0);
		// A uid that was never stored is sent as 0. Until attHandler replies, the button shows the
		// extra's state.
		HttpAtt.getAtt(this, qa.getId() + "", uid + "", attHandler);
	}

	private void initView() {
		back = (TextView) findViewById(R.id.title_back);
		listview = (ListView) findViewById(R.id.listview);
		mEdit = (EditText) findViewById(R.id.edittext);
		send_btn = (Button) findViewById(R.id.send_btn);
		// 问题内容作为列表的头部
		View header = LayoutInflater.from(this).inflate(
				R.layout.qa_details_content, null);
		photo = (ImageView) header.findViewById(R.id.user_photo);
		name = (TextView) header.findViewById(R.id.name);
		time = (TextView) header.findViewById(R.id.time);
		title = (TextView) header.findViewById(R.id.title);
		contents = (TextView) header.findViewById(R.id.contents);
		marks = header.findViewById(R.id.marks);
		mark = (TextView) header.findViewById(R.id.mark1);
		reads_count = (TextView) header.findViewById(R.id.reads_count);
		attention = (TextView) header.findViewById(R.id.attention);
		comment_count = (TextView) header.findViewById(R.id.comment_count);
		te_wu = (TextView) header.findViewById(R.id.te_wu);
		// Added before any adapter is set, which older ListView releases require for header views.
		listview.addHeaderView(header);
		back.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		attention.setOnClickListener(this);

		title.setText(qa.getWd_title());
		// The description is HTML, and URLImageParser supplies the drawable for each of its img
		// tags.
		contents.setText(Html.fromHtml(qa.getWd_description(),
				new URLImageParser(this, contents), null));
		name.setText(qa.getUsername());
		time.setText(qa.getCtime());
		reads_count.setText(qa.getWd_browse_count() + "人浏览");
		comment_count.setText(commentCount + "人回答");
		// Each tag gets two trailing spaces, e.g. {"a","b"} gives "a  b  ". That trailing space is
		// why the visibility check below trims.
		String tags = "";
		for (int i = 0; i < qa.getTags().length; i++) {
			tags += qa.getTags()[i] + "  ";
		}
		mark.setText(tags);
		marks.setVisibility(tags.trim().length() == 0 ? View.GONE : View.VISIBLE);
		NetComTools.getInstance(this).loadNetImage(photo, qa.getUserface(),
				R.drawable.techer, 0, 0);
		showFollow();
	}

	private void showFollow() {
		attention.setText(isFollow ? "已关注" : "关注");
	}

	/**
	 * 点击回答的评论数，进入该回答的详情
	 */
	public void startOtherActivity(JSONObject object) {
		Intent intent = new Intent(this, QaSecondDetailsActivity.class);
		// Passed as JSON text, and QaSecondDetailsActivity parses id, comment_count, userinfo and
		// the other fields from it.
		intent.putExtra("data", object.toString());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.attention:
			// 关注或取消关注
			String url = "http://demo.example/index.php?app=api&mod=Wenda&act="
					+ (isFollow ? "follow_destroy" : "follow_create")
					+ Utils.getTokenString(this) + "&wid=" + qa.getId();
			// The current state chose the action. isFollow flips only inside follow, when the
			// reply has code 0.
			follow(url);
			break;
		case R.id.send_btn:
			String content = mEdit.getText().toString().trim();
			// Trimmed first, so spaces-only input is refused without a request.
			if (content.isEmpty()) {
				Toast.makeText(this, "请输入回答内容", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The content goes into the query string, so it is URL-encoded as UTF-8. Java
				// always supports UTF-8, but the checked exception must still be caught.
				String surl = "http://demo.example/index.php?app=api&mod=Wenda&act=addComment"
						+ Utils.getTokenString(this) + "&wid=" + qa.getId()
						+ "&content=" + URLEncoder.encode(content, "UTF-8");
				appendComment(surl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void follow(String url) {
		// The cached connectivity flag. When offline, only the settings dialog appears and nothing
		// is sent.
		if (!Receiver_ss.isNet) {
			Utils.newdialog(this);
			return;
		}
		NetComTools.getInstance(this).getNetJson(url, new JsonDataListener() {

			@Override
			public void OnReceive(JSONObject json) {
				try {
					if (json.getInt("code") == 0) {
						isFollow = !isFollow;
						showFollow();
						Toast.makeText(QaDetailsActivity.this,
								isFollow ? "关注成功" : "已取消关注",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(QaDetailsActivity.this,
								json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(QaDetailsActivity.this,
							R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnError(String error) {
				Toast.makeText(QaDetailsActivity.this,
						R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void appendComment(String url) {
		if (!Receiver_ss.isNet) {
			Utils.newdialog(this);
			return;
		}
		NetComTools.getInstance(this).getNetJson(url, new JsonDataListener() {

			@Override
			public void OnReceive(JSONObject json) {
				try {
					if (json.getInt("code") == 0) {
						Toast.makeText(QaDetailsActivity.this, "回答成功",
								Toast.LENGTH_SHORT).show();
						mEdit.setText("");
						// The count is raised locally rather than read from the reply, while the
						// list itself is refetched.
						commentCount++;
						comment_count.setText(commentCount + "人回答");
						getNetData(path);
					} else {
						Toast.makeText(QaDetailsActivity.this,
								json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(QaDetailsActivity.this,
							R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnError(String error) {
				Toast.makeText(QaDetailsActivity.this,
						R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取回答列表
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
					// A code 0 reply whose data is JSON null counts as no answers, the same as a
					// parse failure.
					if (json.getInt("code") == 0
							&& json.get("data") != JSONObject.NULL) {
						// Posted rather than applied here. handler was created with the activity
						// on the main thread, so the adapter is only touched there.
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
				Toast.makeText(QaDetailsActivity.this,
						R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
