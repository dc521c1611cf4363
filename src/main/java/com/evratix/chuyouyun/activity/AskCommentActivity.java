/*
 * Shows one question with its comment list, and lets the user post a comment or add to the
 * question's agree count. onCreate reads the question fields from Intent extras, builds the detail
 * URL into the static path and calls getNetData, then initView fills the header views.
 * getNetData's callback passes the comment JSONArray to the handler, which builds or refreshes the
 * adapter, resizes the list and updates the count. A posted comment resets retries and reloads
 * path. Failed loads go through retry, and a missing network starts the re thread that waits and
 * then loads again.
 */
package com.evratix.chuyouyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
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
import com.evratix.chuyouyun.moudle.qa.AskCommentListAdapter;
import com.evratix.chuyouyun.utils.SociaxUIUtils;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskCommentActivity extends FragmentActivity implements View.OnClickListener {

	private TextView contents, name, time, comment_count, title, zan_count, te_wu;
	private ImageView photo;
	private ListView listview;
	/**
	 * initView sets this to true, so the first comment message creates the adapter and each later
	 * one only swaps its data.
	 */
	private boolean isFirstLoad;
	private int id;
	private String userName, askTitle, askDescription, strtime,
			askCommentCount, userFace;
	private AskCommentListAdapter adapter;
	private TextView back;
	private EditText mEdit;
	private Button send_btn;
	/**
	 * Static, so appendComment's reload after a post reuses the detail URL built in onCreate.
	 */
	private static String path;
	private int zan;
	/**
	 * Holds the length of the latest comment array and replaces the count passed in the Intent
	 * once data arrives.
	 */
	private static int commentCount = 0;
	/**
	 * re is the thread that waits for the network; onDestroy interrupts it.
	 */
	private Thread thread, re;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	/**
	 * Counts retries already used by retry; it is reset to 0 after a successful post so the reload
	 * gets the full allowance again.
	 */
	private int retries;
	private String url;
	/**
	 * Message 0 means no comments and shows te_wu; message 1 carries the comment JSONArray. te_wu
	 * is hidden first on every message, so only case 0 leaves it visible.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			te_wu.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				te_wu.setVisibility(View.VISIBLE);
				break;
			case 1:

				if (isFirstLoad) {
					adapter = new AskCommentListAdapter(
							AskCommentActivity.this, (JSONArray) msg.obj);
					adapter.setType(4);
					listview.setAdapter(adapter);
					setListViewHeightBasedOnChildren(listview);
					isFirstLoad = false;
					// For example, an array of 3 items shows "3人评论".
					commentCount = ((JSONArray) msg.obj).length();
					comment_count.setText(commentCount + "人评论");
				} else {
					adapter.setData((JSONArray) msg.obj);
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listview);
					commentCount = ((JSONArray) msg.obj).length();
					comment_count.setText(commentCount + "人评论");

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
		setContentView(R.layout.ask_comment);
		id = getIntent().getIntExtra("id", 0);
		userName = getIntent().getStringExtra("userName");
		askTitle = getIntent().getStringExtra("askTitle");
		askDescription = getIntent().getStringExtra("askDescription");
		strtime = getIntent().getStringExtra("strtime");
		// parseInt throws NumberFormatException if the "zan" extra is missing or not numeric,
		// which stops onCreate.
		zan = Integer.parseInt(getIntent().getStringExtra("zan"));
		askCommentCount = getIntent().getStringExtra("askCommentCount");
		userFace = getIntent().getStringExtra("userFace");
		// The question id goes in as pid and the user's token string is appended before it.
		path = "http://demo.example/index.php?app=api&mod=Video&act=questionDetail" + Utils.getTokenString(this) + "&pid=" + id + "&qtype=1";
		getNetData(path);
		initView();
	}
	
	public void setEdit(String str){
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
		comment_count.setText(askCommentCount + "人评论");
		contents.setText(askDescription);
		title.setText(askTitle);
		NetComTools.getInstance(this).loadNetImage(photo, userFace, R.drawable.techer, 0, 0);
		isFirstLoad = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.zan_count:
			String url = "http://demo.example/index.php?app=api&mod=Video&act=tongwen" + Utils.getTokenString(this);
			url += "&type=1";
			url += "&rid=" + id;
			// Only a reply with code 0 raises the shown count, and it is raised by one locally
			// instead of being reloaded.
			appendNoteHelpCount(url);
			break;

		case R.id.edittext:
			SociaxUIUtils.showSoftKeyborad(this, mEdit);
			break;
		case R.id.send_btn:
			try {
				// The text is trimmed before the empty check, so input made only of spaces is
				// rejected.
				String strSend = new String(mEdit.getText().toString().trim()
						.getBytes(), "UTF-8");
				if (strSend.isEmpty()) {
					Toast.makeText(this, "请输入笔记内容", Toast.LENGTH_SHORT).show();
					SociaxUIUtils.hideSoftKeyboard(AskCommentActivity.this, mEdit);
					return;
				}
				// Encoding keeps spaces, '&' and non-ASCII text from breaking the query string the
				// content is appended to.
				strSend = URLEncoder.encode(strSend, "UTF-8");
				String surl = "http://demo.example/index.php?app=api&mod=Video&act=addQuestion" + Utils.getTokenString(this);
				surl += "&content=" + strSend + "&pid=" + id + "&kztype=1";

				appendComment(surl);
				Log.i("info", "addQuestion pid=" + id);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * With no network it shows a dialog and a toast. Otherwise it sends the request, and a reply
	 * with any code other than 0 changes nothing on screen.
	 */
	private void appendNoteHelpCount(String path) {
		try {
			if (!isNet.isNets(this)) {
				Utils.newdialog(AskCommentActivity.this);
				Toast.makeText(AskCommentActivity.this, "您的网络可能有问题！", Toast.LENGTH_SHORT).show();
			} else {

				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject json) {
								try {
									int code = json.getInt("code");
									if (code == 0) {
										zan += 1;
										zan_count.setText("" + zan);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(AskCommentActivity.this,
											R.string.parse_data_faile, Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void OnError(String result) {
								Toast.makeText(AskCommentActivity.this,
										R.string.get_server_data_faile, Toast.LENGTH_SHORT)
										.show();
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
				Utils.newdialog(AskCommentActivity.this);
			} else {

				NetComTools.getInstance(this).getNetJson(url,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject json) {
								try {
									int code = json.getInt("code");
									// A post counts as successful only when code is 0 and data is
									// nonzero. Otherwise the server's msg text is shown.
									if (code == 0 && json.getInt("data") != 0) {
										Toast.makeText(AskCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
										mEdit.setText("");
										retries = 0;
										// Reloads the list so the new comment appears. The handler
										// then sees isFirstLoad false and only swaps the adapter
										// data.
										getNetData(path);
									} else {
										Toast.makeText(AskCommentActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(AskCommentActivity.this,
											R.string.parse_data_faile, Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void OnError(String result) {
								Toast.makeText(AskCommentActivity.this,
										R.string.get_server_data_faile, Toast.LENGTH_SHORT)
										.show();
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting makes the wait loop in getNetData return without loading.
		if (re != null) {
			try {
				re.interrupt();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Without a network it shows a dialog and starts re, which loops until isNets is true and then
	 * calls this method again. With a network, a reply with code 0 and non-null data becomes
	 * message 1. Any other reply becomes message 0 carrying the server msg, and a transport error
	 * goes to retry.
	 */
	private synchronized void getNetData(final String path) {
		try {
			if (!isNet.isNets(this)) {
				Utils.newdialog(AskCommentActivity.this);
				// Retry once the network comes back
				re = new Thread() {
					public void run() {
						while (!isNet.isNets(AskCommentActivity.this)) {
							// 界面已关闭：不再等待
							if (isInterrupted()) {
								return;
							}
						}
						getNetData(path);
					}
				};
				re.start();
			} else {

				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject json) {

								try {
									int code = json.getInt("code");

									// getJSONArray throws JSONException if data is not an array,
									// and that exception is only logged.
									if (code == 0 && json.get("data") != JSONObject.NULL) {
										JSONArray data = json
												.getJSONArray("data");
										Message msg = handler
												.obtainMessage(1);
										msg.obj = data;
										handler.sendMessage(msg);

									} else {

										Message msg = handler
												.obtainMessage(0);
										msg.obj = json.getString("msg");
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void OnError(String result) {
								retry(path);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception thrown while sending also counts as a failed attempt.
			retry(path);
		}
	}

	// 界面还在时有限次重试，用完才提示
	private void retry(String path) {
		// Post-increment with MAX_RETRIES 2 lets the failures at retries 0 and 1 reload again, so
		// the third failure shows the toast. The toast also shows at once if the activity is
		// finishing.
		if (retries++ < MAX_RETRIES && !isFinishing()) {
			getNetData(path);
			return;
		}
		Toast.makeText(AskCommentActivity.this, R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds the measured height of every item view, built with getView, to the divider gaps so the
	 * list is tall enough to show all rows. For example, 3 rows of 100 px with a 2 px divider give
	 * 300 + 2 × 2 = 304.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度

		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);

		// The new params take effect only once they are set back on the view.
		listView.setLayoutParams(params);
	}
}
