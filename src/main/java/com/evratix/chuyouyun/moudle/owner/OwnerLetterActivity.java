/*
 * Lists the user's private messages. onCreate finds the views, builds the message URL with the
 * token string and starts loadData, which hands the fetch to NetDataHelper.getJSONArray; results
 * come back through LetterHandler, where code 1 with a JSONArray fills the list and codes 0 and 2
 * show the empty label. The adapter is built on the first result and reused after that, and it is
 * given a LetterDelHandler whose code 1 reloads the list and code 0 reports a failed delete.
 * Tapping a row opens OwnerChatMsgActivity with that row's ids.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.LetterListAdapter;
import com.evratix.chuyouyun.bean.Letter;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 私信列表
 * 
 */
public class OwnerLetterActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = OwnerLetterActivity.class
			.getSimpleName();
	// 私信列表
	private String url;

	/**
	 * Decides whether updateLetterList creates the adapter or only swaps its list.
	 */
	private boolean isFirstLoad;// 是否是第一次加载

	private ListView letter_listview;
	private TextView te_wu;

	private LetterListAdapter adapter;

	private LetterHandler handler;// json 消息处理
	private LetterDelHandler delHandler;// 消息删除处理

	private TextView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.my_private_letter);

		initView();
		initData();
		loadData();
	}

	private void initView() {
		te_wu = (TextView) findViewById(R.id.te_wu);
		back_btn = (TextView) findViewById(R.id.back_btn);
		letter_listview = (ListView) findViewById(R.id.letter_listview);

		back_btn.setOnClickListener(this);
		letter_listview.setOnItemClickListener(this);
	}

	private void initData() {
		isFirstLoad = true;
		handler = new LetterHandler(this);
		url = "http://demo.example/index.php?app=api&mod=Message&act=index" + Utils.getTokenString(this);
	}

	/**
	 * Holds the thread returned by the most recent loadData so onDestroy can stop it.
	 */
	private Thread netWaitThread;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (netWaitThread != null) {
			try {
				// Any exception thrown by stop is ignored so destruction continues.
				netWaitThread.stop();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Also called after a successful delete to refresh the list.
	 */
	private void loadData() {
		netWaitThread = NetDataHelper.getJSONArray(this, handler, url);
		return;

	}

	/**
	 * json 数组 转列表
	 * 
	 * @param data
	 * @param list
	 */
	private void jsonArrayToList(JSONArray data, ArrayList<Letter> list) {
		try {
			for (int i = 0; i < data.length(); i++) {
				Letter letter = new Letter(data.getJSONObject(i));
				list.add(letter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null array produces an empty list, so the adapter is still created on a first load with no
	 * messages.
	 */
	private void updateLetterList(JSONArray jsonArray) {
		ArrayList<Letter> list = new ArrayList<Letter>();
		if (jsonArray != null) {
			jsonArrayToList(jsonArray, list);
		}
		if (isFirstLoad) {
			adapter = new LetterListAdapter(this, list);
			delHandler = new LetterDelHandler();
			adapter.setHandler(delHandler);
			letter_listview.setAdapter(adapter);
			isFirstLoad = false;
		} else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	public class LetterHandler extends Handler {

		private Context context;

		public LetterHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Hidden first; only the error and no-messages cases show it again.
			te_wu.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// Falls through to case 2, so an error shows its text, then the no-messages toast,
				// and clears the list.
				String str = (String) msg.obj;
				Utils.showToast(context, str);
				te_wu.setVisibility(View.VISIBLE);
				// 继续按无私信处理
			case 2:
				te_wu.setVisibility(View.VISIBLE);
				Utils.showToast(context, "暂未收到任何私信");
				updateLetterList(null);
				break;
			case 1:
				JSONArray jsonArray = (JSONArray) msg.obj;
				updateLetterList(jsonArray);
				break;
			default:
				break;
			}
		}
	}

	public class LetterDelHandler extends Handler {
		public LetterDelHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Utils.showToast(OwnerLetterActivity.this, "删除失败");
				break;
			case 1:
				loadData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(OwnerLetterActivity.this,
				OwnerChatMsgActivity.class);
		Letter letter = (Letter) adapter.getItem(position);
		// Ids are sent as strings built by concatenation with "".
		intent.putExtra("from_id", letter.getFrom_id() + "");
		intent.putExtra("to_uid", letter.getTo_uid() + "");
		intent.putExtra("list_id", letter.getList_id() + "");
		startActivity(intent);
	}

	/**
	 * Back finishes the activity; false is returned for every key, so the system still handles the
	 * event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 点击返回按钮
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
