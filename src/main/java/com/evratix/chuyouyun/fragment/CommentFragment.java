/*
 * Shows the reviews for the item passed as the "data" extra of the host activity's intent, which
 * is a Special or a Courses, and lets the user post a new review with a star score and text.
 * onAttach reads the item, builds the list request and calls getNetJson(1). The network callbacks
 * post messages to CommentHandler, which fills or refreshes the ListView or shows the empty view
 * on the main thread. Tapping ll_comment opens a popup whose OK button validates the input and
 * calls appendComment; a successful post reloads the list.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.CommentListAdapter;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;
import com.evratix.chuyouyun.widget.CustomPopupWindow;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = CommentFragment.class.getSimpleName();
	private String url;
	private TextView te_wu;
	private Context mContext;
	private ListView listview;
	private View root;
	private Thread retryThread;
	private RatingBar ratingBar;
	private Serializable sourceData;
	private CustomPopupWindow popUp;
	private EditText comment_contents;
	/**
	 * Static, so every instance shares the module type (0 for Special, 1 for Courses) and item id
	 * set by the most recent onAttach.
	 */
	private static int moudle_type;
	private static int id;
	private CommentHandler handler;
	private LinearLayout ll_comment;
	private CommentListAdapter adapter;
	/**
	 * Holds the single instance handed out by getInstance; onDestroy clears it so the next call
	 * builds a new fragment.
	 */
	private static CommentFragment self;
	public CommentFragment(Context mContext) {
		this.mContext=mContext;
		handler=new CommentHandler();
	}

	public CommentFragment() {
		handler=new CommentHandler();
	}
	
	public static CommentFragment getInstance(Context context) {
		if (self==null) {
			self=new CommentFragment(context);
		}
		return self;
	}
	
	/**
	 * Runs before onCreateView, so the first request is already in flight when the views are
	 * inflated; the request kind sent is 2 for a Special and 1 for anything else.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext=activity;
		sourceData=activity.getIntent().getSerializableExtra("data");
		if(sourceData instanceof Special){
			moudle_type=0;
			id=((Special)sourceData).getId();
			Log.i(TAG, "special id: "+id);
			url = "https://demo.example/index.php?app=api&mod=Video&act=render"+Utils.getTokenString(mContext)+"&kztype=2&kzid="+id+"&type=2";
		}else{
			moudle_type=1;
			id=((Courses)sourceData).getId();
			url = "https://demo.example/index.php?app=api&mod=Video&act=render"+Utils.getTokenString(mContext)+"&kztype=1&kzid="+id+"&type=2";
		}
		// 日志中不输出令牌
		Log.i(TAG, "id: "+id);
		getNetJson(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		root = inflater.inflate(
				R.layout.details_dianping_layout, null);
		te_wu=(TextView) root.findViewById(R.id.te_wu);
		
		listview=(ListView) root.findViewById(R.id.listview);
		ll_comment=(LinearLayout) root.findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);
		return root;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		self=null;
		// Stops the retry thread started by getNetJson, whose loop ends once interrupted.
		if (retryThread!=null) {
			try {
				retryThread.interrupt();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * type chooses how a good response is shown: 1 sends SUCCESS (new adapter), 3 sends UPDATE
	 * (refresh the existing adapter). Any failure becomes an ERROR message with a string resource,
	 * and an empty or non-zero-code reply becomes EMPTY.
	 */
	private void getNetJson(final int type){
		try {
		if(!isNet.isNets(getActivity())){
			Utils.newdialog(getActivity());
			// wait in the background until the network is back, then retry
			retryThread = new Thread(){

				@Override
				public void run() {
					while (!isInterrupted()) {
						if (isNet.isNets(getActivity())) {
							
							getNetJson(type);
							break;
						}
					}
					
				}
				
			};
			retryThread.start();
		}else{

			NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {
				
				@Override
				public void OnReceive(JSONObject jsonObject) {
					try {
						// A reply counts as data only if code is 0 and data is not JSON null; data
						// is later cast to JSONArray by the handler.
						if (jsonObject.getInt("code")==0&&jsonObject.get("data")!=JSONObject.NULL) {
							Message msg = null;
							if(type==1){
								msg = handler.obtainMessage(CommentHandler.SUCCESS);
							}else if(type==3){
								msg = handler.obtainMessage(CommentHandler.UPDATE);
							}
							
							msg.obj = jsonObject.get("data");
							handler.sendMessage(msg);
						}else{
							Message msg;
							msg = handler.obtainMessage(CommentHandler.EMPTY);
							handler.sendMessage(msg);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = handler.obtainMessage(CommentHandler.ERROR);
						msg.obj = mContext.getString(R.string.parse_data_faile);
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public void OnError(String error) {
					Message msg = handler.obtainMessage(CommentHandler.ERROR);
					msg.obj = mContext.getString(R.string.get_server_data_faile);
					handler.sendMessage(msg);
					
				}
			});
			
		}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(CommentHandler.ERROR);
			msg.obj = mContext.getString(R.string.get_server_data_faile);
			handler.sendMessage(msg);
			
		}
	}
	
	
	/**
	 * Created in the constructors, so it is bound to the thread that built the fragment; every
	 * network result reaches the views through it.
	 */
	public class CommentHandler extends Handler {
		public static final int SUCCESS = 16; // 数据解析成功
		public static final int ERROR = 17;// 数据接失败
		public static final int EMPTY = 272;
		
		public static final int UPDATE = 2457;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the empty-state text first, so only ERROR and EMPTY leave it visible.
			te_wu.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				
				// The adapter gets this handler as well, so it can post messages back here.
				adapter = new CommentListAdapter(mContext, (JSONArray) msg.obj,handler);
				listview.setAdapter(adapter);
				break;
			case ERROR:
				te_wu.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			
			// What 3 is not sent anywhere in this class; it shows the message text as a toast and
			// reloads the list through the UPDATE path.
			case 3:
				Toast.makeText(mContext, ""+msg.obj, Toast.LENGTH_SHORT).show();
				getNetJson(3);
				break;
			case EMPTY:
				te_wu.setVisibility(View.VISIBLE);
				break;
			case UPDATE:
				// Relies on SUCCESS having created adapter earlier.
				adapter.setJsonArray((JSONArray) msg.obj);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_comment:
			writeComment();
			break;

		case R.id.iv_close:
			popUp.dismiss();
			break;
		case R.id.iv_ok:
			// The rating is truncated, so 3.5 stars becomes 3 and 0.5 becomes 0, which is refused
			// below.
			int score=(int) ratingBar.getRating();
			if(score==0){
				Toast.makeText(mContext, "请评分", Toast.LENGTH_SHORT).show();
				break;
			}
			String comments=comment_contents.getText().toString();
			if(comments.isEmpty()){
				Toast.makeText(mContext, "请输入点评内容", Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				// Encodes the text as UTF-8 so spaces and non-ASCII characters can be placed in
				// the query string; if encoding throws, the raw text is sent.
				comments=URLEncoder.encode(comments, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url="https://demo.example/index.php?app=api&mod=Video&act=addReview"+Utils.getTokenString(mContext);
			url+="&content="+comments;
			// Same mapping as onAttach: module 0 posts kztype=2, otherwise kztype=1.
			if(moudle_type==0){
				url+="&kztype=2";
			}else{
				url+="&kztype=1";
			}
			url+="&kzid="+id;
			url+="&score="+score;
			Log.i("点评 id", ""+id);
			appendComment(url);
			break;
		default:
			
			break;
		}
	}
	/**
	 * The popup and its views are built once and reused; later calls only show it again, keeping
	 * any text left in it.
	 */
	public void writeComment(){
		if(popUp==null){
			popUp=new CustomPopupWindow(mContext, R.layout.dialog_write_comment, new int[]{R.id.iv_close,R.id.iv_ok}, this);
			ratingBar=(RatingBar) popUp.findViewById(R.id.grade);
			final TextView tv_num=(TextView) popUp.findViewById(R.id.tv_num);
			comment_contents=(EditText) popUp.findViewById(R.id.et_contents);
			 comment_contents.addTextChangedListener(new TextWatcher() {
	             @Override
	             public void beforeTextChanged(CharSequence s, int start, int count,
	                     int after) {
	             }

	             @Override
	             public void onTextChanged(CharSequence s, int start, int before,
	                     int count) {
	            	 int length=s.length();
	            	 // Shows the characters left out of 150, e.g. 20 typed characters shows 130; a
	            	 // negative value appears if more are typed.
	            	 tv_num.setText((150-length)+"");
	             }

	             @Override
	             public void afterTextChanged(Editable s) {
	            	
	             }
	         });

			popUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		
		popUp.showAtLocation((View) root.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);             
		// Toggles the soft keyboard so it appears with the popup.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);      
		
	}
	/**
	 * Unlike getNetJson, no retry is scheduled when offline; the user only sees the network
	 * dialog.
	 */
	private void appendComment(String url){
		try {
			if(!isNet.isNets(getActivity())){
				Utils.newdialog(getActivity());
			}else{
				NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {
					
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							// On success the popup's inputs are reset before it closes, and the
							// list is reloaded as type 1, replacing the adapter.
							if (jsonObject.getInt("code")==0) {
								comment_contents.setText("");
								ratingBar.setRating(0);
								popUp.dismiss();
								getNetJson(1);
							}else{
								String message = jsonObject.getString("msg");
								Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void OnError(String error) {
						// Any transport error is shown as the fixed "album not purchased" message,
						// whatever the actual cause.
						Toast.makeText(mContext, "没有购买专辑，无法点评", Toast.LENGTH_SHORT).show();
						
						
					}
				});
				
			}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
				
			}
		
	}
	
	}
