/*
 * Stand-in for the listener of China Mobile's MM billing SDK (not available here):
 * the callbacks that the SDK hands its results to.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);

	void onQueryFinish(int code, HashMap arg1);

	void onUnsubscribeFinish(int code);
}
