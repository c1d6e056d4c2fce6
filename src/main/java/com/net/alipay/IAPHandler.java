/*
 * Main-thread handler for billing messages. On INIT_FINISH it shows msg.obj as a long toast and
 * closes HelloCpp's wait dialog. Any other what value is ignored.
 */
package com.net.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import mm.mrkj.MashimaroParkour.HelloCpp;

public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;

	private HelloCpp context;

	public IAPHandler(Activity context) {
		// Throws ClassCastException unless the activity passed in is a HelloCpp.
		this.context = (HelloCpp) context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case INIT_FINISH:
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
			context.dismissProgressDialog();
			break;
		default:
			break;
		}
	}
}
