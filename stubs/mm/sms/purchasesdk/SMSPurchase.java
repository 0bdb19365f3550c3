/*
 * Stand-in for the SMS billing SDK, not the SDK: no SMS is sent and no order is ever paid.
 * Each order is answered unpaid, on the main thread, with NOT_PAID and no result map.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SMSPurchase {

	private static final int INIT_OK = 100;
	private static final int NOT_PAID = 1201;

	private static SMSPurchase instance;

	public static synchronized SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String payCode, final OnSMSPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(NOT_PAID, null);
			}
		});
	}

	public static String getReason(int code) {
		switch (code) {
			case INIT_OK:
				return "init ok";
			case NOT_PAID:
				return "not paid: no SMS billing here";
			default:
				return "unknown code " + code;
		}
	}
}
