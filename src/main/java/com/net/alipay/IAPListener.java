/*
 * Receives callbacks from the purchase SDK and turns them into results for the game. Billing
 * outcomes go to native code through NTJniHelper.sendMsgComplete, and the init outcome is sent as
 * a message to the IAPHandler. Query and unsubscribe outcomes are only printed. The billing, query
 * and unsubscribe callbacks each end by dismissing the progress dialog on the hosting activity.
 */
package com.net.alipay;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.nt.common.NTJniHelper;

import java.util.HashMap;

import mm.mrkj.MashimaroParkour.HelloCpp;
import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private HelloCpp context;
	private IAPHandler iapHandler;

	/**
	 * The Context must be the HelloCpp activity, or the cast throws ClassCastException.
	 */
	public IAPListener(Context context, IAPHandler handler) {
		this.context = (HelloCpp) context;
		this.iapHandler = handler;
	}

	public void onAfterApply() {

	}

	public void onAfterDownload() {

	}

	public void onBeforeApply() {
	}

	public void onBeforeDownload() {
	}

	public void onBillingFinish(int code, HashMap info) {
		Log.d(TAG, "billing finish, status code = " + code);
		iapHandler.obtainMessage(10001);

		// Codes 102, 104 and 1001 count as success and report type 10 to native code; any other
		// code reports type 1.
		if (code == 102
				|| code == 104
				|| code == 1001) {//支付成功
			NTJniHelper.sendMsgComplete(10);
		} else {
			NTJniHelper.sendMsgComplete(1);
		}
		context.dismissProgressDialog();
	}

	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// The message carries the SDK's reason text for the code and is handled on the
		// IAPHandler's thread.
		Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		String result = "初始化结果：" + Purchase.getReason(code);
		msg.obj = result;
		msg.sendToTarget();
	}

	public void onQueryFinish(int code, HashMap info) {
		Log.d(TAG, "license finish, status code = " + code);
		iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";

		// Only code 101 means the item is owned; in that case any non-blank LeftDay, OrderId and
		// Paycode entries from info are appended to the result.
		if (code != 101) {
			result = "查询结果：" + Purchase.getReason(code);
		} else {

			String leftDay = (String) info.get("LeftDay");
			if (leftDay != null && leftDay.trim().length() != 0) {
				result += ",剩余时间 ： " + leftDay;
			}
			String orderId = (String) info.get("OrderId");
			if (orderId != null && orderId.trim().length() != 0) {
				result += (",OrderID ： " + orderId);
			}
			String paycode = (String) info.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result += (",Paycode:" + paycode);
			}
			
		}
		System.out.println(result);
		context.dismissProgressDialog();
	}

	public void onUnsubscribeFinish(int code) {
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);
		context.dismissProgressDialog();
	}
}
