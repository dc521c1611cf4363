/*
 * Shows the signed-in user's profile tab. Each resume reloads the stored OAuth tokens and, when
 * both are present, requests the count totals and the profile details, while a
 * SpecialCoursesOrders child fragment fills the contents container. Count results are parsed in
 * the JsonDataListener callback into the static count_info map and then passed to GetJsonHandler,
 * which writes them into the five count TextViews; details results set the name and avatar
 * straight from their callback. When Receiver_ss.isNet is false, each request shows a dialog and
 * starts a polling thread that repeats the request once the flag turns true, and onDestroy
 * interrupts those threads.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.global.ChuYouApp;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.PreferenceUtil;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = OwnerFragment.class.getName();

	private View root;

	private ImageView msg;// 消息
	private ImageView system_set;// 系统设置

	private ImageView user_info;// 用户头像
	private TextView user_name;// 用户名称

	private TextView shopping_cart;// 购物车

	private TextView courses_count;// 课程的数量
	private TextView qa_count;// 提问的数量
	private TextView note_count;// 笔记的数量
	private TextView attention_count;// 关注的数量
	private TextView fans_count;// 粉丝的数量

	private LinearLayout courses_block;
	private LinearLayout qa_block;
	private LinearLayout note_block;
	private LinearLayout attention_block;
	private LinearLayout fans_block;

	private SpecialCoursesOrders sc;// 默认显示的fragment

	/**
	 * Static, so it is shared by every instance; onResume sets it true only when both tokens are
	 * non-null and non-empty.
	 */
	private static boolean isLogin = false;// 是否已登录

	private FragmentManager fm;

	private FragmentTransaction ft;

	private GetJsonHandler handler;

	private Context mContext;

	/**
	 * Keyed by the server field names videocont, wdcont, note, follow and fans; being static,
	 * values from an earlier load stay until overwritten.
	 */
	private static HashMap<String, Integer> count_info = new HashMap<String, Integer>();
	/**
	 * Static token pair refreshed by getToken on every onResume; null when nothing is stored.
	 */
	private static String oauth_token_secret;// 获取token
	private static String oauth_token;

	/**
	 * Polls for connectivity before repeating getUserInfo; an older thread is interrupted before a
	 * new one replaces it.
	 */
	private Thread infoWaitThread;
	/**
	 * onCreateView already adds the child fragment, so the first onResume only sets this flag and
	 * later resumes refresh the child instead.
	 */
	private boolean resumedOnce = false;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	private int infoRetries, detailsRetries;
	private static ScrollView scrollview;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Set here, before onCreateView, because initUser, onClick and the network calls all use
		// mContext.
		mContext = activity;

		fm = getChildFragmentManager();

		// Created on attach so it exists before any getUserInfo callback posts to it.
		handler = new GetJsonHandler(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tokens are read again on every resume, so a login or logout done in another screen takes
		// effect here.
		getToken();
		if (oauth_token_secret != null && oauth_token != null
				&& !oauth_token_secret.equals("") && !oauth_token.equals("")) {
			String path = "https://demo.example/index.php?app=api&mod=User&act=userContent"
					+ Utils.getTokenString(mContext);
			// Reset before a new request so each resume gets the full retry allowance.
			infoRetries = 0;
			getUserInfo(path);
			// The first time the view appears, initUser runs both from onCreateView and here.
			initUser();
			isLogin = true;
		} else {
			isLogin = false;
		}
		if (resumedOnce) {
			Log.i("info", "onResume");
			if (handlers == null) {
				Log.i("info", "handlers 为空");
				initFragment();
			} else {
				Log.i("info", "handlers 不为空");
				// Reuses the existing child fragment by posting code 3 to its handler instead of
				// adding another instance.
				Message msg = new Message();
				msg.what = 3;
				handlers.sendMessage(msg);
			}
		} else {
			resumedOnce = true;
		}
	}

	// 获取本地token
	private void getToken() {
		oauth_token_secret = PreferenceUtil.getInstance(getActivity())
				.getString("oauth_token_secret", null);
		oauth_token = PreferenceUtil.getInstance(getActivity()).getString(
				"oauth_token", null);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.owner_fragment, null);
		initView();
		initUser();
		initFragment();
		return root;
	}

	/**
	 * Does nothing unless ChuYouApp.getMy() returns a user. Otherwise it builds the show URL, e.g.
	 * uid 42 gives "...act=show" + token string + "&user_id=42", and starts the details request
	 * with a fresh retry count.
	 */
	private void initUser() {
		ChuYouApp cy = (ChuYouApp) mContext.getApplicationContext();
		User my = ChuYouApp.getMy();
		if (my != null) {
			String url = "https://demo.example/index.php?app=api&mod=User&act=show"
					+ Utils.getTokenString(mContext);
			url += "&user_id=" + my.getUid();
			detailsRetries = 0;
			getUserDetailsInfo(url);
		}
	}

	private void initView() {
		msg = (ImageView) root.findViewById(R.id.msg);
		msg.setOnClickListener(this);

		system_set = (ImageView) root.findViewById(R.id.system_set);
		system_set.setOnClickListener(this);

		user_info = (ImageView) root.findViewById(R.id.user_info);
		user_info.setOnClickListener(this);

		user_name = (TextView) root.findViewById(R.id.user_name);
		user_name.setOnClickListener(this);

		shopping_cart = (TextView) root.findViewById(R.id.shopping_cart);
		shopping_cart.setOnClickListener(this);

		courses_count = (TextView) root.findViewById(R.id.courses_count);
		qa_count = (TextView) root.findViewById(R.id.qa_count);
		note_count = (TextView) root.findViewById(R.id.note_count);
		attention_count = (TextView) root.findViewById(R.id.attention_count);
		fans_count = (TextView) root.findViewById(R.id.fans_count);

		courses_block = (LinearLayout) root.findViewById(R.id.courses_block);
		courses_block.setOnClickListener(this);

		qa_block = (LinearLayout) root.findViewById(R.id.qa_block);
		qa_block.setOnClickListener(this);

		note_block = (LinearLayout) root.findViewById(R.id.note_block);
		note_block.setOnClickListener(this);

		attention_block = (LinearLayout) root
				.findViewById(R.id.attention_block);
		attention_block.setOnClickListener(this);

		fans_block = (LinearLayout) root.findViewById(R.id.fans_block);
		fans_block.setOnClickListener(this);
		scrollview = (ScrollView) root.findViewById(R.id.scrollview);
	}

	private Handler handlers;

	/**
	 * The child's handler is captured right after construction, before the commit, so onResume can
	 * message it later.
	 */
	private void initFragment() {

		ft = fm.beginTransaction();
		sc = new SpecialCoursesOrders();
		handlers = sc.getHandler();
		ft.add(R.id.contents, sc);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		// 跳转到用户信息页面
		case R.id.user_info:
			i.setClass(mContext, OwnerUserInfo.class);
			break;
		// 进入消息列表
		// 点昵称进入个人主页
		case R.id.user_name:
			i.setClass(mContext, UserHomePage.class);
			break;
		case R.id.msg:
			i.setClass(mContext, OwnerMesActivity.class);
			break;
		// 进入系统设置页面
		case R.id.system_set:
			i.setClass(mContext, OwnerSettingsActivity.class);
			break;
		// 进入购物车页面
		case R.id.shopping_cart:
			i.setClass(mContext, OwnerShoppingCartActivity.class);
			break;
		case R.id.courses_block:
			i.setClass(mContext, OwnerCoursesActivity.class);
			break;
		case R.id.qa_block:
			i.setClass(mContext, OwnerQaActivity.class);
			break;
		case R.id.note_block:
			i.setClass(mContext, OwnerNoteActivity.class);
			break;
		case R.id.attention_block:
			i.setClass(mContext, OwnerAttentionActivity.class);
			break;
		case R.id.fans_block:
			i.setClass(mContext, OwnerFansActivity.class);
			break;
		default:
			break;
		}
		// With CLEAR_TOP, if the target activity is already in the task, the activities above it
		// are closed and it comes to the front.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting makes each polling loop return at its next isInterrupted check, so no
		// request is repeated after destruction.
		if (infoWaitThread != null) {
			try {
				infoWaitThread.interrupt();
			} catch (Exception e) {
			}
		}
		if (this.detailsWaitThread != null) {
			try {
				this.detailsWaitThread.interrupt();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Has three outcomes: offline waits on a polling thread, a good reply fills count_info and
	 * posts SUCCESS, and a non-zero code or null data posts EMPTY. Parse errors, OnError and
	 * thrown exceptions retry through the shared infoRetries counter.
	 */
	private void getUserInfo(final String path) {

		// 获取网络数据
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(getActivity());
				if (infoWaitThread != null) {
					infoWaitThread.interrupt();
				}
				// Spins without sleeping until the flag flips, then calls getUserInfo again from
				// this background thread.
				infoWaitThread = new Thread() {
					@Override
					public void run() {
						while (true) {
							if (isInterrupted()) {
								return;
							}
							if (Receiver_ss.isNet) {
								break;
							}
						}
						getUserInfo(path);
					}
				};
				infoWaitThread.start();
			} else {
				NetComTools.getInstance(mContext).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									int code = jsonObject.getInt("code");

									if (code == 0
											&& jsonObject.get("data") != JSONObject.NULL) {
										JSONObject data = jsonObject
												.getJSONObject("data");
										// All five puts happen before SUCCESS is posted, so the
										// handler reads a complete set; a missing key throws
										// JSONException, which leaves earlier puts in place and
										// goes to the retry path.
										count_info.put("videocont",
												data.getInt("videocont"));
										count_info.put("wdcont",
												data.getInt("wdcont"));
										count_info.put("note",
												data.getInt("note"));
										count_info.put("follow",
												data.getInt("follow"));
										count_info.put("fans",
												data.getInt("fans"));
										Message msg = handler
												.obtainMessage(GetJsonHandler.SUCCESS);
										handler.sendMessage(msg);
									} else {
										Message msg = handler
												.obtainMessage(GetJsonHandler.EMPTY);
										handler.sendMessage(msg);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									if (infoRetries++ < MAX_RETRIES) {
										getUserInfo(path);
									}
								}
							}

							@Override
							public void OnError(String error) {
								if (infoRetries++ < MAX_RETRIES) {
									getUserInfo(path);
								}
							}
						});
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (infoRetries++ < MAX_RETRIES) {
				getUserInfo(path);
			}
		}
	}

	/**
	 * Requires initView to have run at least once, since the static scrollview is assigned there;
	 * it scrolls the view from the most recent inflation.
	 */
	public static void scrollToTop() {
		scrollview.smoothScrollTo(0, 0);
	}

	private Thread detailsWaitThread;

	/**
	 * Inner class so it can write to this fragment's TextViews; SUCCESS copies count_info into
	 * them and EMPTY shows a toast.
	 */
	public class GetJsonHandler extends Handler {
		public static final int ERROR = 0x00000010;
		public static final int SUCCESS = 0x00000011;
		public static final int EMPTY = 0x00000110;

		private BaseAdapter mAdapter;
		private Context mContext;
		private ListView mListView;

		public GetJsonHandler(Context context) {
			mContext = context;
		}

		public void setAdapter(BaseAdapter adapter) {
			mAdapter = adapter;
			mListView.setAdapter(mAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				// Each Integer is turned into text by string concatenation, e.g. 7 becomes "7".
				courses_count.setText("" + count_info.get("videocont"));
				qa_count.setText("" + count_info.get("wdcont"));
				note_count.setText("" + count_info.get("note"));
				attention_count.setText("" + count_info.get("follow"));
				fans_count.setText("" + count_info.get("fans"));
				break;
			case EMPTY:
				Toast.makeText(mContext, "暂时没有任何笔记", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	}

	/**
	 * Mirrors getUserInfo but updates the name and avatar inside the callback itself. On a
	 * non-zero code it shows the server's msg text, and any Exception while handling the reply
	 * uses the detailsRetries allowance.
	 */
	private void getUserDetailsInfo(final String path) {

		// 获取网络数据
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(getActivity());
				if (detailsWaitThread != null) {
					detailsWaitThread.interrupt();
				}
				detailsWaitThread = new Thread() {
					@Override
					public void run() {
						while (true) {
							if (isInterrupted()) {
								return;
							}
							if (Receiver_ss.isNet) {
								break;
							}
						}
						getUserDetailsInfo(path);
					}
				};
				detailsWaitThread.start();
			} else {
				NetComTools.getInstance(mContext).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									Log.i("info", jsonObject.toString());
									int code = jsonObject.getInt("code");

									if (code == 0
											&& jsonObject.get("data") != JSONObject.NULL) {
										JSONObject data = jsonObject
												.getJSONObject("data");
										// The avatar loads from avatar_middle, with
										// R.drawable.techer as the fallback image.
										user_name.setText(data
												.getString("uname"));
										NetComTools
												.getInstance(mContext)
												.loadNetImage(
														user_info,
														data.getString("avatar_middle"),
														R.drawable.techer, 0, 0);
									} else {
										Toast.makeText(mContext,
												jsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (detailsRetries++ < MAX_RETRIES) {
										getUserDetailsInfo(path);
									}
								}
							}

							@Override
							public void OnError(String error) {
								if (detailsRetries++ < MAX_RETRIES) {
									getUserDetailsInfo(path);
								}
							}
						});
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (detailsRetries++ < MAX_RETRIES) {
				getUserDetailsInfo(path);
			}
		}
	}
}
