/*
 * Shows a recharge screen where the user picks a payment channel and an amount, starts an Alipay
 * payment, and reports a successful payment to the app's server. Tab clicks set two fields,
 * payMode and rechargeMoney, and typing in the amount box overwrites rechargeMoney. pay() reads
 * payMode to choose the channel. The Alipay helper posts its result to mHandler. On success,
 * mHandler builds a server URL from rechargeMoney and the orderNumber made for this payment, and
 * the server's answer comes back through alipyHandler as a toast.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.alipay.Alipay;
import com.evratix.chuyouyun.alipay.PayResult;
import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.global.ChuYouApp;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

@SuppressLint("ResourceAsColor")
public class OwnerRechargeActivity extends Activity implements View.OnClickListener {
	public static final String TAG = OwnerRechargeActivity.class.getName();
	/**
	 * ARGB text colours shared by both tab rows: the chosen tab gets the second colour and every
	 * other tab gets the first.
	 */
	private static int unselected = 0xff414443, selected = 0xff0E74AE;
	private TextView title_name, title_back, title_right, alipay, online_pay,
			ten, twenty, fifty, hundred, money;
	private Button recharge;
	private EditText learn_edit;
	private CheckBox agree;
	private static final String TN_URL_01 = "http://222.66.233.198:8080/sim/gettn";
	private Alipay al;// 支付宝
	private int payMode;// 支付方式 1-支付宝 2-银联
	private int uid;
	private String rechargeMoney;// 充值额度
	private String orderNumber;// 订单号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_recharge);
		initView();
		al = new Alipay(this);
		// Starts with Alipay and the 10 preset chosen, so payMode is 1 and rechargeMoney is "10"
		// before the user touches anything.
		setPayTab(0);
		setMoneyTab(0);
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_back = (TextView) findViewById(R.id.back_btn);
		title_right = (TextView) findViewById(R.id.title_right);
		alipay = (TextView) findViewById(R.id.alipay);// 支付宝剪切线
		online_pay = (TextView) findViewById(R.id.online_pay);// 网银支付剪切线
		ten = (TextView) findViewById(R.id.ten);// 10元
		twenty = (TextView) findViewById(R.id.twenty);// 20元
		fifty = (TextView) findViewById(R.id.fifty);// 50元
		hundred = (TextView) findViewById(R.id.hundred);// 100元
		money = (TextView) findViewById(R.id.money);// 支付金额
		learn_edit = (EditText) findViewById(R.id.learn_edit);// 学币数目编辑框
		agree = (CheckBox) findViewById(R.id.agree);// 同意选择框
		recharge = (Button) findViewById(R.id.recharge);// 支付按钮
		// The button stays disabled until the agreement box is ticked; the agree branch in onClick
		// is the only place that enables it.
		recharge.setEnabled(false);// 设置按钮不可用

		title_right.setVisibility(View.GONE);
		title_name.setText(TITLE);
		title_back.setOnClickListener(this);
		alipay.setOnClickListener(this);
		online_pay.setOnClickListener(this);
		ten.setOnClickListener(this);
		twenty.setOnClickListener(this);
		fifty.setOnClickListener(this);
		hundred.setOnClickListener(this);
		agree.setOnClickListener(this);
		recharge.setOnClickListener(this);

		learn_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text typed here replaces the preset amount, and the preset highlight is left
				// as it was. Clearing the box sets rechargeMoney to "", which aliPay rejects with
				// a toast.
				if (learn_edit.getText().toString().equals("")) {
					money.setText("0元");
					rechargeMoney = "";
				} else {
					money.setText(learn_edit.getText().toString() + "元");
					rechargeMoney = learn_edit.getText().toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		// Back finishes the screen; returning false lets the system handle every key as usual,
		// including back.
		return false;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.alipay:// 支付宝
			setPayTab(0);
			break;
		case R.id.online_pay:// 网银支付
			setPayTab(1);
			break;
		case R.id.ten:// 设置10元充值
			setMoneyTab(0);
			break;
		case R.id.twenty:// 设置20元充值
			setMoneyTab(1);
			break;
		case R.id.fifty:// 设置50元充值
			setMoneyTab(2);
			break;
		case R.id.hundred:// 设置100元充值
			setMoneyTab(3);
			break;
		case R.id.agree:// 协议选择框
			Log.i("agree state", "" + agree.isChecked());
			// The text colour and the enabled state follow the checkbox, so unticking it disables
			// paying again.
			if (agree.isChecked()) {
				recharge.setTextColor(Color.WHITE);
				recharge.setEnabled(true);
			} else {
				recharge.setTextColor(Color.BLACK);
				recharge.setEnabled(false);
			}
			break;
		case R.id.recharge:// 支付

			pay();
			break;

		default:
			break;
		}
	}

	/**
	 * 设置支付tab状态
	 * 
	 * @param index
	 *            0 支付宝；1 网上支付
	 */
	private void setPayTab(int index) {
		switch (index) {
		case 0:
			online_pay.setTextColor(unselected);
			alipay.setTextColor(selected);
			// Tab index 0 maps to payMode 1 (Alipay) and index 1 maps to payMode 2 (UnionPay), the
			// values pay() switches on.
			payMode = 1;
			break;
		case 1:
			alipay.setTextColor(unselected);
			online_pay.setTextColor(selected);
			payMode = 2;
			break;
		}
	}

	/**
	 * 设置充值金币种类
	 */
	private void setMoneyTab(int index) {
		// Each case highlights one preset and writes both the shown amount and rechargeMoney, so
		// the label and the charged amount stay equal; for example, index 2 gives "50元" and "50".
		switch (index) {
		case 0:
			this.ten.setTextColor(selected);
			this.twenty.setTextColor(unselected);
			this.fifty.setTextColor(unselected);
			this.hundred.setTextColor(unselected);
			money.setText("10元");
			rechargeMoney = "10";
			break;
		case 1:
			this.ten.setTextColor(unselected);
			this.twenty.setTextColor(selected);
			this.fifty.setTextColor(unselected);
			this.hundred.setTextColor(unselected);
			money.setText("20元");
			rechargeMoney = "20";
			break;
		case 2:
			this.ten.setTextColor(unselected);
			this.twenty.setTextColor(unselected);
			this.fifty.setTextColor(selected);
			this.hundred.setTextColor(unselected);
			money.setText("50元");
			rechargeMoney = "50";
			break;
		case 3:
			this.ten.setTextColor(unselected);
			this.twenty.setTextColor(unselected);
			this.fifty.setTextColor(unselected);
			this.hundred.setTextColor(selected);
			money.setText("100元");
			rechargeMoney = "100";
			break;
		}
	}

	/**
	 * 获取个人id
	 * 
	 * @return
	 */
	private int getMyUid() {
		int uid = 0;
		ChuYouApp ap = (ChuYouApp) getApplicationContext();
		// Reads the signed-in user from ChuYouApp's static accessor; the uid goes into the Alipay
		// order description.
		User my = ChuYouApp.getMy();
		uid = my.getUid();
		return uid;
	}

	/**
	 * 支付方法
	 */
	private void pay() {
		// Any payMode other than 1 or 2 does nothing.
		switch (payMode) {
		case 1:// 支付宝支付
			aliPay();
			break;
		case 2:// 银联支付
			unionPay();
			break;
		default:
			break;
		}
	}

	/**
	 * 生成订单号
	 * 
	 * @return
	 */
	public String getOutTradeNo() {
		// Builds a 15-character order number: ten digits of month, day, hour, minute and second,
		// then the leading characters of a random int, which may start with a minus sign. For
		// example, time digits 0315142530 plus 123456789 give 0315142530123456789, which is cut to
		// 031514253012345.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * 银联支付
	 */
	private void unionPay() {
		// Hands control to the UnionPay SDK's PayActivity with no trade number or mode arguments,
		// then shows a toast.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, null,
				null);
		Toast.makeText(this, "暂时没开发", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 支付宝支付
	 */
	private void aliPay() {
		if (agree.isChecked()) {
			if (rechargeMoney.equals("")) {
				Toast.makeText(this, "充值金额不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// A fresh order number is made for each attempt, and mHandler later reports that
				// same number to the server.
				orderNumber = null;
				orderNumber = getOutTradeNo();
				al.pay("乐学堂充值", "给用户：" + getMyUid() + "充值",
						rechargeMoney, orderNumber, mHandler);
			}
		} else {
			Toast.makeText(this, "请同意《乐学堂虚拟货币服务协议》", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;
	private static final String TITLE = "充值";
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj holds the Alipay SDK's raw result string; PayResult splits it into a
				// status code and result text.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OwnerRechargeActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// 发送充值成功给服务器
					String alipyUrl = "http://demo.learnhub.example/index.php?app=api&mod=User&act=pay"
							+ Utils.getTokenString(OwnerRechargeActivity.this);
					// The amount and order number are read from the fields when the result
					// arrives, so editing the amount during payment would change what is reported.
					alipyUrl += "&money=" + rechargeMoney
							+ "&pay_type=alipy&pay_order=" + orderNumber;
					// The server's boolean answer is delivered to alipyHandler as msg.what 1 or 0.
					NetDataHelper.getJSONBoolean(OwnerRechargeActivity.this,
							alipyHandler, alipyUrl, true);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OwnerRechargeActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(OwnerRechargeActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(OwnerRechargeActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * 充值金币
	 */
	private Handler alipyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 means the server accepted the recharge, 0 means it refused; any other value
			// is ignored.
			switch (msg.what) {
			case 1:
				Toast.makeText(OwnerRechargeActivity.this, "充值成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(OwnerRechargeActivity.this, "充值失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private String mMode = "01";

}
