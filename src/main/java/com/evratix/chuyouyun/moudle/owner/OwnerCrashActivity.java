/*
 * Lets the user request a withdrawal from the balance passed in the "balance" intent extra.
 * onClick checks the typed amount, then builds the withdraw URL with the token and the amount. It
 * hands the URL to NetDataHelper.getJSONBoolean together with crashHandler, which shows the result
 * and closes the screen on success.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;

public class OwnerCrashActivity extends Activity implements View.OnClickListener {

    private TextView title_name, title_back, title_right, money;
    private final static String TITLE = "提现";
    private final static String TAG = OwnerCrashActivity.class.getSimpleName();
    private Button confirm_btn;
    private EditText crash_money;
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_crash);
        // The balance arrives as a string and is only displayed; validation does not compare
        // against it.
        balance = getIntent().getStringExtra("balance");
        initView();
    }

    private void initView() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_back = (TextView) findViewById(R.id.back_btn);
        title_right = (TextView) findViewById(R.id.title_right);
        money = (TextView) findViewById(R.id.money);
        crash_money = (EditText) findViewById(R.id.crash_money);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        title_right.setVisibility(View.GONE);
        title_name.setText(TITLE);
        title_back.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        money.setText(balance + "学币");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        // Back finishes directly; no other key is handled here.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.confirm_btn:
                int crash;
                try {
                    // Non-numeric, empty or out-of-int-range input throws NumberFormatException
                    // and gets the same toast as a rejected amount; the break leaves the switch.
                    crash = Integer.parseInt(crash_money.getText().toString());
                } catch (NumberFormatException e) {
                    Utils.showToast(this, "输入不合法");
                    break;
                }
                // 提现金额须不少于100且为100的整数倍
                if (crash >= 100 && crash % 100 == 0) {
                    // For example, 300 passes and is sent as &money=300, while 250 or 50 fail the
                    // check and only show the toast.
                    String url = "http://api.example/index.php?app=api&mod=User&act=withdraw"
                            + Utils.getTokenString(this);
                    url+="&money="+ crash;
                    Log.i("TAG", "提现金额:" + crash);
                    // The result comes back through crashHandler.
                    NetDataHelper.getJSONBoolean(this, crashHandler, url, false);
                } else {
                    Utils.showToast(this, "输入不合法");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created with the activity on the main thread. what 1 means the request succeeded; what 0
     * carries a message in obj that is shown as a toast.
     */
    private Handler crashHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Utils.showToast(OwnerCrashActivity.this, "申请成功");
                    // Clears the amount field before the screen closes.
                    crash_money.setText("");
                    finish();
                    break;
                case 0:
                    Utils.showToast(OwnerCrashActivity.this, msg.obj + "");
                    break;

                default:
                    break;
            }
        }

    };

}
