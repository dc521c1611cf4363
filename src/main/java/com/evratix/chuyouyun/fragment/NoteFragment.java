/*
 * Shows the notes list for the Special or Courses item passed in the hosting activity's intent
 * under "data", and lets the user post a new note from a popup. onAttach builds the list request
 * URL into the static path. onResume passes it to getNetData, which either starts a thread that
 * waits for connectivity or requests JSON and posts SUCCESS, EMPTY or ERROR to NoteHandler, which
 * fills the adapter or shows te_wu. Tapping ll_note opens the popup; its iv_ok button builds an
 * addNote URL, and when appendNote gets code 0 it clears the popup and reloads the list from path.
 */
package com.evratix.chuyouyun.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.NoteListAdapter;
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
 * Lint's ValidFragment check is suppressed because the class has a constructor taking a Context
 * alongside the no-argument one.
 */
@SuppressLint("ValidFragment")
public class NoteFragment extends Fragment implements View.OnClickListener {

	private NoteListAdapter note_adapter;

	public AlertDialog dlg = null;

	/**
	 * Static, so shared by every instance; each onAttach overwrites it along with moudle_type and
	 * path.
	 */
	private static Serializable sourceData;
	/**
	 * Instance returned by getInstance; onDestroy sets it back to null so the next call builds a
	 * new fragment.
	 */
	private static NoteFragment self = null;
	/**
	 * 0 when the source is a Special, 1 otherwise; onClick maps 0 to kztype=2 and 1 to kztype=1,
	 * matching onAttach.
	 */
	private static int moudle_type;
	private View root;
	private ListView note_listview;
	/**
	 * Connectivity-polling thread, kept so a later getNetData call or onDestroy can interrupt it.
	 */
	private Thread retryThread;
	private Context mContext;
	/**
	 * Created in both constructors, so handleMessage runs on the looper of the thread that built
	 * the fragment, not on the network callback's thread.
	 */
	private NoteHandler handler;
	private TextView te_wu;
	/**
	 * List URL reused by onResume, by appendNote after a successful post, and passed to the
	 * adapter on SUCCESS.
	 */
	private static String path;
	private LinearLayout ll_note;
	private CustomPopupWindow popUp;
	private EditText note_title;
	private EditText note_contents;
	private CheckBox checkBox;
	/**
	 * Id of the source item, sent as kzid in both the list and addNote requests.
	 */
	private int id;

	public NoteFragment(Context context) {
		mContext = context;
		handler = new NoteHandler();

	}

	public NoteFragment() {
		handler = new NoteHandler();
	}

	/**
	 * The context is used only when no instance exists; later calls return the cached one and
	 * ignore it.
	 */
	public static NoteFragment getInstance(Context context) {
		if (self == null) {
			self = new NoteFragment(context);
		}
		return self;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		sourceData = activity.getIntent().getSerializableExtra("data");
		note_adapter = new NoteListAdapter(mContext, null);

		// Anything that is not a Special is cast to Courses.
		if (sourceData instanceof Special) {
			moudle_type = 0;
			id = ((Special) sourceData).getId();
			path = "https://demo.edu-app.example/index.php?app=api&mod=Video&act=render" + Utils.getTokenString(mContext)
					+ "&kztype=2&kzid=" + id + "&type=3";
		} else {
			moudle_type = 1;
			id = ((Courses) sourceData).getId();
			path = "https://demo.edu-app.example/index.php?app=api&mod=Video&act=render" + Utils.getTokenString(mContext)
					+ "&kztype=1&kzid=" + id + "&type=3";
		}
		// 日志中不输出令牌
		Log.i("info_note", "" + id);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.details_biji_layout, null);
		te_wu = (TextView) root.findViewById(R.id.te_wu);
		initView(root);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is requested on every resume, so returning to this screen reloads it.
		getNetData(path);
	}

	private void initView(View v) {
		// 实例化
		note_listview = (ListView) v.findViewById(R.id.note_listview);
		// The adapter was created with null data in onAttach, which runs before this; SUCCESS
		// later supplies the array.
		note_listview.setAdapter(note_adapter);

		ll_note = (LinearLayout) v.findViewById(R.id.ll_note);
		ll_note.setOnClickListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting ends the polling loop in getNetData's retry thread.
		self = null;
		if (retryThread != null) {
			try {
				retryThread.interrupt();
			} catch (Exception e) {

			}
		}
	}

	// 获取网络数据
	private void getNetData(final String url) {
		try {
			// Offline: show the network dialog, then replace any earlier polling thread with a new
			// one.
			if (!isNet.isNets(getActivity())) {
				Utils.newdialog(getActivity());

				// 等待网络恢复后重新请求
				if (retryThread != null) {
					retryThread.interrupt();
				}
				// Loops without sleeping until connectivity returns, then repeats the request from
				// this background thread and exits; an interrupt ends the loop first.
				retryThread = new Thread() {
					@Override
					public void run() {

						while (!isInterrupted()) {
							if (isNet.isNets(getActivity())) {

								getNetData(url);
								break;
							}
						}

					}
				};

				retryThread.start();

			} else {

				// 请求网络数据
				NetComTools.getInstance(mContext).getNetJson(url,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {

								try {
									// Success needs code 0 and a non-null "data"; any other code,
									// or JSON null data, posts EMPTY. A missing "code" key throws
									// JSONException and posts ERROR.
									if (jsonObject.getInt("code") == 0
											&& jsonObject.get("data") != JSONObject.NULL) {
										Message msg = handler
												.obtainMessage(NoteHandler.SUCCESS);
										msg.obj = jsonObject.get("data");
										Log.i("info_obj1", msg.obj.toString());
										handler.sendMessage(msg);
									} else {
										Message msg = handler
												.obtainMessage(NoteHandler.EMPTY);
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Message msg = handler.obtainMessage(NoteHandler.ERROR);
									msg.obj = mContext.getString(R.string.parse_data_faile);
									handler.sendMessage(msg);
								}
							}

							@Override
							public void OnError(String error) {
								Message msg = handler.obtainMessage(NoteHandler.ERROR);
								msg.obj = mContext.getString(R.string.get_server_data_faile);
								handler.sendMessage(msg);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(NoteHandler.ERROR);
			msg.obj = mContext.getString(R.string.get_server_data_faile);
			handler.sendMessage(msg);
		}

	}

	public class NoteHandler extends Handler {
		public static final int SUCCESS = 0x10;
		public static final int ERROR = 0x11;
		public static final int EMPTY = 0x110;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The empty view is hidden first; ERROR and EMPTY make it visible again, so only
			// SUCCESS leaves it hidden.
			te_wu.setVisibility(View.GONE);
			switch (msg.what) {
				case SUCCESS:
					Log.i("info_obj2", msg.obj.toString());
					// msg.obj is cast to JSONArray, so "data" has to be an array here.
					note_adapter.setJsonArray((JSONArray) msg.obj);
					note_adapter.setUrl(path);
					note_adapter.notifyDataSetChanged();
					break;
				case ERROR:
					te_wu.setVisibility(View.VISIBLE);
					Toast.makeText(mContext, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case EMPTY:
					te_wu.setVisibility(View.VISIBLE);
					break;
			}
		}

	}

	/**
	 * The popup and its fields are built once and reused; note_title, note_contents and checkBox
	 * are assigned only here, and the iv_ok branch of onClick relies on that.
	 */
	public void writeNote() {
		if (popUp == null) {
			// Clicks on iv_close and iv_ok inside the popup are routed to this fragment's onClick.
			popUp = new CustomPopupWindow(mContext,
					R.layout.dialog_write_note, new int[] { R.id.iv_close,
					R.id.iv_ok }, this);
			final TextView tv_num = (TextView) popUp.findViewById(R.id.tv_num);
			note_title = (EditText) popUp.findViewById(R.id.et_title);
			checkBox = (CheckBox) popUp.findViewById(R.id.isOpen);
			note_contents = (EditText) popUp.findViewById(R.id.et_contents);
			note_contents.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					int length = s.length();
					// Shows characters left out of 150: 20 typed shows "130", and 160 typed shows
					// "-10".
					tv_num.setText((150 - length) + "");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			popUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// Shown anchored to the bottom centre of the view with id main on every call.
		popUp.showAtLocation((View) root.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        /*
         * 强制打开键盘
		 */
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so it opens the keyboard when it is hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ll_note:
				// 记笔记
				writeNote();
				break;
			case R.id.iv_close:
				popUp.dismiss();
				break;
			case R.id.iv_ok:
				// 发表笔记
				String title = note_title.getText().toString().trim();
				if(title.isEmpty()){
					Toast.makeText(mContext, "请输入笔记标题", Toast.LENGTH_SHORT).show();
					return;
				}
				String notes = note_contents.getText().toString();
				if(notes.isEmpty()){
					Toast.makeText(mContext, "请输入笔记内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// The one-argument encode uses the platform default charset and turns spaces into
				// '+'.
				title=URLEncoder.encode(title);
				notes=URLEncoder.encode(notes);

				// This local path shadows the field, so the reload after posting still uses the
				// list URL.
				String path="http://demo.edu-app.example/index.php?app=api&mod=Video&act=addNote"+ Utils.getTokenString(mContext);
				path+="&title="+title+"&content="+notes;

				if(moudle_type==0){
					path+="&kztype=2";
				}else{
					path+="&kztype=1";
				}
				path+="&kzid="+id;
				appendNote(path);
				break;
		}

	}

	private void appendNote(final String url) {
		try {
			// Unlike getNetData, an offline post is not retried; the user only sees the dialog and
			// a toast.
			if (!isNet.isNets(getActivity())) {
				Utils.newdialog(getActivity());
				Toast.makeText(getActivity(), "请检测网络是否联通！",
						Toast.LENGTH_SHORT).show();

			} else {

				// 请求网络数据
				NetComTools.getInstance(mContext).getNetJson(url,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {

								try {
									// On code 0 the inputs are cleared, the popup closes and the
									// list reloads; other codes toast the server's "message", and
									// a missing key falls into the JSONException toast.
									if (jsonObject.getInt("code") == 0 ) {
                                          //添加成功
										    note_title.setText("");
										    note_contents.setText("");
										    popUp.dismiss();
                                            getNetData(path);
									} else {
										String message=jsonObject.getString("message");
										Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(mContext, "json exception",Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void OnError(String error) {
								Toast.makeText(mContext,"网络连接失败,请检测网络设置！", Toast.LENGTH_LONG).show();
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "请检测网络是否通畅！", Toast.LENGTH_SHORT)
					.show();
		}

	}

}
