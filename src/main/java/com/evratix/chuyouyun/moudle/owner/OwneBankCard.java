/*
 * Shows the bank card that the server returns for the current token and opens the add/edit screen.
 * onCreate wires the views, builds the request URL and starts the request. BankHandler, passed to
 * NetDataHelper with the URL, acts on message codes 0, 1 and 2. Code 1 rebuilds the list from the
 * returned object, code 2 shows the empty state with an empty list, and code 0 shows the message
 * object as a toast. Adding or tapping a card starts OwnerAddBankCard with request code 100, and
 * any return from it reloads the list.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.OwnerBankCardAdapter;
import com.evratix.chuyouyun.bean.BankCard;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拥有的银行卡
 * @ClassName: OwneBankCard
 *
 */
public class OwneBankCard extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{
    private static final String TAG = OwneBankCard.class.getSimpleName();
    private TextView back_btn, add_btn,tv_wu;
    private ListView listView;
    /**
     * True until the first response creates the adapter; later responses reuse that adapter, so
     * adapter stays null until one response has arrived.
     */
    private boolean isFirstLoad;
    private BankHandler bankHandler;
    private ArrayList<BankCard> list;
    private String url; //地址
    /**
     * Kept so onDestroy can stop a request that is still running.
     */
    private Thread requestThread; //线程
    private OwnerBankCardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.owner_bank);
        
        initView();
        initData();
        loadData();
    }

    private void initView() {
    	tv_wu = (TextView)findViewById(R.id.tv_wu);
        back_btn = (TextView) findViewById(R.id.back_btn);
        add_btn = (TextView) findViewById(R.id.add_btn);
        listView = (ListView) findViewById(R.id.listview);

        back_btn.setOnClickListener(this);
        add_btn.setOnClickListener(this);
    }

    private void initData() {
    	bankHandler = new BankHandler();
    	isFirstLoad = true;
        url = "http://demo.example/index.php?app=api&mod=User&act=card" +Utils.getTokenString(this);
       
    }
    /**
     * @Description: 加载
     */
    private void loadData() {
    	Log.i(TAG, "获取银行卡列表");
    	// Called from onCreate and again from onActivityResult; each call replaces requestThread
    	// with the newest request.
    	requestThread = NetDataHelper.getJSONObject(this, bankHandler, url);
    }
    
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	if(requestThread!=null){
    		try {
				requestThread.stop();
			} catch (Exception e) {
			}
    	}
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.add_btn:
            	 Intent intent = new Intent();
                 intent.setClass(this, OwnerAddBankCard.class);
                 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivityForResult(intent,100);
                 // Hidden while the add screen is open; the next response sets it again, invisible
                 // on code 1 and visible on code 2.
                 add_btn.setVisibility(View.GONE);
                break;
        }
    }

    
    /**
     * @Description: 将json转换成银行卡并加入list
     */
    private void jsonObjectToList(JSONObject data,ArrayList<BankCard> list){
    	try {
    		// The whole response object becomes a single BankCard, so the list holds at most one
    		// card; a JSONException leaves it empty.
    		BankCard bankCard = new BankCard(data);
    		list.add(bankCard);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    } 
    
   /** 
    * @Description: 更新视图
    */ 
    private void updateBankCardList(JSONObject jsonObject) {
        // A fresh list on every response, so nothing from an earlier load survives; a null object
        // from code 2 yields an empty list.
        list = new ArrayList<BankCard>();
        if (jsonObject != null) {
        	jsonObjectToList(jsonObject, list);
        }

        if (isFirstLoad) {
            adapter = new OwnerBankCardAdapter(this, list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            isFirstLoad = false;
        } else {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }
    
    public class BankHandler extends Handler{
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Hidden on every message; only code 2 shows it again.
    		tv_wu.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				Utils.showToast(OwneBankCard.this, msg.obj + "");
				break;
			case 1:
				updateBankCardList((JSONObject)msg.obj);
				add_btn.setVisibility(View.INVISIBLE);
				break;
			case 2:
				add_btn.setVisibility(View.VISIBLE);
				Utils.showToast(OwneBankCard.this, "暂无任何银行卡");
				add_btn.setVisibility(View.VISIBLE);
				tv_wu.setVisibility(View.VISIBLE);
				updateBankCardList(null);
				break;
			}
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Reloads after any return from the add screen, whatever the request or result code,
    	// including a plain back press.
    	loadData();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
        intent.setClass(this, OwnerAddBankCard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // The tapped card goes under the key "id"; OwnerAddBankCard reads it with
        // getSerializableExtra and switches to edit mode when it is present.
        intent.putExtra("id", list.get(position));
        startActivityForResult(intent,100);
	}
	
	
}
