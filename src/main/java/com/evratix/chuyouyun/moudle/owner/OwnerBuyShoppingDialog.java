/*
 * Runs a purchase confirmation dialog. The constructor inflates the layout and asks NetDataHelper
 * for the balance, and the answer reaches bHandler. The caller supplies the price with setPayMoney
 * and the item ids with setPayIds, then calls show. Confirm calls pay, which sends buyOperating
 * only if the agreement box is checked and the balance covers the price. The result reaches
 * buyHandler, which shows a toast, dismisses the dialog and calls the Dialogcallback with an empty
 * string.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerBuyShoppingDialog implements OnClickListener {

	private Context context;
	private Dialog dialog;
	private TextView pay_money;
	private TextView balance;
	private CheckBox agree;
	private Button confirm;
	private Button recharge;
	private Button cancel;
	/**
	 * Holds the parsed balance. It stays 0 until the balance reply arrives, so pay refuses any
	 * positive price before then.
	 */
	private float money;
	/**
	 * Holds the price. It stays 0 until setPayMoney is called.
	 */
	private float buyMoney;
	private Dialogcallback dialogcallback;
	private static final int GET_BANLANCE_SUCCESS = 0;
	private static final int GET_BANLANCE_ERROR = 1;
	private static final int BUY_SUCCESS = 2;
	private static final int BUY_ERROR = 3;
	private String vids;

	public interface Dialogcallback {
		void dialogdo(String content);
	}

	private Handler bHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_BANLANCE_SUCCESS: {
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					// The parse comes before setText. If the balance is not a number, both the
					// label and money keep their previous values.
					money = Float.parseFloat(jsonObject.getString("balance"));
					balance.setText(jsonObject.getString("balance") + "学币");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case GET_BANLANCE_ERROR:
				Utils.showToast(context, msg.obj + "");
				break;

			case BUY_SUCCESS:
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					Utils.showToast(context, "购买成功");
				} else {
					Utils.showToast(context, "购买失败");
				}
				break;
			case BUY_ERROR:
				Utils.showToast(context, msg.obj + "");
				break;
			}

		}
	};

	/**
	 * Whatever the outcome, this handler always dismisses the dialog and fires the callback after
	 * the toast.
	 */
	private Handler buyHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what 0 and what 1 are handled the same way: msg.obj is shown as a String.
			case 0:
				Utils.showToast(context, (String) msg.obj);
				break;
			case 1:
				Utils.showToast(context, (String) msg.obj);
				break;
			default:
				break;
			}
			dismiss();
			if (dialogcallback != null) {
				dialogcallback.dialogdo("");
			}
		}
	};

	public OwnerBuyShoppingDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.owner_buy_shopping);
		initView();
		money = 0;
		buyMoney = 0;

		getBanlance();
	}

	private void initView() {
		pay_money = (TextView) dialog.findViewById(R.id.pay_money);
		balance = (TextView) dialog.findViewById(R.id.balance);
		agree = (CheckBox) dialog.findViewById(R.id.agree);
		confirm = (Button) dialog.findViewById(R.id.confirm);
		recharge = (Button) dialog.findViewById(R.id.recharge);
		cancel = (Button) dialog.findViewById(R.id.cancel);
		confirm.setOnClickListener(this);
		recharge.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.confirm:
			pay();
			break;
		case R.id.recharge:
			intent = new Intent(context, OwnerRechargeActivity.class);
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setPayMoney(String money) {
		pay_money.setText(money + "学币");
		// The label is set before parsing. A non-numeric amount throws NumberFormatException after
		// the text has already changed.
		buyMoney = Float.parseFloat(money);
	}

	public void setPayIds(String ids) {
		this.vids = ids;
	}

	private void pay() {
		// For example, with a balance of 10.0 and a price of 12.5 the toast "无法购买" is shown and no
		// request is sent.
		if (agree.isChecked() && money >= buyMoney) {

			String url = "http://demo.example/index.php?"
					+ "app=api&mod=Album&act=buyOperating"
					+ Utils.getTokenString(context);
			// The ids are appended exactly as setPayIds received them.
			url += "&id=" + vids;
			// the url carries the user's token, so only the ids are logged
			Log.i("购买url", "&id=" + vids);
			NetDataHelper.getJSONBoolean(context, buyHandler, url, true);
		} else {
			Utils.showToast(context, "无法购买");
		}
	}

	private void getBanlance() {
		String url = "http://demo.example/index.php?"
				+ "app=api&mod=Home&act=learnc"
				+ Utils.getTokenString(context);
		// Both results go to bHandler, split by what into GET_BANLANCE_SUCCESS or
		// GET_BANLANCE_ERROR.
		NetDataHelper.getJSON(context, bHandler, url, GET_BANLANCE_SUCCESS,
				GET_BANLANCE_ERROR, 1);
	}
}
