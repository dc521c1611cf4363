/*
 * Backs a pull-to-refresh list of JSONObject rows and moves data fetching off the thread that owns
 * the adapter. The public do and load methods post a request code to ActivityHandler, which runs
 * on a Worker looper and calls the abstract or overridable fetch methods a subclass supplies.
 * Results or error text travel back as messages to ResultHandler. ResultHandler merges rows into
 * list through addHeader, addFooter, changeListData or changeListDataNew, then clears the header,
 * footer, animation and LoadingView. Any method that posts to handler needs it to exist, and the
 * one-argument constructor leaves it null.
 */
package com.evratix.chuyouyun.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.api.ApiException;
import com.evratix.chuyouyun.exception.DataInvalidException;
import com.evratix.chuyouyun.exception.ListAreEmptyException;
import com.evratix.chuyouyun.global.ChuYouApp;
import com.evratix.chuyouyun.http.VerifyErrorException;
import com.evratix.chuyouyun.thread.Worker;
import com.evratix.chuyouyun.utils.Anim;
import com.evratix.chuyouyun.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class LoadListAdapter extends BaseAdapter implements OnRefreshListener{
	protected static final String TAG = "LoadListAdapter";
	protected BaseListFragment mListContext = null;
	protected Activity context;
	protected LayoutInflater inflater;
	protected View root;
	protected  ArrayList<JSONObject> list;
	protected  ActivityHandler handler;
	protected ResultHandler resultHandler;
	/**
	 * Static, so one value is shared by every adapter instance; its current value is concatenated
	 * into each Worker's thread name.
	 */
	protected static String Type;
	/**
	 * Also static: building any adapter with a list, or pulling to refresh, replaces the worker
	 * that every instance sees.
	 */
	protected static Worker thread;
	/**
	 * Static, looked up by LoadingView.ID in loadInitData() or doUpdataList("taskCate"); the other
	 * load methods reuse whatever view was last found, possibly by another instance.
	 */
	private static LoadingView loadingView;
	protected boolean isSelectButtom;
	/**
	 * Set true after addFooter() or changeListDataNew() receives rows, and false after
	 * changeListData() receives rows.
	 */
	public boolean hasRefreshFootData;
	/**
	 * When true, ResultHandler skips the error toast for failed requests.
	 */
	public boolean isHideFootToast = false;
	/**
	 * Gates the empty-list toast in addFooter() and changeListData(); changeListDataNew() shows
	 * its own toast regardless.
	 */
	public boolean isShowToast = true;
	public boolean isCleanAllData = false;
	protected static View refresh;
	
	/**
	 * Rows per page; addHeader() trims the list back to this length after a pull.
	 */
	public static final int PAGE_COUNT = 10;
	/**
	 * Request codes, used as msg.what for ActivityHandler and as msg.arg1 of a SUCCESS reply to
	 * ResultHandler.
	 */
	public static final int REFRESH_HEADER = 0;
	public static final int REFRESH_FOOTER = 1;
	public static final int REFRESH_NEW = 2;
	public static final int SEARCH_NEW = 3;
	public static final int UPDATA_LIST = 4;
	public static final int UPDATA_LIST_ID = 5;
	public static final int UPDATA_LIST_TYPE = 6;
	public static final int SEARCH_NEW_BY_ID = 7;
	public static final int FAV_STATE = 8;
	public static final int LIST_FIRST_POSITION = 0;
	/**
	 * Row count after the last non-empty addFooter() or changeListData call.
	 */
	public int lastNum;
	public ImageView animView;
	public String isRefreshActivity;
	/**
	 * Row view, id and state saved by loadInitData(View, int, int); mUpdateView is later handed to
	 * updateView() for the FAV_STATE reply.
	 */
	private View mUpdateView;
	private int mId;
	private int mState;
	
	/**
	 * Leaves list, handler and resultHandler null; handler is first created by doRefreshHeader()
	 * or doRefreshFooter(), so methods that post to it must wait until then.
	 */
	public LoadListAdapter(BaseListFragment mListContext) {
		this.mListContext = mListContext;
		this.context = mListContext.mContext;
		this.root = mListContext.mRoot;
		this.inflater = LayoutInflater.from(context);
	}
	
	public LoadListAdapter(BaseListFragment mListContext,ArrayList<JSONObject> list) {
		this.list = list;
		this.mListContext = mListContext;
		this.context = mListContext.mContext;
		this.root = mListContext.mRoot;
		this.inflater = LayoutInflater.from(context);
		// Starts the worker looper, and ResultHandler binds to the constructing thread's looper,
		// so replies come back to that thread.
		thread = new Worker((ChuYouApp) context.getApplicationContext(), Type + " Refresh");
		handler = new ActivityHandler(thread.getLooper(), this.context);
		resultHandler=new ResultHandler();
	}
	public abstract void searchNew(String info) throws Exception ;
	public abstract void refreshNew() throws  Exception;
	/**
	 * Runs on the worker thread and receives resultHandler, so the implementation can post a
	 * SUCCESS message with arg1 REFRESH_FOOTER and the new rows.
	 */
	public abstract void refreshFooter(Handler resultHandler,JSONObject last)throws Exception;
	
	/**
	 * Default fetches returning null; a subclass overrides the ones its request codes use, and the
	 * return value becomes obj of the SUCCESS reply.
	 */
	public ArrayList<JSONObject> searchNew(int id) throws ApiException {
		return null;
	};
	
	public ArrayList<JSONObject> refreshNew(int id,String select) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException {
		return null;
	};
	
	public ArrayList<JSONObject> refreshNew(JSONObject obj) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException {
		return null;
	};
	
	public Object refresState(int uid) throws ApiException {
		return null;
	}
	
	//获取Context 用于被回调时为toast提供
	public Context getContext() {
		return context;
	}
	
	//获取集合第一个Json
	public JSONObject getFirst() {
		// Returns null on an empty list.
		return list.size() == 0 ?  null : list.get(0);
	}
	//获取集合最后一个Json 为加载更多做准备
	public JSONObject getLast() {
		// Throws on an empty list; doRefreshFooter() calls it only when list is non-empty.
		return  list.get(list.size() - 1);
	}
	//以下代码为 BaseAdapter的方法
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public JSONObject getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}
	
	//下拉listview 获取数据做拼接
	public void addHeader(ArrayList<JSONObject> jsonDatas){
		if (jsonDatas != null) {
			Log.i("list size:", jsonDatas.size()+"");
			// A full page replaces the list outright.
			if (jsonDatas.size() == PAGE_COUNT) {
				list.clear();
				list.addAll(jsonDatas);
				notifyDataSetChanged();
				Toast.makeText(context, R.string.refresh_success, Toast.LENGTH_SHORT).show();
			}else if(jsonDatas.size() != 0){
				// Partial page: keep enough old head rows to fill PAGE_COUNT, then put the new
				// rows in front. E.g. 3 new rows over 15 old keeps old rows 0 to 6, inserts the
				// new rows at index 0 from last to first so their order holds, and appends the 7,
				// giving 10 rows.
				ArrayList<JSONObject> endJson = new ArrayList<JSONObject>();
				for (int i = 0; i < PAGE_COUNT - jsonDatas.size()&&i < list.size(); i++) {
					endJson.add(list.get(i));
				}
				list.clear();
				for(int i = 1; i <= jsonDatas.size(); i++){
					list.add(LIST_FIRST_POSITION, jsonDatas.get(jsonDatas.size() - i)); //添加多条至0 位置
				}
				list.addAll(list.size(), endJson);
				notifyDataSetChanged();
				Toast.makeText(context, R.string.refresh_success, Toast.LENGTH_SHORT).show();
			}else{
				// Empty result: a list longer than PAGE_COUNT is cut back to its first PAGE_COUNT rows,
				// and the error toast is shown in either case.
				if(list.size() > PAGE_COUNT){
					ArrayList<JSONObject> endJson = new ArrayList<JSONObject>();
					for (int i = 0; i < PAGE_COUNT - jsonDatas.size(); i++) {
						endJson.add(list.get(i));
					}
					list.clear();
					list.addAll(endJson);
					notifyDataSetChanged();
				}
					Toast.makeText(context, R.string.refresh_error, Toast.LENGTH_SHORT).show();	
			}
		}
	}
	
	/**
	 * position is one above the list index, e.g. position 1 removes list.get(0); on an empty list
	 * the removal is skipped but notifyDataSetChanged() still runs.
	 */
	public void deleteItem(int position) {
		if(list.size() > 0)
		list.remove(position - 1);
		notifyDataSetChanged();
	}
	
	//当上拉时添加行  做拼接方法调用
	public void addFooter(ArrayList<JSONObject> jsonDatas) {
		if (jsonDatas != null) {
			// A null or empty page leaves the rows untouched; the toast fires only if the list is
			// still empty.
			if(jsonDatas.size() > 0){
				hasRefreshFootData = true;
				list.addAll(jsonDatas);
				lastNum = list.size();
				notifyDataSetChanged();
			}
		}
		if (list.size() == 0 && isShowToast ) {
			Toast.makeText(context, R.string.refresh_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	//集合改变适配
	public void changeListData(ArrayList<JSONObject> newList){
		if (newList != null) {
			// A null or empty newList keeps the current rows.
			if(newList.size() > 0){
				hasRefreshFootData = false;
				// Adopts the caller's list object by reference, so later changes through either
				// reference are shared.
				list = newList;
				lastNum = list.size();
				notifyDataSetChanged();
			}
		}
		if (list.size() == 0 && isShowToast) {
			Toast.makeText(context, R.string.refresh_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void changeListDataNew(ArrayList<JSONObject> newList){
		if (newList != null) {
			if(newList.size() > 0){
				hasRefreshFootData = true;
				list = newList;
				lastNum = list.size();
				notifyDataSetChanged();
			}else{
				list.clear();
				notifyDataSetChanged();
			}
		}
		if (list.size() == 0) {
			Toast.makeText(context, "暂无相关内容", Toast.LENGTH_SHORT).show();
		}
	}
	
	//适配变化回调同步
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	//下拉
	public void doRefreshHeader() {
		if(!((ChuYouApp) context.getApplicationContext()).isNetWorkOn()){
			Toast.makeText(context, "网络设置不正确，请设置网络", Toast.LENGTH_SHORT).show();
			this.mListContext.getListView().headerHiden();
		}else{
		// A new Worker, handler and ResultHandler are created on every pull; the earlier worker
		// quits once its pending requests are done.
		if (handler != null) handler.getLooper().quitSafely();
		thread = new Worker((ChuYouApp) context.getApplicationContext(), Type + " Refresh");
		handler = new ActivityHandler(thread.getLooper(), this.context);
		resultHandler=new ResultHandler();
		this.mListContext.getListView().headerShow();
		Message msg = handler.obtainMessage();
		// The first row (null if empty) is attached, but ActivityHandler's REFRESH_HEADER case
		// just calls onRefresh() and never reads it.
		msg.obj = getFirst();
		msg.what = REFRESH_HEADER;
		Log.d(TAG, "doRefreshHeader .....");
		handler.sendMessage(msg);
		}
	}

	//上拉
	public void doRefreshFooter() {
		if(!((ChuYouApp) context.getApplicationContext()).isNetWorkOn()){
			Toast.makeText(context, "网络设置不正确，请设置网络", Toast.LENGTH_SHORT).show();
		}else{
			// Rebuilds the worker, handler and ResultHandler the same way doRefreshHeader() does.
			if (handler != null) handler.getLooper().quitSafely();
			thread = new Worker((ChuYouApp) context.getApplicationContext(), Type + " Refresh");
			handler = new ActivityHandler(thread.getLooper(), this.context);
			resultHandler=new ResultHandler();
			this.mListContext.getListView().footerShow();
			// With an empty list the footer is shown but no request is sent, so nothing here hides
			// it again.
			if (list.size() != 0) {
				Message msg = handler.obtainMessage();
				msg.obj = getLast();
				msg.what = REFRESH_FOOTER;
				handler.sendMessage(msg);
			}
		}
	}
	//刷新
	public void refreshNewDataList() {
		// Needs handler; with the one-argument constructor it stays null until a pull.
		Message msg = handler.obtainMessage();
		msg.what = REFRESH_NEW;
		handler.sendMessage(msg);
	}
	
	public void doUpdataList(){
		Message msg = handler.obtainMessage();
		msg.what = UPDATA_LIST;
		handler.sendMessage(msg);
	}
	
	public void doUpdataList(String select){
		// Only the "taskCate" selector shows the loading view, looked up in the whole activity
		// rather than in root; select must be non-null.
		if (select.equals("taskCate")) {
			loadingView = (LoadingView) context.findViewById(LoadingView.ID);
			if (loadingView != null) {
				loadingView.show(mListContext.getListView());	
			}
			if (loadingView != null && mListContext.getOtherView() != null) {
				loadingView.show(mListContext.getOtherView());
			} 
		}
		Message msg = handler.obtainMessage();
		msg.what  = UPDATA_LIST;
		handler.sendMessage(msg);
	}
	
	public void doUpdataListById(){
		// No obj is set, so the worker passes null to refreshNew(JSONObject).
		Message msg = handler.obtainMessage();
		msg.what = UPDATA_LIST_ID;
		handler.sendMessage(msg);
	}
	
	public void doSearchNew(String obj) {
		Message msg = handler.obtainMessage();
		msg.what = SEARCH_NEW;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	public void doSearchNewById(int id) {
		// The id travels in arg1 to searchNew(int).
		Message msg = handler.obtainMessage();
		msg.what = SEARCH_NEW_BY_ID;
		msg.arg1 = id;
		handler.sendMessage(msg);
	}

	
	public void updateState(int id) {
		// Asks the worker for refresState(id); ResultHandler applies the returned int to
		// mUpdateView, so loadInitData(View, int, int) has to set that view first.
		Message msg = handler.obtainMessage();
		msg.what = FAV_STATE;
		msg.arg1 = id;
		handler.sendMessage(msg);
	}
	
	public void clearList(){
		// Clears in place without notifyDataSetChanged().
		if (list != null && !list.isEmpty()) {
			list.clear();
		}
	}
	
	//区分回调在主线程做更新UI操作 
	@SuppressLint("HandlerLeak")
	private class ResultHandler extends Handler{
		private final static int SUCCESS = 0;
		private final static int ERROR = 1;		
		public ResultHandler() {}
		
		public void handleMessage(Message msg){
			Utils.parseUnixTime(System.currentTimeMillis() + "", "yyyy-mm-dd HH:MM");
			// SUCCESS replies carry the request code in arg1 and rows in obj; any other what,
			// ERROR or the 2 set for ApiException, takes the error branch.
			if(msg.what == SUCCESS){
				switch (msg.arg1) {
				case REFRESH_HEADER:
					addHeader((ArrayList<JSONObject>) msg.obj);
					mListContext.getListView().onRefreshComplete();
					Log.d(TAG, "refresh header load ....");
				break;
				case REFRESH_FOOTER:
					addFooter((ArrayList<JSONObject>) msg.obj);
					Log.d(TAG, "refresh heiden load ....");
				break;
				case REFRESH_NEW:
					changeListDataNew((ArrayList<JSONObject>) msg.obj);
					mListContext.getListView().onRefreshComplete();
					Log.d(TAG, "refresh new load ....");	
				break;
				case SEARCH_NEW:
					changeListDataNew((ArrayList<JSONObject>) msg.obj);
					mListContext.getListView().footerHiden();
					Log.d(TAG, "refresh heiden load ....");
				break;
				case UPDATA_LIST:
					changeListData((ArrayList<JSONObject>) msg.obj);
					mListContext.getListView().footerHiden();
					Log.d(TAG, "refresh heiden load ....");
				break;
				case UPDATA_LIST_ID:
					changeListDataNew((ArrayList<JSONObject>) msg.obj);
					mListContext.getListView().footerHiden();
					Log.d(TAG, "refresh heiden load ....");
				break;
				case UPDATA_LIST_TYPE:
					changeListDataNew((ArrayList<JSONObject>) msg.obj);
					mListContext.getListView().footerHiden();
					Log.d(TAG, "refresh heiden load ....");
				break;
				case SEARCH_NEW_BY_ID:
					changeListDataNew((ArrayList<JSONObject>) msg.obj);
					mListContext.getListView().footerHiden();
					Log.d(TAG, "refresh heiden load ....");
				break;
				case FAV_STATE:
					// arg2 holds the int returned by refresState().
					mListContext.updateView(mUpdateView, msg.arg2);
				break;
				default:
				break;
				}
			}else{
 				// obj is the caught exception's message, or null when the generic Exception branch
 				// ran.
 				if(isHideFootToast == false)
 					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				mListContext.getListView().headerHiden();
				mListContext.getListView().footerHiden();
			}
			// Runs after both branches, so every reply clears the animation and swaps the loading
			// view back out for the list and the other view.
			Anim.cleanAnim(animView);
			if (loadingView != null) {
				loadingView.hide(mListContext.getListView());
			}
			if (loadingView != null && mListContext.getOtherView() != null) {
				loadingView.hide(mListContext.getOtherView());
			}
		}
	};
	
	//case选择请求获取数据，回调分发结果
	private class ActivityHandler extends Handler{
		private Context context = null;
		public ActivityHandler(Looper looper,Context context){
			super(looper);
			this.context = context;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Starts as ERROR; the catch blocks fill in the text and mainMsg goes to ResultHandler.
			Message mainMsg = new Message();
			mainMsg.what = ResultHandler.ERROR;
			// Only UPDATA_LIST_ID, UPDATA_LIST_TYPE, SEARCH_NEW_BY_ID and FAV_STATE post a SUCCESS
			// reply here; for the other cases nothing is sent on success, so the called method
			// must post to resultHandler itself.
			try {
				switch (msg.what) {
				case REFRESH_HEADER:
					onRefresh();
					Log.d(TAG, "refresh list header ....");
				break;
				case REFRESH_FOOTER:
					refreshFooter(resultHandler,(JSONObject)msg.obj);
					Log.d(TAG, "refresh footer ....");
				break;
				case REFRESH_NEW:
					Log.d(TAG, "refresh list new data....");
					refreshNew();
				break;
				case SEARCH_NEW:
					Log.d(TAG, "seache new  ....");
					searchNew((String)msg.obj);
				break;
				case UPDATA_LIST:
					Log.d(TAG, "updata list  ....");
					refreshNew();
				break;
				case UPDATA_LIST_ID:
					Log.d(TAG, "updata list  ....");
					resultHandler.obtainMessage(ResultHandler.SUCCESS, UPDATA_LIST_ID, 0, refreshNew((JSONObject)msg.obj)).sendToTarget();
				break;
				case UPDATA_LIST_TYPE:
					Log.d(TAG, "updata list  ....");
					resultHandler.obtainMessage(ResultHandler.SUCCESS, UPDATA_LIST_TYPE, 0, refreshNew((JSONObject)msg.obj)).sendToTarget();
				break;
				case SEARCH_NEW_BY_ID:
					Log.d(TAG, "seache new  ....");
					resultHandler.obtainMessage(ResultHandler.SUCCESS, SEARCH_NEW_BY_ID, 0, searchNew(msg.arg1)).sendToTarget();
				break;
				case FAV_STATE:
					// Three-int obtainMessage form: arg1 is FAV_STATE and arg2 the unboxed result,
					// so refresState() must return an Integer.
					resultHandler.obtainMessage(ResultHandler.SUCCESS, FAV_STATE, (Integer) refresState(msg.arg1)).sendToTarget();
				break;
				default:
				break;
				}
				// Returning skips the error reply below, which is reached only after a caught
				// exception.
				return;
			} catch (VerifyErrorException e) {
				Log.d("LoadListAdapter class ", e.toString());
				mainMsg.obj = e.getMessage();
			} catch (ApiException e) {
				Log.d("LoadListAdapter class ", e.toString());
				// ApiException sets what to 2, which ResultHandler still treats as an error.
				mainMsg.what = 2;
				mainMsg.obj = e.getMessage();
			}catch (ListAreEmptyException e) {
				Log.d("LoadListAdapter class ", e.toString());
				mainMsg.obj = e.getMessage();
			}catch (DataInvalidException e) {
				Log.d("LoadListAdapter class ", e.toString());
				mainMsg.obj = e.getMessage();
			}catch (Exception e) {
				// Any other exception leaves obj null.
				Log.d("LoadListAdapter class ", e.toString());
				e.printStackTrace();
			}
			resultHandler.sendMessage(mainMsg);
		}
	}
	
	public void loadInitData() {
		if (!((ChuYouApp) context.getApplicationContext()).isNetWorkOn()) {
			Toast.makeText(context, R.string.net_fail, Toast.LENGTH_SHORT).show();
		} else if (getCount() == 0) {
			loadingView = (LoadingView) root.findViewById(LoadingView.ID);
			if (loadingView != null) {
				loadingView.show(mListContext.getListView());	
			}
			if (loadingView != null && mListContext.getOtherView() != null) {
				loadingView.show(mListContext.getOtherView());
			} 
			refreshNewDataList();
		}
	}
	
	public void loadSearchData(String obj) {
		if (!((ChuYouApp) context.getApplicationContext()).isNetWorkOn()) {
			Toast.makeText(context, R.string.net_fail, Toast.LENGTH_SHORT).show();
		} else {
			// Reuses the static loadingView found by an earlier call; if none was found, nothing
			// is shown.
			if (loadingView != null) {
				loadingView.show(mListContext.getListView());	
			}
			if (loadingView != null && mListContext.getOtherView() != null) {
				loadingView.show(mListContext.getOtherView());
			} 
			doSearchNew(obj);
		}
	}
	
	public void loadInitData(View updateView, int id,int state) {
		if (!((ChuYouApp) context.getApplicationContext()).isNetWorkOn()) {
			Toast.makeText(context, R.string.net_fail, Toast.LENGTH_SHORT).show();
		} else {
			mId = id;
			mState = state;
			mUpdateView = updateView;
			// Both requests go to the same worker looper, so REFRESH_NEW is handled before
			// FAV_STATE.
			if (getCount() == 0) {
				if (loadingView != null) {
					loadingView.show(mListContext.getListView());	
				}
				if (loadingView != null && mListContext.getOtherView() != null) {
					loadingView.show(mListContext.getOtherView());
				} 
				refreshNewDataList();
				updateState(mId);
			}
		}
	}
	
	public int getMyUid() {
		thread.getApp();
		return ChuYouApp.getMy().getUid();
	}
	
}
