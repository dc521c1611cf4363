/*
 * Turns result messages into list updates. ERROR and EMPTY both toast msg.obj as a String. SUCCESS
 * refreshes the adapter and, after setListViewLast(true), scrolls to the last row. The ListView
 * must be set before setAdapter is called and before a SUCCESS message arrives.
 */
package com.evratix.chuyouyun.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

/*
* 获取json 后对顶部标题栏的信息获取接口
* 这里提供 成功 失败 空闲 信息获取
*/

public class GetJsonHandler extends Handler{
	public static final int SUCCESS = 0x11;
	public static final int ERROR = 0x10;
	public static final int EMPTY = 0x110;
	private Context mContext;
	private BaseAdapter mAdapter;
	private ListView mListView;
	private boolean isLast = false ;  // 刷新 加载 列表后 是否 屏幕凸显尾 ， 底部 
	
	public GetJsonHandler(Context context) {
		mContext = context;
	}
	
	public GetJsonHandler(Context context,ListView listView) {
		mContext = context;
		mListView = listView;
	}
	/**
	 * 设置对哪个 ListView 实施实时操作
	 * @param listView
	 */
	public void setListView(ListView listView){
		mListView = listView;
	}
	/**
	 * 设置刷新 加载后 的list是否滚动到列表尾部位置 (最后一项)
	 */
	public void setListViewLast(boolean last){
		isLast = last;
	}
	/**
	 * Calls mListView directly, so use the two-argument constructor or setListView before this.
	 */
	public void setAdapter(BaseAdapter adapter){
		mAdapter = adapter;
		mListView.setAdapter(mAdapter);
	}
	@Override
	public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
					case ERROR:
					case EMPTY:
							Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
							break;
					case SUCCESS:
							mAdapter.notifyDataSetChanged();
							if (isLast) {
								// Selects the last position: with 10 rows this is setSelection(9).
								mListView.setSelection(mListView.getCount() - 1); //列表屏幕滚动到下方 
							}
							break;
			}
	}
	

}
