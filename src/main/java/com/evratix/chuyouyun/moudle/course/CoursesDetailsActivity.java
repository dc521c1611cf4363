/*
 * Shows one course passed in the intent extra "data": a header slider with its image, a four-tab
 * content area switched by fragment show and hide, a sliding underline under the tabs, and a
 * WebView that loads the course's video address when play or study is tapped. onCreate must read
 * the course before initView sets the title, and initImage must follow initView because it
 * positions the underline image found there. The like button toggles local state first, then sends
 * a collect request whose success re-applies that state. The cart button sends a separate request
 * and only toasts the result. Full-screen video from the WebView is moved into a separate frame by
 * the inner chrome client, and the back key leaves that mode before it leaves the activity.
 */
package com.evratix.chuyouyun.moudle.course;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.fragment.AskFragment;
import com.evratix.chuyouyun.fragment.CommentFragment;
import com.evratix.chuyouyun.fragment.DetailsFragment;
import com.evratix.chuyouyun.fragment.NoteFragment;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.special.ListFragmentAdapter;
import com.evratix.chuyouyun.moudle.special.SliderImageAdapter;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursesDetailsActivity extends FragmentActivity implements View.OnClickListener, SliderImageAdapter.PlayListener {

	private ViewPager vPager;
	private TextView[] navbar;
	private Courses courses;
	private ImageView bottom_img;
	private SliderImageAdapter imageAdapter;
	private ListFragmentAdapter fragmentAdapter;
	
	private ImageView play_img;
	private View customView;

	private ArrayList<View> imageViews;
	private ViewGroup circleView;
	private Button shopping_button,stuy_button;
	private  String videoUrl;
	
	private  WebView web_view;
	private WebChromeClientCustom webclient;
	/**
	 * Static and sized for one entry, so every instance shares it; onCreate overwrites slot 0 with
	 * courses.getBig_ids() before building the slider adapter.
	 */
	private static String[] images = new String[1];
	private TextView back_btn;
	private static final int imgSize = 1;
	/**
	 * offset is the gap left of the underline inside one quarter-width tab cell, and currIndex is
	 * the tab the underline currently rests under; moveLine reads and updates both.
	 */
	private int bmpW,currIndex,offset;// 动画图片宽度
	private ImageView[] circleViews = new ImageView[imgSize];
	private int pageIndex = 0;
	/**
	 * Created lazily by setTab and then kept, so each tab's fragment is added to the container at
	 * most once and afterwards only shown or hidden.
	 */
	private Fragment details,note,ask,comment;
	private FragmentManager fm;
	private Bitmap defaultViewImg;
	private Boolean islandport = true;
	private FrameLayout videoview;
	/**
	 * Static, so it holds the layout of the most recently created instance; the chrome client
	 * hides it during full-screen video and shows it again afterwards.
	 */
	private static LinearLayout details_activity;
	/**
	 * Ids of the four tab labels in tab order; the index into this array is the position used by
	 * setTab and moveLine.
	 */
	private  int[] textID = new int[] { R.id.xiangqing, R.id.biji, R.id.tiwen,
			R.id.dianping };
	private TextView title_bar;
	
	private int color = 0xff414443;  // 品牌色 （颜色封装）
	private int   sectled_color = 0xff0e74ae ;//选中的颜色
	/**
	 * Local like state; collect flips it before the request is sent, so the URL's type parameter
	 * reflects the new state.
	 */
	private  boolean is_collect = false;
	private ImageView like_btn;
	 
	Thread thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.course_details_layout);
		fm = getSupportFragmentManager();
		 
		// Read first because initView immediately uses the course for the title; with no "data"
		// extra, courses is null and initView throws.
		courses = (Courses) getIntent().getSerializableExtra("data");
		initView();
		initwidget();// 初始化视频控件

		// Must run after initView, which finds the underline image this positions.
		initImage();
		images[0] = courses.getBig_ids();
		videoUrl = courses.getVideo_address(); //播放的视频文件
		
		Log.i("big_ids", courses.getBig_ids() + "");
		imageAdapter = new SliderImageAdapter(images, this);
		vPager.setAdapter(imageAdapter);
		// Starts on the first tab; initImage already placed the underline at tab 0, so moveLine is
		// not needed here.
		setTab(0);

	}
	
	/**
	 * Prepares the WebView that plays course video, using a wide-viewport overview layout with
	 * JavaScript allowed; the chrome client is kept in a field so hideCustomView can reach it
	 * later.
	 */
	private void initwidget() {
		videoview = (FrameLayout) findViewById(R.id.video_view);
		web_view = ((WebView) findViewById(R.id.web_view));

		WebSettings ws = web_view.getSettings();

		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setJavaScriptEnabled(true);//js支持 
		ws.setJavaScriptCanOpenWindowsAutomatically(true);// js可打开新窗口
		ws.setSupportZoom(false); //设置是否支持变焦
		
		webclient = new WebChromeClientCustom();
		web_view.setWebChromeClient(webclient);
		web_view.setWebViewClient(new WebViewClientCustom()); 
		web_view.setHorizontalScrollBarEnabled(false);//水平滚动条
		web_view.setVerticalScrollBarEnabled(false); //垂直滚动条
		
	}
	/**
	 * Android calls this only when the activity handles orientation changes itself; portrait sets
	 * islandport to true and landscape sets it to false, while other orientations leave it
	 * unchanged.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			islandport = false;

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			islandport = true;

		}

	}

	private void initView() {
		details_activity = (LinearLayout) findViewById(R.id.details_activity);
		vPager = (ViewPager) findViewById(R.id.slider_image);
		back_btn = (TextView) findViewById(R.id.back_btn);
		 
		 like_btn = (ImageView)findViewById(R.id.like_btn);
		play_img = (ImageView) findViewById(R.id.play_img);
		bottom_img = (ImageView) findViewById(R.id.cursor);
		
		title_bar = (TextView)findViewById(R.id.title_bar);
		shopping_button = (Button) findViewById(R.id.shopping_button);
		stuy_button = (Button) findViewById(R.id.stuy_button);
		title_bar.setText(courses.getVideo_title());
		like_btn.setOnClickListener(this); //添加到我喜欢的课程
		play_img.setOnClickListener(this);
		shopping_button.setOnClickListener(this); //添加到购物车
		stuy_button.setOnClickListener(this);
		
		int length = textID.length;
		navbar = new TextView[length];
		// Each label shares this activity as its click listener; onClick tells them apart by view
		// id.
		for (int i = 0; i < length; i++) {
			navbar[i] = (TextView) findViewById(textID[i]);
			navbar[i].setOnClickListener(this);
		}
		
		back_btn.setOnClickListener(this);
	}



	/**
	 * Centers the underline in the first of four equal tab cells. Example: a 1080-pixel-wide
	 * screen and a 30-pixel image give a 270-pixel cell and an offset of (270 - 30) / 2 = 120.
	 */
	public void initImage() {
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.circle_selected)
				.getWidth(); // 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics(); // 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 4 - bmpW) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		bottom_img.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * Replaces the address that play, study and OnPlay load.
	 */
	public void setVideoUrl(String url){
		this.videoUrl = url;
	}

	/**
	 * Builds a slider indicator dot: the selected dot drawable for position 0 and the plain one
	 * for every other position.
	 */
	private ImageView getCircleImageView(int position) {
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (position == 0) {
			iv.setBackgroundResource(R.drawable.circle_selected);
		} else {
			iv.setBackgroundResource(R.drawable.circle);
		}
		return iv;

	}

	/**
	 * Wraps a view in a layout with weight 1 and 10-pixel side padding, so several wrapped views
	 * share a row evenly.
	 */
	private View getLinearLayout(View v) {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		layout.setPadding(10, 0, 10, 0);
		layout.addView(v, linerLayoutParames);
		return layout;
	}
	
	/**
	 * Builds fresh tab fragments in the same order as setTab positions 0 to 3.
	 */
	private ArrayList<Fragment> loadFragment(){
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(DetailsFragment.getInstance(this));// 详情		
		list.add(NoteFragment.getInstance(this));//笔记
		list.add(AskFragment.getInstance(this));//提问
		list.add(CommentFragment.getInstance(this));//点评
                
		return list;
	}

	/**
	 * Wraps the given drawable, centered inside, in a full-size layout with a red background.
	 */
	public View getSliderImageView(int resid) {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundResource(resid);
		layout.setBackgroundColor(Color.RED);
		layout.addView(iv, params);
		return layout;
	}
	
	@Override
	public void onClick(View v) {
		// Play and study both load videoUrl into the WebView and make it visible. Each tab label
		// selects its fragment and then moves the underline to the same position.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.like_btn:
 			collect();
			break;
		case R.id.play_img:
			web_view.loadUrl(videoUrl);
			web_view.setVisibility(View.VISIBLE);
			break;
	
		case R.id.xiangqing:
			setTab(0);
			moveLine(0);
			break;
		case R.id.biji:
			setTab(1);
			moveLine(1);
			break;
		case R.id.tiwen:
			setTab(2);
			moveLine(2);
			break;
		case R.id.dianping:
			setTab(3);
			moveLine(3);
			break;
		case R.id.stuy_button:
			web_view.loadUrl(videoUrl);
			web_view.setVisibility(View.VISIBLE);
			break;
		case R.id.shopping_button:
			// The request carries the token string from Utils and the course id; addShopping
			// handles the reply.
			String url = "https://demo.example/index.php?app=api&mod=Video&act=addVideoMerge"+Utils.getTokenString(this)    ;//添加购物车
			url = url +"&id="+courses.getId();
			
			addShopping(url);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the add-to-cart request only when Receiver_ss.isNet is set; otherwise Utils.newdialog
	 * is shown and nothing is sent.
	 */
	private void addShopping(String url) {
		try{
			if(!Receiver_ss.isNet){
				Utils.newdialog(this);
			}else{
				NetComTools.getInstance(this).getNetJson(url, new JsonDataListener() {
					
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							// Success needs both code 0 and a true data flag; any other reply is
							// reported as the course already being in the cart. A reply missing
							// either key lands in the catch and shows the network message.
							if(jsonObject.getInt("code") == 0 && jsonObject.getBoolean("data")){ 
								Toast.makeText(CoursesDetailsActivity.this, "添加购物车成功" , Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(CoursesDetailsActivity.this, "已经加入购物车" , Toast.LENGTH_LONG).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(CoursesDetailsActivity.this, "网络连接失败，请检测网络设置！" , Toast.LENGTH_LONG).show();

						}
					}
					
					@Override
					public void OnError(String error) {
						Toast.makeText(CoursesDetailsActivity.this, "网络连接失败，请检测网络设置！" , Toast.LENGTH_LONG).show();
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
		 
	}

	private void collect() {
		// Icon and flag change before the server answers, so the button reacts at once. Example:
		// false becomes true, the pressed icon is shown and the URL gets type=1.
		is_collect  = !is_collect;
		if(is_collect){
			like_btn.setBackgroundResource(R.drawable.like_pressed);
			is_collect = true;
		}else{
			like_btn.setBackgroundResource(R.drawable.like);
			is_collect = false;
		}
		String url = "https://demo.example/index.php?app=api&mod=Video&act=collect"+Utils.getTokenString(this)    ;
		
		if(is_collect){
			url += "&type=1";
			
		}
		else {
			url += "&type=0";
		}
		// sctype=2 and the course id follow the type parameter; the finished URL is handed to
		// http.
		url +=  "&sctype=2&source_id="+courses.getId();
		http(url);
	}
	/**
	 * Sends the collect request built by collect, behind the same network check as addShopping.
	 */
	public  void http(String url){
		try{
			if(!Receiver_ss.isNet){
				Utils.newdialog(this);
			}else{
				NetComTools.getInstance(this).getNetJson(url, new JsonDataListener() {
					
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							// On code 0 the current flag is re-applied. Otherwise the server's
							// message is shown through runOnUiThread, and the local flag keeps its
							// toggled value.
							if(jsonObject.getInt("code") == 0){
								setCollectState(is_collect);
							}else {
								final String msg =  jsonObject.getString("message");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(CoursesDetailsActivity.this, msg , Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(CoursesDetailsActivity.this, "请检测网络是否通畅！" , Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void OnError(String error) {
						Toast.makeText(CoursesDetailsActivity.this, "请检测网络是否通畅！" , Toast.LENGTH_SHORT).show();
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
		
	}
	

	/**
	 * Sets icon and flag together so they always agree; true shows the pressed icon.
	 */
	public void setCollectState(boolean state){
		if(state){
			like_btn.setBackgroundResource(R.drawable.like_pressed);
			is_collect = true;
		}else{
			like_btn.setBackgroundResource(R.drawable.like);
			is_collect = false;
		}
	}

	
    /**
     * Colors the chosen label, resets the others, then slides the underline one full tab cell per
     * step, offset * 2 + bmpW. With the numbers from initImage that is 120 * 2 + 30 = 270, so
     * moving from tab 0 to tab 2 animates from 0 to 540. currIndex is updated before the animation
     * starts, so the next move begins where this one ends.
     */
    private void moveLine(int position) {
    	navbar[position].setTextColor(sectled_color);
		for(int i =0,length = navbar.length;i<length;i++){
			if(i!=position)
				navbar[i].setTextColor(color);
		}
		int margin_offset = offset*2+bmpW;
		Animation animation = new TranslateAnimation(currIndex * margin_offset, position * margin_offset, 0,0);
		currIndex = position;// 更新当前页卡编号。
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(200);
		bottom_img.startAnimation(animation);
	}

	/**
	 * Hides every fragment already created, then adds the chosen one on first use or shows it
	 * otherwise, all in one committed transaction. A position outside 0 to 3 leaves all tabs
	 * hidden.
	 */
	private void setTab(int position) {
		
		FragmentTransaction ftx = fm.beginTransaction();
		if(details!=null){
			ftx.hide(details);
		}
		if(note!=null)
			ftx.hide(note);
		if(ask!=null)
			ftx.hide(ask);
		if(comment!=null)
			ftx.hide(comment);

		switch (position) {
		case 0:
			if (details == null) {
				details = DetailsFragment.getInstance(this);
				ftx.add(R.id.details_content, details);
			}else{
				ftx.show(details);
			}
			break;

		case 1:
			if (note == null) {
				note = NoteFragment.getInstance(this);
				ftx.add(R.id.details_content, note);
			}else{
				ftx.show(note);
			}
			break;
		case 2:
			if (ask == null) {
				ask = AskFragment.getInstance(this);
				ftx.add(R.id.details_content, ask);
			}else{
				ftx.show(ask);
			}
			break;
		case 3:
			if (comment == null) {
				comment = CommentFragment.getInstance(this);
				ftx.add(R.id.details_content, comment);
			}else{
				ftx.show(comment);
			}
			break;
		default:
			break;
		}
		
		ftx.commit();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a custom view is showing, back only leaves full-screen video. Otherwise the page
		// is replaced with a blank one before finishing. The key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (customView != null) {
				hideCustomView();
			} else {
				web_view.loadUrl("about:blank"); // 加载空白页
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the WebView's full-screen video requests; the activity's customView field records
	 * whether full-screen is active and is shared with onKeyDown.
	 */
	public class WebChromeClientCustom extends WebChromeClient {
		private View xprogressvideo;
		private CustomViewCallback customViewCallBack;
 
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Landscape is requested even when the call is refused below. If a custom view is
			// already shown, the new one is dismissed through its own callback and the current one
			// stays.
			CoursesDetailsActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横屏
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// Page and details layout are hidden so the video frame fills the screen; the callback
			// is kept for onHideCustomView.
			web_view.setVisibility(View.GONE);
			details_activity.setVisibility(View.GONE);
			videoview.addView(view);
			customView = view;
			customViewCallBack = callback;
			videoview.setVisibility(View.VISIBLE);
		}
 
		@Override
		public void onHideCustomView() {
			// Returns at once when no custom view is shown. Otherwise it reverses
			// onShowCustomView: orientation goes back to the user's choice, the frame is emptied
			// and hidden, the WebView is told through the saved callback, and the page shows
			// again.
			if (customView == null)
				return; 
			CoursesDetailsActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);// 恢复用户方向
			videoview.removeView(customView);
			videoview.setVisibility(View.GONE);
			customViewCallBack.onCustomViewHidden();
			customView = null;
			// 恢复网页显示
			 
			details_activity.setVisibility(View.VISIBLE);
			web_view.setVisibility(View.VISIBLE);

		}
 
		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded once on first use unless OnPlay has already supplied a poster.
			if (defaultViewImg == null)
				defaultViewImg = BitmapFactory.decodeResource(getResources(),
						R.drawable.techer);
			return defaultViewImg;
		}
		
		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and reused for later loading requests.
			if (xprogressvideo == null)
				xprogressvideo = LayoutInflater.from(CoursesDetailsActivity.this)
						.inflate(R.layout.video_loading_progress, null);
			return xprogressvideo;
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
		}
 
	}

	public class WebViewClientCustom extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("webviewtest", "shouldOverrideUrlLoading: " + url);
			return false;
		}
	}


	/**
	 * Used by onKeyDown; it goes through the chrome client so full-screen state is reset in one
	 * place.
	 */
	public  void hideCustomView() {
		webclient.onHideCustomView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwarded so the WebView pauses and resumes with the activity.
		web_view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		web_view.onResume();
	}
	@Override
	public void OnPlay(Bitmap defaultVideo) {
		defaultViewImg = defaultVideo;
		web_view.loadUrl(videoUrl);
		web_view.setVisibility(View.VISIBLE);

	}


}
