// Stand-in for the bank-card payment plugin's UPPayAssistEx (a billing SDK that no registry
// serves). Plain stand-in: it opens the given payment screen, which answers unpaid at once.
// Written from the app's caller, not from the library.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** 打开支付页 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity), 10);
	}
}
