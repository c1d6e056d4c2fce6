/*
 * Game entry activity. onCreate opens the async database helper and builds one IAPHandler and
 * IAPListener pair. It passes them, with the Purchase singleton and the default paycode, to
 * NTJniHelper. It then shows an indeterminate wait dialog and starts billing init. The init result
 * comes back later, and IAPHandler closes the dialog through dismissProgressDialog when it handles
 * INIT_FINISH.
 */
package mm.mrkj.MashimaroParkour;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.dataeye.async.DbAsyncUtil;
import com.net.alipay.IAPHandler;
import com.net.alipay.IAPListener;
import com.nt.common.NTJniHelper;

import mm.purchasesdk.Purchase;

/**
 * 游戏入口：初始化计费SDK，并把它交给与C++通信的NTJniHelper
 */
public class HelloCpp extends Activity {

	// 计费应用的id与key
	private static final String APPID = "YOUR_MM_APP_ID";
	private static final String APPKEY = "YOUR_MM_APP_KEY";
	// 默认计费点
	private static final String PAYCODE = "30000849908301";

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbAsyncUtil.init(getApplicationContext());

		IAPHandler iapHandler = new IAPHandler(this);
		IAPListener listener = new IAPListener(this, iapHandler);
		Purchase purchase = Purchase.getInstance();
		purchase.setAppInfo(APPID, APPKEY);
		NTJniHelper.init(this, purchase, listener, PAYCODE);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候.....");
		mProgressDialog.show();
		// Init comes last, after the dialog exists, so that even an immediate init result finds a
		// dialog to dismiss.
		purchase.init(this, listener);
	}

	public void dismissProgressDialog() {
		// The checks make a call with no dialog, or a repeated call, do nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
