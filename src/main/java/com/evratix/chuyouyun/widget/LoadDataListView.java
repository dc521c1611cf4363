package com.evratix.chuyouyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.listener.OnTouchListListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-to-refresh header (row 0, so rows of the adapter start at position 1)
 * and a load-more footer. Pulling the top of the list down past the header and releasing calls
 * onRefresh; scrolling to the last row or tapping the footer calls onLoadMore.
 * isRefreshable is true while a refresh or load is running (and while the header is pulled);
 * then no other refresh or load starts. headerHiden, footerHiden and onRefreshComplete end it.
 */
public class LoadDataListView extends ListView implements OnTouchListListener, AbsListView.OnScrollListener {
	// 手指移动距离与头部下拉距离之比
	private static final int RATIO = 3;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;

	private View footView;
	private View footerContent;
	private ProgressBar footProgressBar;
	private TextView footTipsTextView;

	private OnRefreshListener refreshListener;
	private boolean isRefreshable = false;
	private int state = DONE;
	private boolean isRecorded = false;  //本次触摸是否从列表顶部开始记录
	private int startY;
	private long lastRefresh = 0;

	public LoadDataListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LoadDataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadDataListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.list_refresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);  //头部默认藏在列表上面
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.more_item, this, false);
		footerContent = footView.findViewById(R.id.footer_content);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.foot_progressBar);
		footTipsTextView = (TextView) footView.findViewById(R.id.foot_tipsTextView);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);

		setOnScrollListener(this);
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		int heightSpec;
		if (p != null && p.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public boolean getIsRefreshable() {
		return isRefreshable;
	}

	public void setIsRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = tempY;
				}
				// 正在刷新或加载时不开始新的下拉
				if (isRecorded && getFirstVisiblePosition() == 0
						&& (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH || !isRefreshable)) {
					int offset = (tempY - startY) / RATIO;
					if (offset >= headContentHeight) {
						changeState(RELEASE_TO_REFRESH);
					} else if (offset > 0) {
						changeState(PULL_TO_REFRESH);
					} else {
						changeState(DONE);
					}
					if (state != DONE) {
						isRefreshable = true;  //下拉时不响应条目点击
						headView.setPadding(0, offset - headContentHeight, 0, 0);
					} else {
						isRefreshable = false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					headerRefresh();
				} else if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					headerHiden();
				}
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the header in the given state.
	 */
	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case DONE:
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);  //箭头朝上
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing);
			break;
		}
		if (state == DONE) {
			headView.setPadding(0, -headContentHeight, 0, 0);
		}
	}

	/**
	 * Shows the header as refreshing and calls onRefresh.
	 */
	@Override
	public void headerRefresh() {
		headerShow();
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public long getLastRefresh() {
		return lastRefresh;
	}

	/**
	 * Sets the time of the last refresh shown in the header.
	 */
	@Override
	public void setLastRefresh(long currentTime) {
		lastRefresh = currentTime;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(currentTime));
		lastUpdatedTextView.setText(getContext().getString(R.string.last_refresh, time));
		lastUpdatedTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the header as refreshing.
	 */
	@Override
	public void headerShow() {
		isRefreshable = true;
		changeState(REFRESHING);
		headView.setPadding(0, 0, 0, 0);
	}

	/**
	 * Hides the header; when a refresh was running, its end is the new last refresh time.
	 */
	@Override
	public void headerHiden() {
		if (state == REFRESHING) {
			setLastRefresh(System.currentTimeMillis());
		}
		changeState(DONE);
		isRefreshable = false;
	}

	/**
	 * Ends a refresh: the same as headerHiden.
	 */
	public void onRefreshComplete() {
		headerHiden();
	}

	@Override
	public View showFooterView() {
		footerContent.setVisibility(View.VISIBLE);
		return footView;
	}

	/**
	 * Shows the footer as loading.
	 */
	@Override
	public void footerShow() {
		isRefreshable = true;
		showFooterView();
		footProgressBar.setVisibility(View.VISIBLE);
		footTipsTextView.setText(R.string.updating);
	}

	@Override
	public View hideFooterView() {
		footerContent.setVisibility(View.GONE);
		return footView;
	}

	/**
	 * Ends a load: the footer goes back to the "more" button.
	 */
	@Override
	public void footerHiden() {
		footProgressBar.setVisibility(View.GONE);
		footTipsTextView.setText(R.string.more);
		isRefreshable = false;
	}

	/**
	 * Shows the footer as loading and calls onLoadMore, unless a refresh or load is running.
	 */
	private void loadMore() {
		if (refreshListener != null && !isRefreshable) {
			footerShow();
			refreshListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时底部可见且头部已滚出屏幕（列表确实向下滚动过），就加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getFirstVisiblePosition() > 0) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
