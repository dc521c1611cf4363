/*
 * Builds a user's home page: a header with five activity counts, blocks that open per-category
 * screens, and an embedded SpecialCoursesOrders fragment for purchased courses and albums. The
 * count request starts in onAttach, before the views exist. Its callback stores the five numbers
 * in the static count_info map and posts SUCCESS or EMPTY to GetJsonHandler, which writes the map
 * into the text views on the main thread. As in the orders fragment, it waits on a polling thread
 * when offline and retries failures up to twice from each attach.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHomeActivity extends Fragment implements View.OnClickListener
{

	private Context mContext;
	private View root;

	/**
	 * Child fragment manager, so the embedded orders fragment is tied to this fragment's
	 * lifecycle.
	 */
	private FragmentManager fm;
	private FragmentTransaction ft;

	private TextView back_btn;
	private TextView courses_count, qa_count, note_count, attention_count,
			fans_count;

	private LinearLayout courses_block, qa_block, note_block, attention_block,
			fans_block;

	private ScrollView scrollview;

	private SpecialCoursesOrders sc;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		mContext = activity;
		fm = getChildFragmentManager();
		// The handler is created before the request starts, so the callback always has a target
		// for its messages.
		handler = new GetJsonHandler(mContext);

		// Each attach resets the retry budget and fetches the counts again.
		retries = 0;
		String path = "http://api.example/index.php?app=api&mod=User&act=userContent"
				+ Utils.getTokenString(mContext);
		getUserInfo(path);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		root = inflater.inflate(R.layout.owner_user_fragment, null);
		initView();
		initFragment();
		return root;
	}

	/**
	 * Static, so it is shared by every instance and outlives this fragment. Values from an earlier
	 * load stay until they are overwritten.
	 */
	private static HashMap<String, Integer> count_info = new HashMap<String, Integer>();
	private GetJsonHandler handler;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	private int retries;

	/**
	 * Fetches the count summary. When offline it shows a dialog, and a polling thread calls it
	 * again once isNet.isNets reports a connection; onDestroy can interrupt that thread. Failures
	 * retry while the post-incremented counter is below 2.
	 */
	private void getUserInfo(final String path)
	{

		try
		{
			if (!Receiver_ss.isNet)
			{
				Utils.newdialog(getActivity());
				netWaitThread = new Thread()
				{
					@Override
					public void run()
					{
						// 等待网络恢复后重试
						while (!isNet.isNets(getActivity()))
						{
							if (isInterrupted())
							{
								return;
							}
						}

					    getUserInfo(path);

					}
				};
				netWaitThread.start();
			}
			else
			{
				NetComTools.getInstance(mContext).getNetJson(path,
						new JsonDataListener()
						{
							@Override
							public void OnReceive(JSONObject jsonObject)
							{
								int code;
								try
								{
									code = jsonObject.getInt("code");
									// Only code 0 with non-null data counts as success; anything
									// else posts EMPTY. Keys are stored one at a time, so if a
									// later getInt throws, the earlier counts are already
									// replaced, SUCCESS is not sent, and the request is retried.
									if (code == 0
											&& jsonObject.get("data") != JSONObject.NULL)
									{
										JSONObject data = jsonObject
												.getJSONObject("data");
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
										Message msg = handler.obtainMessage(GetJsonHandler.SUCCESS);
										handler.sendMessage(msg);
										
									}
									else{
										Message msg = handler.obtainMessage(GetJsonHandler.EMPTY);
										handler.sendMessage(msg);
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
									if (retries++ < MAX_RETRIES)
									{
										getUserInfo(path);
									}
								}

							}

							@Override
							public void OnError(String error)
							{
								if (retries++ < MAX_RETRIES)
								{
									getUserInfo(path);
								}
							}
						});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (retries++ < MAX_RETRIES)
			{
				getUserInfo(path);
			}
		}

	}

	private ImageView user_info;
	private TextView user_name;
	
	private TextView sixin_btn,attention_btn;
	private void initView()
	{
		back_btn = (TextView) root.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		sixin_btn = (TextView) root.findViewById(R.id.letter_btn);
		sixin_btn.setOnClickListener(this);
		attention_btn = (TextView) root.findViewById(R.id.attention_btn);
		attention_btn.setOnClickListener(this);

		user_info = (ImageView) root.findViewById(R.id.user_info);
		user_info.setOnClickListener(this);
		user_name = (TextView) root.findViewById(R.id.user_name);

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
		attention_block = (LinearLayout) root.findViewById(R.id.attention_block);
		attention_block.setOnClickListener(this);
		fans_block = (LinearLayout) root.findViewById(R.id.fans_block);
		fans_block.setOnClickListener(this);
		
		scrollview = (ScrollView) root.findViewById(R.id.scrollview);

	}

	private void initFragment()
	{
		ft = fm.beginTransaction();
		sc = new SpecialCoursesOrders();
		// replace removes whatever already sits in R.id.contents, so recreating the view does not
		// stack a second orders fragment.
		ft.replace(R.id.contents, sc);
		ft.commit();
	}

	
	/**
	 * Back finishes the host activity; the cast holds because mContext is the activity from
	 * onAttach. The message button, the follow button and unknown ids all return before any
	 * launch, so only the five count blocks start an activity, each with CLEAR_TOP.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
		case R.id.back_btn:
			((Activity) mContext).finish();
			return;
		case R.id.letter_btn:
			//TODO 发私信
			return;
		case R.id.attention_btn:
			//TODO 加关注
			return;
		case R.id.courses_block:
			intent.setClass(mContext, OwnerCoursesActivity.class);
			break;
		case R.id.qa_block:
			intent.setClass(mContext, OwnerQaActivity.class);
			break;
		case R.id.note_block:
			intent.setClass(mContext, OwnerNoteaActivity.class);
			break;
		case R.id.attention_block:
			intent.setClass(mContext, OwnerAttentionActivity.class);
			break;
		case R.id.fans_block:
			intent.setClass(mContext, OwnerFansActivity.class);
			break;

		default:
			return;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);

	}

	/**
	 * Interrupting the polling thread makes its loop return without fetching.
	 */
	@Override
	public void onDestroy()
	{

		super.onDestroy();
		if (netWaitThread != null)
		{
			try
			{
				netWaitThread.interrupt();
			}
			catch (Exception e)
			{
			}
		}

	}
	private Thread netWaitThread;
	
	/**
	 * 在UI显示反馈信息的Handler类，是主线程中Handler的实例化
	 * 
	 */
	public class GetJsonHandler extends Handler
	{
		private Context mContext;
		private ListView mListView;
		public static final int ERROR = 0X10;
		public static final int SUCCESS = 0X11;
		public static final int EMPTY = 0X110;

		@SuppressWarnings("unused")
		private BaseAdapter mAdapter;

		/**
		 * Created in onAttach on the main thread, so the implicit Handler() binds to the main
		 * looper.
		 */
		public GetJsonHandler(Context context)
		{
			mContext = context;
		}
		public void setAdapter(BaseAdapter adapter)
		{
			mAdapter = adapter;
			mListView.setAdapter(adapter);
		}
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case ERROR:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case SUCCESS:
				// Reads all five keys. Concatenating with "" shows a missing key as the text null.
				courses_count.setText(count_info.get("videocont") + "");
				
				qa_count.setText(count_info.get("wdcont") + "");
				note_count.setText(count_info.get("note") + "");
				attention_count.setText(count_info.get("follow") + "");
				fans_count.setText(count_info.get("fans") + "");
				
				break;
			case EMPTY:
				// This fixed toast appears for any non-success response, whatever its code.
				Toast.makeText(mContext, "暂时没有任何笔记", Toast.LENGTH_SHORT)
				.show();
				break;

			default:
				break;
			}
		}
	}
}
