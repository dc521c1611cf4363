/*
 * Shows the question list for the course or special passed in the host activity's intent, and lets
 * the user post a new question from a popup. onAttach picks the item type and id and builds the
 * list URL, and onResume fetches it. Replies come back as messages to AskHandler, which fills the
 * ListView or shows the empty view. Without a network, a background thread waits for one and then
 * repeats the fetch. Posting runs through onClick and addQuestion, which reloads the list on
 * success.
 */
package com.evratix.chuyouyun.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.AskListAdapter;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;
import com.evratix.chuyouyun.widget.CustomPopupWindow;

import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问的Fragment
 */
public class AskFragment extends Fragment implements View.OnClickListener {
	private Activity mContext;
	private View root;
	private TextView te_wu;
	private TextView tv_ask;
	private ListView tiwen_listview;
	/**
	 * Single instance kept by getInstance and cleared in onDestroy.
	 */
	private static AskFragment self;
	private AskListAdapter adapter;
	private String url;
	private Serializable sourceData;
	/**
	 * id and moudle_type are static, so they hold the values from the most recent onAttach across
	 * all instances.
	 */
	private static int id;
	private static int moudle_type;
	private CustomPopupWindow popUp;
	private EditText title;
	private EditText contents;
	private Thread retryThread;
	private AskHandler handler = null;

	/**
	 * Keeps the context as an Activity; a context that is not an Activity makes the cast throw
	 * ClassCastException.
	 */
	public AskFragment(Context context) {
		this.mContext = (Activity) context;
		handler = new AskHandler();

	}

	public AskFragment() {
		handler = new AskHandler();
	}

	public static AskFragment getInstance(Context context) {
		if (self == null) {
			self = new AskFragment(context);
		}
		return self;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
		// Expects a Special or a Courses under the "data" extra. Any other non-null type fails the
		// Courses cast, and a missing extra fails with NullPointerException.
		sourceData = this.mContext.getIntent().getSerializableExtra("data");
		if (this.sourceData instanceof Special) {
			// moudle_type 0 goes with kztype=2 for a special, and 1 with kztype=1 for a course;
			// onClick reuses the same mapping when posting.
			moudle_type = 0;
			id = ((Special) sourceData).getId();
			url = "https://demo.course-site.example/index.php?app=api&mod=Video&act=render" + Utils.getTokenString(mContext) + "&kztype=2&kzid=" + id
					+ "&type=1";
		} else {
			moudle_type = 1;
			id = ((Courses) sourceData).getId();
			url = "https://demo.course-site.example/index.php?app=api&mod=Video&act=render" + Utils.getTokenString(mContext) + "&kztype=1&kzid=" + id
					+ "&type=1";
		}
		// 日志中不输出令牌
		Log.i("info_ask", "" + id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup groupview, Bundle savedInstance) {
		root = inflater.inflate(R.layout.details_tiwen_layout, null);
		te_wu = (TextView) root.findViewById(R.id.te_wu);
		tiwen_listview = (ListView) root.findViewById(R.id.tiwen_listview);
		tv_ask = (TextView) root.findViewById(R.id.tv_ask);
		tv_ask.setOnClickListener(this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list also refreshes on return from another screen.
		getNetJson();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		self = null;
		// Interrupting the retry thread makes its wait loop return without fetching.
		if (retryThread != null) {
			try {
				retryThread.interrupt();
			} catch (Exception e) {

			}
		}
	}

	// 访问网络
	private void getNetJson() {
		try {
			// 网络不可用时弹出网络设置对话框，并开启子线程等待网络恢复后重新请求
			if (!isNet.isNets(getActivity())) {
				Utils.newdialog(getActivity());
				// Stops any earlier waiting thread, so repeated calls do not leave several threads
				// polling.
				if (retryThread != null) {
					retryThread.interrupt();
				}
				retryThread = new Thread() {
					@Override
					public void run() {
						// Checks the network in a loop until it is back or the thread is
						// interrupted, then calls getNetJson again on this thread.
						while (!isNet.isNets(getActivity()))
							if (isInterrupted())
								return;
						getNetJson();
					};

				};
				retryThread.start();
				return;
			}
			// The callbacks only post SUCCESS, EMPTY or ERROR messages; all view changes happen in
			// AskHandler.
			NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {
				@Override
				public void OnReceive(JSONObject json) {
					try {
						// A response counts as data only when code is 0 and data is not JSON null;
						// anything else shows the empty view.
						if (json.getInt("code") == 0 && json.get("data") != JSONObject.NULL) {
							Message msg = handler.obtainMessage(AskHandler.SUCCESS);
							msg.obj = json.get("data");
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(AskHandler.EMPTY);
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = handler.obtainMessage(AskHandler.ERROR);
						handler.sendMessage(msg);
					}
				}

				@Override
				public void OnError(String er) {
					Message msg = handler.obtainMessage(AskHandler.ERROR);
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(AskHandler.ERROR);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Listview更新adapter的handler
	 */
	public class AskHandler extends Handler {
		public static final int SUCCESS = 16;
		public static final int ERROR = 17;
		public static final int EMPTY = 272;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the empty view first, so SUCCESS leaves it hidden while EMPTY and ERROR show
			// it again.
			te_wu.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				// msg.obj must be a JSONArray here; data of any other JSON type makes this cast
				// throw.
				adapter = new AskListAdapter(mContext, (JSONArray) msg.obj);
				adapter.setUrl(url);
				tiwen_listview.setAdapter(adapter);
				break;
			case AskHandler.EMPTY:
				te_wu.setVisibility(View.VISIBLE);
				break;
			case AskHandler.ERROR:
				te_wu.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// iv_close and iv_ok belong to the popup, which askQuestion registers with this listener.
		case R.id.iv_close:
			popUp.dismiss();
			break;
		case R.id.iv_ok:
			String titleText = title.getText().toString().trim();
			// The title is trimmed before the empty check but the content is not, so content made
			// only of spaces passes.
			if (titleText.isEmpty()) {
				Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u7b14\u8bb0\u6807\u9898", Toast.LENGTH_SHORT).show();
				return;
			}
			String contentText = contents.getText().toString();
			if (contentText.isEmpty()) {
				Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u7b14\u8bb0\u5185\u5bb9", Toast.LENGTH_SHORT).show();
				return;
			}
			// Encodes both texts so that characters such as & or = cannot break the query string.
			titleText = URLEncoder.encode(titleText);
			contentText = URLEncoder.encode(contentText);
			String url = "https://demo.course-site.example/index.php?app=api&mod=Video&act=addQuestion" + Utils.getTokenString(mContext) + "&title=" + titleText
					+ "&content=" + contentText;
			if (moudle_type == 0) {
				url += "&kztype=2";
			} else {
				url += "&kztype=1";
			}
			url += ("&kzid=" + id);
			// For a course with id 7, the URL ends with &kztype=1&kzid=7.
			addQuestion(url);
			break;
		case R.id.tv_ask:
			askQuestion();
			break;
		}
	}

	private void addQuestion(String url) {
		try {
			// 网络不可用时弹出网络设置对话框，否则提交问题
			if (!isNet.isNets(getActivity())) {
				Utils.newdialog(getActivity());
			} else {
				// The question fields travel in the URL passed to the same getNetJson call used
				// for the list.
				NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject json) {
						try {
							// On success the inputs are cleared and the popup closed before the
							// list is fetched again, so the new question shows up. Otherwise the
							// server's message is shown.
							if (json.getInt("code") == 0) {
								// 清空输入内容消失dialog，并刷新界面
								title.setText("");
								contents.setText("");
								popUp.dismiss();
								getNetJson();
							} else {
								String message = json.getString("message");
								Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "json exception", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String er) {
						Toast.makeText(mContext, "\u8bbf\u95ee\u7f51\u7edc\u5931\u8d25\uff0c\u8bf7\u68c0\u6d4b\u7f51\u7edc\u8bbe\u7f6e\uff01", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "\u8bf7\u68c0\u6d4b\u7f51\u7edc\u662f\u5426\u901a\u7545\uff01", Toast.LENGTH_SHORT).show();
		}
	}

	private void askQuestion() {
		// The popup and its fields are built once and reused, so typed text stays until a
		// successful post clears it.
		if (null == popUp) {
			// 初始化相应控件的点击监听器
			popUp = new CustomPopupWindow(mContext, R.layout.dialog_write_matter,
					new int[] { R.id.iv_close, R.id.iv_ok }, this);
			// 从popUp中寻找Id,设置字数提示
			final TextView tv_num = (TextView) popUp.findViewById(R.id.tv_num);
			title = (EditText) popUp.findViewById(R.id.et_title);
			contents = (EditText) popUp.findViewById(R.id.et_contents);
			contents.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					int length = s.length();
					// Shows how many characters are left out of 150; for example, 20 typed gives
					// 130.
					tv_num.setText((150 - length) + "");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// 设置为键盘的“元素将被调整大小为面板”模式
			popUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// 在界面底部居中弹出popupwindow
		popUp.showAtLocation((View) mContext.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// 切换软键盘
		InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles rather than shows, so a keyboard that is already visible gets hidden.
		inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
