// Stand-in for the bank-card payment plugin's PayActivity (a billing SDK that no registry serves).
// Plain stand-in: no payment is made; the screen finishes at once as cancelled, with
// "pay_result" = "cancel". Written from the app's caller, not from the library.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
