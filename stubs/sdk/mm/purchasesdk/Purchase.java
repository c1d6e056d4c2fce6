/*
 * Stand-in for China Mobile's MM billing SDK (a billing service, not available here), with only the
 * members this project calls. Init succeeds; every order answers unpaid. Each call prints one line.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {

	public static final int INIT_OK = 100;
	public static final int ORDER_UNPAID = 401;

	private static Purchase instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		System.out.println("billing <- setAppInfo " + appId);
	}

	public void init(Context context, final OnPurchaseListener listener) {
		System.out.println("billing <- init: ok");
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, String paycode, int count, String tradeId, boolean needInput,
			final OnPurchaseListener listener) {
		System.out.println("billing <- order " + paycode + ": unpaid");
		final HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onBillingFinish(ORDER_UNPAID, result);
			}
		});
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_UNPAID:
			return "未付费，订购未完成";
		default:
			return "未知结果(" + code + ")";
		}
	}
}
