/*
 * Shows the user's shopping cart as a list, lets the user select all rows or some of them, and
 * deletes or buys the selected entries. onCreate binds the views, builds the request URLs and
 * calls loadData, whose thread reports to listHandler. That handler parses the JSON into Shopping
 * items and either creates the adapter on the first load or swaps its data on later loads.
 * Selection lives in the adapter's static getIsSelected map keyed by row position, so the field
 * list must stay in the same order as the adapter rows. Delete requests answer on delHandler, and
 * a successful delete or a finished purchase dialog reloads the cart.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.OwnerShoppingCartAdapter;
import com.evratix.chuyouyun.bean.Shopping;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OwnerShoppingCartActivity extends Activity implements View.OnClickListener {

	private static final String TAG = OwnerShoppingCartActivity.class.getSimpleName();// 常量类的TAG
	private CheckBox shopping_check;// 全选按钮
	private ListView shopping_listview;// listview
	private Button batch_button;// 批量删除按钮
	private Button shopping_button;// 批量购买按钮
	private TextView back_btn;// 返回
	private OwnerShoppingCartAdapter adapter;
	private ArrayList<Shopping> list; // 数据
	/**
	 * True means the next click on the select-all box marks every row; false means the next click
	 * clears them.
	 */
	private Boolean isSelect;//判断全选是否为选中/为空
	private Boolean isFirst;//判断是否第一次加载数据

	private String listPath;//获取所有数据接口
	private String delPath;//删除接口
	private Thread requestThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_shopping_cart);
		initView();
		initData();
		loadData();
	}



	private void initView() {
		te_wu= (TextView) findViewById(R.id.te_wu);
		back_btn = (TextView) findViewById(R.id.back_btn);
		shopping_check = (CheckBox) findViewById(R.id.shopping_check);
		batch_button = (Button) findViewById(R.id.batch_button);
		shopping_button = (Button) findViewById(R.id.shopping_button);
		shopping_listview = (ListView) findViewById(R.id.shopping_listview);

		back_btn.setOnClickListener(this);
		shopping_check.setOnClickListener(this);
		batch_button.setOnClickListener(this);
		shopping_button.setOnClickListener(this);
	}

	private void initData() {
		list = new ArrayList<Shopping>();
		isSelect = true;
		isFirst = true;
		// Both URLs carry the token from Utils.getTokenString; delete requests append a videoIds
		// parameter to delPath.
		listPath = "http://demo.eduhost.example/index.php?app=api&mod=Video&act=merge"+Utils.getTokenString(this);
		delPath ="http://demo.eduhost.example/index.php?app=api&mod=Video&act=delVideoMerges"+Utils.getTokenString(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(requestThread!=null){
			try{
				requestThread.stop();
			}catch(Exception e){
			}
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		Log.i(TAG,"加载购物车");
		// The returned thread is kept so onDestroy can stop it; each reload replaces the
		// reference.
		requestThread = NetDataHelper.getJSONArray(this, listHandler, listPath);
	}

	// 解析数据
	private void jsonArrayToList(JSONArray data, ArrayList<Shopping> tList) {
		try {
			// Clears the field list rather than tList, so the field ends up holding exactly the
			// rows handed to the adapter, and the row indexes used by the selection loops line up;
			// a parse error leaves only the items read before it.
			list.clear();
			for (int i = 0; i < data.length(); i++) {
				Shopping shopping = new Shopping(data.getJSONObject(i));
				tList.add(shopping);
				list.add(shopping);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新列表信息
	 * 
	 */
	private void updateShoppingList(JSONArray jsonArray) {
		// This local list shadows the field and becomes the adapter's data, while jsonArrayToList
		// fills the field with the same items; a null array, the empty-cart case, yields an empty
		// list.
		ArrayList<Shopping> list = new ArrayList<Shopping>();
		if (jsonArray != null) {
			jsonArrayToList(jsonArray, list);
		}
		// The adapter is created only once; later loads reuse it and reset the select-all box and
		// isSelect, so the next click selects every row again.
		if (isFirst == true) {
			adapter = new OwnerShoppingCartAdapter(this, list);
			shopping_listview.setAdapter(adapter);
			adapter.setPath(listPath);
			isFirst = false;
		} else {
			adapter.setData(list);//设置数据
			adapter.notifyDataSetChanged();//更新数据
			shopping_check.setChecked(false);
			isSelect = true;
		}
	}

	/**
	 * 获取子线程MSG消息
	 */
	private Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The empty-cart text is hidden for every message and shown again only for what 2.
			te_wu.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				updateShoppingList((JSONArray) msg.obj);
				break;
			case 0:
				// what 0 carries an error text in obj, which is shown as is.
				Utils.showToast(OwnerShoppingCartActivity.this, "" + msg.obj);
				break;
			case 2:
				te_wu.setVisibility(View.VISIBLE);
				// what 2 means there is nothing to show: the field list is emptied and the adapter
				// gets an empty list.
				list.clear();
				updateShoppingList(null);
				break;
			}
		}
	};
	/**
	 * Reloads the cart whatever string the dialog reports, so the list refreshes after any
	 * purchase outcome.
	 */
	private OwnerBuyShoppingDialog.Dialogcallback buyCallback = new OwnerBuyShoppingDialog.Dialogcallback() {
		
		@Override
		public void dialogdo(String isSuccess) {
			Log.i("--------------===", "加载数据");
			loadData();
		}
	};
	private TextView te_wu;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.shopping_check:/*点击全选和全不选*/
			if (isSelect) {
				for (int i = 0; i < list.size(); i++) {
					OwnerShoppingCartAdapter.getIsSelected().put(i, true);
				}
				isSelect = false;
			} else {
				for (int i = 0; i < list.size(); i++) {
					OwnerShoppingCartAdapter.getIsSelected().put(i, false);
				}
				isSelect = true;
			}
			dataChanged();
			break;
		case R.id.batch_button:/*点击批量删除*/
			String url = delPath;
			String ids="";
			// An empty cart stops here with the same prompt as an empty selection.
			if(list.size()==0){
				Toast.makeText(this, "请选择不需要的课程。", Toast.LENGTH_SHORT).show();
				break;
			}
			int num=0;
			for(int i=0;i<list.size();i++){
				if(OwnerShoppingCartAdapter.getIsSelected().get(i)==true){
					// Ids are joined with a trailing comma; for example, rows with ids 5 and 9
					// give "5,9,", substring drops the last comma, and the URL ends with
					// &videoIds=5,9.
					ids+=list.get(i).getVideo_info().getId()+",";
					num++;
				}
			}

			if(num==0){
				Toast.makeText(this, "请选择不需要的课程。", Toast.LENGTH_SHORT).show();
				break;
			}else{
				url+="&videoIds="+ids.substring(0, ids.length()-1);
				Log.i(TAG, "删除购物车 videoIds:"+ids.substring(0, ids.length()-1));
				NetDataHelper.getJSONBoolean(this, delHandler, url,true);
			}
			break;
		case R.id.shopping_button:/*点击批量购买*/
			OwnerBuyShoppingDialog obsd=new OwnerBuyShoppingDialog(this);
			String ids1="";
			// Prices are summed as ints; for example, selected items priced 30 and 20 give
			// payMoney 50, which is passed to the dialog as "50" together with the joined ids.
			int payMoney=0;
			for(int i=0;i<list.size();i++){
				if(OwnerShoppingCartAdapter.getIsSelected().get(i)==true){
					ids1+=list.get(i).getVideo_info().getId()+",";
					payMoney+=list.get(i).getPrice();
				}
			}
			// An empty id string means no row was selected, so no dialog is shown.
			if(ids1.equals("")){
				Utils.showToast(this, "请选择要购买的商品");
			}else{
				obsd.setPayMoney(payMoney+"");
				obsd.setPayIds(ids1.substring(0, ids1.length()-1));
				obsd.setDialogCallback(buyCallback);
				obsd.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 单个删除按钮
	 * @param id
	 */
	public void shoppingCartDel(int id) {
		// Deletes one entry by id through the same delHandler, so a success also reloads the whole
		// cart.
		String url = delPath;
		url += "&videoIds=" + id;
		Log.i("info","id = "+id);
		NetDataHelper.getJSONBoolean(this, delHandler, url,true);
	}
	
	/*删除handler*/
	private Handler delHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 and what 1 both toast the server text; only 1, the success case, reloads.
			switch(msg.what){
			case 0:
				Utils.showToast(OwnerShoppingCartActivity.this, ""+msg.obj);
				break;
			case 1:
				Utils.showToast(OwnerShoppingCartActivity.this, ""+msg.obj);
				loadData();
				break;
			}
		}
	};
	/**
	 * 刷新数据
	 */
	private void dataChanged() {
		// 通知listView刷新（首次加载完成前没有列表）
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
