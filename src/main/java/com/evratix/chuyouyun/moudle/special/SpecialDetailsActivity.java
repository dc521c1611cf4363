/*
 * Shows one Special taken from the launching Intent's "data" extra: a title, a three-image slider
 * with dot indicators, a WebView that plays video, and five tabs hosted as fragments in one
 * container. onCreate calls initView, initwidget, initImage and initData in that order before
 * setTab(0), because initImage needs the cursor view and initData needs params and the pager found
 * earlier. Tab clicks call setTab and moveLine together, so the shown fragment, the highlighted
 * label and the sliding cursor stay in step. WebChromeClientCustom handles full-screen video by
 * swapping the web view and details layout for the videoview frame, and the back key leaves that
 * mode before closing. The like button flips is_collect and sends a collect request whose reply
 * confirms the state.
 */
package com.evratix.chuyouyun.moudle.special;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.fragment.AskFragment;
import com.evratix.chuyouyun.fragment.CommentFragment;
import com.evratix.chuyouyun.fragment.DetailsFragment;
import com.evratix.chuyouyun.fragment.NoteFragment;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.owner.OwnerBuyShoppingDialog;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDetailsActivity extends FragmentActivity implements View.OnClickListener, SliderImageAdapter.PlayListener{
	/**
	 * Sets the length of images and circleViews and the number of dots; initData fills exactly
	 * three image slots.
	 */
	private static final int imgSize = 3;// 图片数量
	private ViewPager vPager;
	private SliderImageAdapter imageAdapter;
	private WebView web_view;
	private String videoUrl;
	private Bitmap defaultViewImg;
	private ViewGroup circleView;
	private TextView back_btn;
	private ImageView like_btn;
	private TextView title_bar;
	
	private String[] images = new String[imgSize];
	private ImageView[] circleViews = new ImageView[imgSize];
	/**
	 * Slider page last selected, written by OnImagePageChangeListener.
	 */
	public int pageIndex;
	/**
	 * View handed over by the WebView for full-screen video; non-null means full-screen is active,
	 * which onShowCustomView, onHideCustomView and onKeyDown all check.
	 */
	private View customView;
	private FrameLayout videoview;
	/**
	 * True in portrait and false in landscape, updated only by onConfigurationChanged.
	 */
	private Boolean islandport = true;			//横竖屏
	public static final String moudleType = "special";
	/**
	 * Static, so it holds the layout found by the most recent initView; it is hidden and shown
	 * around full-screen video.
	 */
	private static LinearLayout details_activity;

	/**
	 * Each fragment is created lazily by setTab on first selection and afterwards only hidden or
	 * shown, so it keeps its state between tab switches.
	 */
	private Fragment details;
	private Fragment note;
	private Fragment ask;
	private Fragment comment;
	private Fragment section;

	private FragmentManager fm;

	
	private ImageView bottom_img;		//移动条
	private int bmpW;					//动画图片宽度
	private int offset;					//动画图片偏移量
	/**
	 * Tab the cursor currently sits under; moveLine animates from here.
	 */
	private int currIndex = 0;			//当前页卡编号
	
	private int color = 0xff414443;		// 默认状态字体颜色
	/**
	 * Tab labels in textID order, so an index here matches the setTab index.
	 */
	private TextView[] navbar;
	private int[] textID = {
			R.id.xiangqing,
			R.id.biji,
			R.id.tiwen,
			R.id.dianping,
			R.id.zhangjie
	};
	/**
	 * Set to "0" in initData and replaceable through setPayMoney before shoppingCaht hands it to
	 * the dialog.
	 */
	private String payMoney;
	/**
	 * Static and public, so other classes read the current Special through the class name; each
	 * onCreate replaces it.
	 */
	public static Special params;
	
	/**
	 * Local like state, flipped before the request is sent and set again from the server reply.
	 */
	private boolean is_collect = false;
	
	public class WebViewClientCustom extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("webviewtest", "shouldOverrideUrlLoading: " + url);
			// Returning false lets the WebView load every URL itself instead of passing it to
			// another app.
			return false;
		}
	}

	private WebChromeClientCustom webclient;

	public class WebChromeClientCustom extends WebChromeClient {
		private WebChromeClient.CustomViewCallback customViewCallBack;
		private View xprogressvideo;
		
		// 播放网络视频时全屏会被调用的方法
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

			// Landscape is requested before the already-showing check, so a repeated call still
			// forces landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 切换为横屏

			// If a full-screen view is already shown, the new one is dismissed through its
			// callback and the current one stays.
			if (customView != null) {
				callback.onCustomViewHidden(); // 试图加入view之前首先要hide之前的，不然会有重叠
				return;
			}
			web_view.setVisibility(View.GONE);
			details_activity.setVisibility(View.GONE);
			// Only the video remains on screen, because web_view and details_activity are hidden
			// first.
			videoview.addView(view);
			customView = view;
			customViewCallBack = callback;
			videoview.setVisibility(View.VISIBLE);// 如果设置为gone，会黑屏 
		}

		// 视频播放退出全屏会被调用
		@Override
		public void onHideCustomView() {
			if (customView == null)
				return;

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);// 退出全屏时，恢复由用户决定方向

			videoview.removeView(customView);
			videoview.setVisibility(View.GONE);
			// Tells the WebView its full-screen view is gone so playback returns inline.
			customViewCallBack.onCustomViewHidden();

			// Clearing customView re-arms onShowCustomView and makes the back key finish the
			// activity again.
			customView = null;
			details_activity.setVisibility(View.VISIBLE);
			web_view.setVisibility(View.VISIBLE);
		}

		// 视频加载时进程loading
		@Override
		public View getVideoLoadingProgressView() {
			// The progress view is inflated once and reused on later calls.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater.from(SpecialDetailsActivity.this);
				xprogressvideo = inflater.inflate(R.layout.video_loading_progress,null);
			}
			return xprogressvideo;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}

		// 作为视频的默认预览图
		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded only when nothing is set yet; if OnPlay already stored a bitmap, that one is
			// returned.
			if (defaultViewImg == null) {
				defaultViewImg = BitmapFactory.decodeResource(getResources(), R.drawable.techer);
			}
			return defaultViewImg;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special_details_layout);
		fm = getSupportFragmentManager();
		// Must be set before initData, which reads the title and image ids from it; a missing
		// extra leaves it null.
		params = (Special) getIntent().getSerializableExtra("data");
		initView();
		initwidget();
		initImage();
		initData();
		// No moveLine call is needed here because initImage already placed the cursor under tab 0.
		setTab(0);
	}
	
	private void initView() {
		details_activity = (LinearLayout) findViewById(R.id.details_activity);
		vPager = (ViewPager) findViewById(R.id.slider_image);
		back_btn = (TextView) findViewById(R.id.back_btn);
		title_bar = (TextView) findViewById(R.id.title_bar);
		like_btn = (ImageView) findViewById(R.id.like_btn);
		
		bottom_img = (ImageView) findViewById(R.id.cursor);
		  
		web_view = (WebView) findViewById(R.id.web_view);
		
		circleView = (ViewGroup) findViewById(R.id.circle_layout);
		// 动态设置点个数
		for (int i = 0; i < imgSize; i++) {
			circleViews[i] = getCircleImageView(i);
			circleView.addView(getLinearLayout(circleViews[i]));
		}

		int length = textID.length;
        navbar = new TextView[length];
		// onClick maps each label's id back to its tab index.
		for (int i = 0; i < length; i++) {
			navbar[i] = (TextView) findViewById(textID[i]);
			navbar[i].setOnClickListener(this);
		}
	}
	
	private void initwidget(){
		videoview = (FrameLayout) findViewById(R.id.video_view);
		web_view = (WebView) findViewById(R.id.web_view);
		// ////////////////////启用支持javascript//////////////////
		WebSettings ws = web_view.getSettings();
		ws.setBuiltInZoomControls(true);
		// 排版适应屏幕
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置加载进来的页面自适应手机屏幕
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		ws.setJavaScriptEnabled(true);
		// 设置js可以直接打开窗口，如window.open()，默认为false
		ws.setJavaScriptCanOpenWindowsAutomatically(true); 
		ws.setSupportZoom(false);

		// Kept in a field so hideCustomView can call onHideCustomView directly.
		webclient = new WebChromeClientCustom();
		web_view.setWebChromeClient(webclient);
		
		web_view.setWebViewClient(new WebViewClientCustom());

		web_view.setHorizontalScrollBarEnabled(false);
		web_view.setVerticalScrollBarEnabled(false);
	}
	
	@SuppressWarnings("deprecation")
	public void initImage() {
		//获取移动条图片长度
		bmpW = BitmapFactory.decodeResource(getResources(),R.drawable.circle_selected).getWidth();
		//获取手机屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获取手机屏幕宽度
		int screenW = dm.widthPixels;
		// 计算偏移量
		offset = (screenW / 5 - bmpW) / 2 ;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset,0);
		//将动画初始位置设置为（offset,0）
		bottom_img.setImageMatrix(matrix);
	}

	private void initData() {
		title_bar.setText(params.getAlbum_title());
		// Slot order is big, middle, small.
		images = new String[imgSize];
		images[0] = params.getBig_ids();
		images[1] = params.getMiddle_ids();
		images[2] = params.getSmall_ids();
		imageAdapter = new SliderImageAdapter(images, this);
		vPager.setAdapter(imageAdapter);
		// Keeps the dot indicators in sync with the shown page.
		vPager.setOnPageChangeListener(new OnImagePageChangeListener());
		
		back_btn.setOnClickListener(this);
		like_btn.setOnClickListener(this);
		
		payMoney = "0";
	}

	/**
	 * Wraps an ImageView whose background is resId in a LinearLayout, filling it in both
	 * directions.
	 */
	public View getSliderImageView(int resId) {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundResource(resId);
		layout.setBackgroundColor(Color.RED);
		layout.addView(iv, params);
		return layout;
	}

	public class OnImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			pageIndex = index;
			// The loop resets every other dot, so only the selected page's dot is marked.
			circleViews[index].setBackgroundResource(R.drawable.circle_selected);
			// 当前点位置
			for (int i = 0; i < imgSize; i++) {
				if (i != index) {
					circleViews[i].setBackgroundResource(R.drawable.circle);
				}
			}
		}

	}

	private ImageView getCircleImageView(int index) {
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The first dot starts selected to match the pager's initial page 0.
		if (index == 0) {
			iv.setBackgroundResource(R.drawable.circle_selected);
		} else {
			iv.setBackgroundResource(R.drawable.circle);
		}
		return iv;
	}

	private View getLinearLayout(View v) {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// 10-pixel side padding spaces the dots apart.
		layout.setPadding(10, 0, 10, 0);
		layout.addView(v, linerLayoutParames);
		return layout;
	}

	/* 屏幕切换方向时回调 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		super.onConfigurationChanged(newConfig);
		// Other orientation values leave islandport unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
			islandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
			islandport = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Tab ids map to indices 0 to 4 in textID order, and each case calls setTab and then
		// moveLine.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.like_btn:
			collect();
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
		case R.id.zhangjie:
			setTab(4);
			moveLine(4);
			break;

		default:
			break;
		}
	}
	
	private int sectled_color = 0xff0e74ae;  	// 移动后字体颜色
	/**
     * 顶部导航栏滚动条
     */
	private void moveLine(int change) {
		
		navbar[change].setTextColor(sectled_color);
		int length = navbar.length;
		for (int i = 0; i < length; i++)
		      if (i != change)
		    	  navbar[i].setTextColor(color);
		
		// Distance between neighbouring cursor positions, one tab column: with offset 98 and bmpW
		// 20, one is 216, so moving from tab 0 to tab 3 animates from x 0 to 648.
		int one = offset * 2 + bmpW;						//页卡1-》页卡2偏移量
		Animation animation = new TranslateAnimation(one*currIndex, one*change, 0, 0);
		// Updated after the animation is built, so the next move starts from this tab.
		currIndex = change;
		animation.setFillAfter(true);						//标题文件改变后图片不回滚
		animation.setDuration(200);
		bottom_img.startAnimation(animation);				//开始动画
	}


	/**
	 * 切换Fragment
	 * @param index
	 */
	private void setTab(int index) {
		// Every existing fragment is hidden first, so only the chosen one is visible after commit.
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		if (details != null)
			fragmentTransaction.hide(details);
		if (note != null)
			fragmentTransaction.hide(note);
		if (ask != null)
			fragmentTransaction.hide(ask);
		if (comment != null)
			fragmentTransaction.hide(comment);
		if (section != null)
			fragmentTransaction.hide(section);

		// An index outside 0 to 4 commits a transaction that only hides fragments.
		switch (index) {
		case 0:
			// The first visit creates the fragment and adds it to details_content; later visits
			// show the same instance.
			if (details == null) {
				details = DetailsFragment.getInstance(this);
				fragmentTransaction.add(R.id.details_content, details);
			} else {
				fragmentTransaction.show(details);
			}
			break;
		case 1:
			if (note == null) {
				note = NoteFragment.getInstance(this);
				fragmentTransaction.add(R.id.details_content, note);
			} else {
				fragmentTransaction.show(note);
			}
			break;
		case 2:
			if (ask == null) {
				ask = AskFragment.getInstance(this);
				fragmentTransaction.add(R.id.details_content, ask);
			} else {
				fragmentTransaction.show(ask);
			}
			break;
		case 3:
			if (comment == null) {
				comment = CommentFragment.getInstance(this);
				fragmentTransaction.add(R.id.details_content, comment);
			} else {
				fragmentTransaction.show(comment);
			}
			break;
		case 4:
			if (section == null) {
				section = SpecialSectionFragment.getInstance(this);
				fragmentTransaction.add(R.id.details_content, section);
			} else {
				fragmentTransaction.show(section);
			}
			break;
		default:
			break;
		}
		// commit schedules the transaction; it runs asynchronously on the main thread.
		fragmentTransaction.commit();
		
	}
	
	/**
	 * 学习按钮，切换到章节
	 * @param v
	 */
	public void study(View v){
		// Does the same as clicking the chapter tab.
		setTab(4);
		moveLine(4);
	}
 	
	/**
	 * 购物按钮
	 * @param v
	 */
	public void shoppingCaht(View v){
		// The dialog receives payMoney and the Special's id as a string.
		OwnerBuyShoppingDialog obsd = new OwnerBuyShoppingDialog(this);
		obsd.setPayMoney(payMoney);
		obsd.setPayIds(params.getId()+"");
		obsd.show();
	}
	
	/**
	 * 收藏按钮
	 */
	private void collect() {
		// Toggled first, so the icon and the request type reflect the new state before the reply
		// arrives.
		is_collect = !is_collect;
		if (is_collect) {
			like_btn.setBackgroundResource(R.drawable.like_pressed);
			is_collect = true;
		} else {
			like_btn.setBackgroundResource(R.drawable.like);
			is_collect = false;
		}
		// Utils.getTokenString appends the user token; type is 1 when the item is now collected
		// and 0 when not.
		String url = "https://api.example/index.php?app=api&mod=Video&act=collect" + Utils.getTokenString(this);

		if (is_collect)
			url += "&type=1";
		else
			url += "&type=0";

		url += "&sctype=1&source_id="+params.getId();

		requestCollect(url);
	}
	
	public void requestCollect(String path) {
		try {
			// Without a network according to Receiver_ss.isNet, a dialog is shown and no request
			// is sent.
			if (!Receiver_ss.isNet) {
				Utils.newdialog(this);
			} else {
				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {
							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									int code = jsonObject.getInt("code");
									// Code 0 reapplies is_collect; any other code shows the
									// server's message and leaves the icon as toggled.
									if (code == 0) {
										setCollectState(is_collect);
									} else {
										String msg = jsonObject.getString("message");
										Toast.makeText(SpecialDetailsActivity.this, msg,
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void OnError(String error) {
								Toast.makeText(SpecialDetailsActivity.this, "访问网络失败，请检测网络设置！",
										Toast.LENGTH_LONG).show();
							}

						});
			}
		} catch (Exception e) {
			// An exception while starting the request shows a short toast.
			e.printStackTrace();
			Toast.makeText(this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Keeps the icon and the flag in agreement.
	 */
	public void setCollectState(boolean type) {
		if (type) {
			like_btn.setBackgroundResource(R.drawable.like_pressed);
			is_collect = true;
		} else {
			like_btn.setBackgroundResource(R.drawable.like);
			is_collect = false;
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In full-screen, back only leaves full-screen; otherwise the page is replaced with a
		// blank one and the activity finishes. Returning true consumes the key either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (customView != null) {
				hideCustomView();
			} else {
				web_view.loadUrl("about:blank");
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void hideCustomView() {
		webclient.onHideCustomView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused and resumed together with the activity.
		web_view.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		web_view.onResume();
	}
	
	@Override
	public void OnPlay(Bitmap defaultVideo) {
		// Stored poster is returned by getDefaultVideoPoster; the URL reloaded is the one last
		// passed to play.
		defaultViewImg = defaultVideo;
		web_view.loadUrl(videoUrl);
		web_view.setVisibility(WebView.VISIBLE);

	}
	
	public void play(String url){
		Log.i("info", "videoUrl = "+url);
		// Recorded so OnPlay can reload the same video later.
		videoUrl = url;
		web_view.loadUrl(videoUrl);
		web_view.setVisibility(WebView.VISIBLE);
	}

	public Handler specialHandler = new Handler() {
		private static final int DETAIL_SUCCESS = 1;
		private static final int DETAIL_ERROR = 2;
		private static final int COLLECT_SUCCESS = 3;
		private static final int COLLECT_ERROR = 4;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case DETAIL_SUCCESS:
					break;
				case DETAIL_ERROR:
					break;
				case COLLECT_SUCCESS:
					break;
				case COLLECT_ERROR:
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void setPayMoney(String money) {
		// Read by shoppingCaht when the purchase dialog opens.
		this.payMoney = money;
	}
}
