/*
 * Stand-in for the listener of China Mobile's MM billing SDK (not available here):
 * the callbacks that the SDK hands its results to.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap info);

	void onQueryFinish(int code, HashMap info);

	void onUnsubscribeFinish(int code);
}
