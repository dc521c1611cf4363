/*
 * Lets the user enter a new bank card, or edit the one passed under the "id" extra, and then
 * submits it to the server. Region choices come from the Province_Entity rows cached in the local
 * FinalDb. Top-level rows have pid 0, and each child's pid equals its parent's area_id, so
 * getArrayList(parentId) yields the options for the next level down. The pickers share the
 * citys/citycs pair, which is rebuilt before every dialog, and keep province_id, city_id and
 * area_id in step with the names shown. Submitting runs on a new thread that posts the outcome to
 * handler; success sets result 100 and finishes, which makes OwneBankCard reload.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Bank;
import com.evratix.chuyouyun.bean.BankCard;
import com.evratix.chuyouyun.bean.Province_Entity;
import com.evratix.chuyouyun.db.City_DB_Cache;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerAddBankCard extends Activity implements View.OnClickListener {
	private static final String TAG = OwnerAddBankCard.class.getSimpleName();
	
	/**
	 * Message codes sent from the submit thread to handler.
	 */
	private static final int ERROR = -1;
	private static final int OK = 1;
	/**
	 * Levels passed to city_select to tell which field the chosen entry fills.
	 */
	private static final int province = 0;
	private static final int city = 1;
	private static final int area = 2;
	
	private TextView back_btn,title_name;// 返回按钮
	private EditText account_address;
	private EditText account_number;
	private EditText account_name;
	private EditText account_phone;
	private TextView account_province;
	private TextView account_city;
	private TextView account_area;
	private RelativeLayout open_account_l;
	private TextView open_account;
	private Button confirm_btn; //确认按钮
	/**
	 * Selected region ids; 0 means nothing chosen, and 0 is also the pid of the top level.
	 */
	private int province_id = 0;
	private int city_id = 0;
	private int area_id = 0;
	/**
	 * Titles for the current region dialog, in the same order as citys, so one dialog index picks
	 * the same entry in both.
	 */
	private String[] citycs;
	private String[] bankcs;
	private ArrayList<Province_Entity> citys;
	private List<Province_Entity> list;
	private List<Bank> banks;
	/**
	 * Both start true. Each is cleared for good when its chooser finds no rows, after which that
	 * chooser does nothing until the activity is recreated.
	 */
	private boolean isCity;
	private boolean isBank;
	private Thread re; //线程
	private BankCard bankCard;
	/**
	 * Runs on the main thread; the submit thread only hands it messages. OK shows the text, sets
	 * result 100 and closes the screen.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Toast.makeText(OwnerAddBankCard.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case OK:
				Toast.makeText(OwnerAddBankCard.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				OwnerAddBankCard.this.setResult(100);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.owner_bank_add);
		initView();
		Intent intent = getIntent();
		try {
			// An absent or unreadable extra leaves bankCard null, which means add mode. A card
			// here means edit mode, and its id is also sent with the submit.
			bankCard = (BankCard)intent.getSerializableExtra("id");
		} catch (Exception e) {
			bankCard = null;
		}
		FinalDb bankDb = FinalDb.create(this);
		// Must run before the findLoc calls below, since findLoc searches the list loaded here.
		not_update(bankDb);
		if(bankCard != null){
			province_id = bankCard.getProvince();
			city_id = bankCard.getCity();
			area_id = bankCard.getArea();
			
			title_name.setText("修改我的银行卡");
			account_address.setText(bankCard.getBankofdeposit());
			account_number.setText(bankCard.getAccount());
			account_name.setText(bankCard.getAccountmaster());
			account_phone.setText(bankCard.getTel_num());
			open_account.setText(bankCard.getAccounttype());
			account_province.setText(findLoc(province_id));
			account_city.setText(findLoc(city_id));
			account_area.setText(findLoc(area_id));
		}
	}
	
	/**
	 * Linear search of all cached rows by area_id, returning the first match's title, or null when
	 * no row matches.
	 */
	private String findLoc(int id){
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getArea_id() == id){
				return list.get(i).getTitle();
			}
		}
		return null;
	}
	
	private void not_update(FinalDb bankDb){
		list = bankDb.findAll(Province_Entity.class);
		
		banks = bankDb.findAll(Bank.class);
		
		isCity = true;
		isBank = true;
	}

	private void initView() {
		back_btn = (TextView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		account_address = (EditText) findViewById(R.id.account_address);
		account_number = (EditText) findViewById(R.id.account_number);
		account_name = (EditText) findViewById(R.id.account_name);
		account_phone = (EditText) findViewById(R.id.account_phone);
		account_province = (TextView) findViewById(R.id.account_province);
		account_city = (TextView) findViewById(R.id.account_city);
		account_area = (TextView) findViewById(R.id.account_area);
		open_account_l = (RelativeLayout) findViewById(R.id.bank_layout);
		open_account = (TextView) findViewById(R.id.open_account);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);

		confirm_btn.setOnClickListener(this);
		account_province.setOnClickListener(this);
		account_city.setOnClickListener(this);
		account_area.setOnClickListener(this);
		open_account_l.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.confirm_btn:
			bank_Card_Commit();
			break;
		case R.id.bank_layout:
			chooseBank();
			break;
		case R.id.account_province:
			chooseProvince();
			break;
		case R.id.account_city:
			 chooseCity();
			break;
		case R.id.account_area:
			chooseArea();
			break;
		}
	}

	/**
	 * @Description: 提交个人开户信息
	 * @return void
	 */
	private synchronized void bank_Card_Commit() {
		// When the network flag is off, a dialog from Utils is shown and nothing is sent.
		if (!Receiver_ss.isNet) {
			Utils.newdialog(this);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						// Every text field is URL-encoded as UTF-8. The location is the three
						// region names joined with no separator, so province "A", city "B" and
						// area "C" give "ABC" before encoding. The ids go in as plain numbers.
						String uri = "https://demo.example/index.php?app=api&mod=User&act=saveCard"+Utils.getTokenString(OwnerAddBankCard.this)+"&accountmaster="
								+ URLEncoder.encode(account_name.getText().toString(), "UTF-8")
								+ "&"+"account="
								+ URLEncoder.encode(account_number.getText().toString(), "UTF-8")
								+ "&"+"accounttype="
								+ URLEncoder.encode(open_account.getText().toString(), "UTF-8")
								+ "&"+"tel_num="
								+ URLEncoder.encode(account_phone.getText().toString(), "UTF-8")
								+ "&"+"location="
								+ URLEncoder.encode(account_province.getText().toString()
										+ account_city.getText().toString()
										+ account_area.getText().toString(), "UTF-8")
								+ "&"+"bankofdeposit="
								+ URLEncoder.encode(account_address.getText().toString(), "UTF-8")
								+ "&province=" + province_id+"&city=" + city_id+"&area=" + area_id;
						
						// The id parameter is the only difference between an add request and an
						// edit request.
						if(bankCard != null){
							uri += "&id="+bankCard.getId();
						}

						String result = City_DB_Cache.http_Post(
								OwnerAddBankCard.this, uri);
						// A null reply is reported as a network failure.
						if (result == null) {
							Message msg = handler.obtainMessage(ERROR);
							msg.obj = "网络访问失败，请检测网络设置！";
							handler.sendMessage(msg);
						} else {
							try {
								JSONObject obj = new JSONObject(result);
								// Code 0 means success; any other code shows the server's msg
								// text. A reply that is not JSON, or that lacks code, ends in the
								// JSONException branch.
								if (obj.getInt("code") == 0) {
									Message msg = handler.obtainMessage(OK);
									if(bankCard == null){
										msg.obj = "添加银行卡成功！";
									}else{
										msg.obj = "银行卡更新成功！";
										msg.arg2 = 1;
									}
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage(ERROR);
									msg.obj = obj.getString("msg");
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = handler.obtainMessage(ERROR);
								msg.obj = "访问网络失败，请检测网络设置！";
								handler.sendMessage(msg);
							}
						}
					} catch (HttpException e) {
						e.printStackTrace();
						Message msg = handler.obtainMessage(ERROR);
						msg.obj = "访问网络失败，请检测网络设置！";
						handler.sendMessage(msg);
					} catch (IOException e) {
						// This branch also catches UnsupportedEncodingException from URLEncoder,
						// since that is an IOException.
						e.printStackTrace();
						Message msg = handler.obtainMessage(ERROR);
						msg.obj = "访问网络失败，请检测网络设置！";
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

	private void chooseProvince() {
		if (isCity) {
			citys = new ArrayList<Province_Entity>();
			getArrayList(0);
			citycs = new String[citys.size()];

			for (int i = 0; i < citys.size(); i++)
				citycs[i] = citys.get(i).getTitle();

			Log.i("info", "citycs.length = " + citycs.length);

			// With no top-level rows cached, this shows a toast and clears isCity, which also
			// turns off the city and area choosers.
			if (citycs.length == 0) {
				Toast.makeText(this, "更新数据，请稍候···", Toast.LENGTH_SHORT).show();
				isCity = false;
				return;
			}

			city_select(province, "省份：");
		}
	}

	/**
	 * Replaces citys with the cached rows whose pid equals id, in database order; the empty list
	 * each caller creates beforehand is discarded here.
	 */
	private void getArrayList(int id) {
		citys = new ArrayList<Province_Entity>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPid() == id) {
				citys.add(list.get(i));
			}
		}
	}

	/**
	 * Rebuilds citycs from citys; it must follow getArrayList so that the indexes in the two
	 * match.
	 */
	private void getList() {
		citycs = new String[citys.size()];

		for (int i = 0; i < citys.size(); i++)
			citycs[i] = citys.get(i).getTitle();
	}

	private void chooseCity() {
		if (isCity) {
			citys = new ArrayList<Province_Entity>();
			// While no province is chosen, province_id is 0, so this offers the top-level rows;
			// chooseArea behaves the same way while city_id is 0.
			getArrayList(province_id);
			getList();

			city_select(city, "城市");
		}
	}

	private void chooseArea() {
		if (isCity) {
			citys = new ArrayList<Province_Entity>();
			getArrayList(city_id);
			getList();

			city_select(area, "市区：");
		}
	}

	/**
	 * Bank names come from the cached Bank rows in order, so a dialog index maps straight back
	 * into banks.
	 */
	private void chooseBank() {
		if (isBank) {
			bankcs = new String[banks.size()];
			for (int i = 0; i < banks.size(); i++)
				bankcs[i] = banks.get(i).getBank();
			if (bankcs.length == 0) {
				Toast.makeText(this, "更新数据，请稍候···", Toast.LENGTH_SHORT).show();
				isBank = false;
				return;
			}
			bank_select();
		}
	}

	public void bank_select() {

		// No item is preselected (-1); picking one sets the bank name and closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("请选择开户行：")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setSingleChoiceItems(bankcs, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								open_account.setText(banks.get(which).getBank());
								dialog.cancel();
							}
						}).create().show();

	}

	public void city_select(final int level, String type) {
		new AlertDialog.Builder(this)
				.setTitle("请选择开户" + type)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setSingleChoiceItems(citycs, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// citys and citycs are read when an item is tapped; they still
								// hold this dialog's options then, because the later getArrayList
								// calls happen only inside this handler.
								switch (level) {
								case province:
									account_province.setText(citycs[which]);
									// Picking the current province again leaves the city and area
									// as they are.
									if (province_id == citys.get(which)
											.getArea_id()) {
										province_id = citys.get(which).getArea_id();
										break;
									}

									// a new province resets city and area to their first entries (empty when it has none)
									province_id = citys.get(which).getArea_id();
									// Example: a province with area_id 10 whose children (pid 10)
									// are cities 101 and 102 sets city 101, then sets the area to
									// the first row with pid 101, or to empty and 0 when there is
									// none.
									getArrayList(province_id);
									getList();
									if (citycs.length == 0) {
										account_city.setText("");
										account_area.setText("");
										city_id = 0;
										area_id = 0;
										break;
									}
									account_city.setText(citycs[0]);
									city_id = citys.get(0).getArea_id();

									getArrayList(city_id);
									getList();
									account_area.setText(citycs.length == 0 ? "" : citycs[0]);
									area_id = citycs.length == 0 ? 0 : citys.get(0).getArea_id();

									break;
								case city:
									account_city.setText(citycs[which]);
									// Same as the province case one level down: a new city resets
									// the area to its first child.
									if (city_id == citys.get(which)
											.getArea_id()) {
										city_id = citys.get(which).getArea_id();
										break;
									}

									city_id = citys.get(which).getArea_id();
									getArrayList(city_id);
									getList();
									account_area.setText(citycs.length == 0 ? "" : citycs[0]);
									area_id = citycs.length == 0 ? 0 : citys.get(0).getArea_id();
									break;
								case area:
									account_area.setText(citycs[which]);
									// The area level has no children, so only its own id changes.
									area_id = citys.get(which).getArea_id();
									break;
								}
								dialog.cancel();
							}
						}).create().show();
	}
}
