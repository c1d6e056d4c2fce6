/*
 * Bridges native game code and Android. The native methods report purchase, SMS and share results
 * back to the C++ side. The static methods it calls send SMS, order items through the purchase
 * SDK, save a screenshot, read device and package details and exit the app. init must run first,
 * because most methods use the stored Context, and several cast it to Activity to post work to its
 * UI thread. SMS send results arrive through receivers registered by initReceiver, which report
 * signType, the value saved by the most recent sendMsg.
 */
package com.nt.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.dataeye.DCAgent;
import com.net.alipay.IAPListener;
import com.net.alipay.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import mm.mrkj.MashimaroParkour.PPUpgradeService;
import mm.purchasesdk.Purchase;

/**
 * 与C++通信的辅助类
 */

public class NTJniHelper {

	/**
	 * Read when toCHandler handles its message, so native code receives the value current at that
	 * moment, not the one current when registerName was called.
	 */
	static String myName = "";
	 static Context mContext = null;
	/**
	 * Created at class load with no Looper argument, so it binds to the thread that first loads
	 * this class; registerName posts to it so toRegisterName runs on that thread.
	 */
	static Handler toCHandler = new Handler() {
		public void handleMessage(Message msg) {
			toRegisterName(myName);
		};
	};
	private static IAPListener mListener;
	private static Purchase purchase;
	private static String mPaycode;
	public static final String AppId = "0006";
	public static final String ChannelId = "00000000";

	public static native void toRegisterName(String name);

	public static native void isMsgSend(int isSend);

	public static native void sendMsgComplete(int type);

	private static native void shareComplete(String path);
	public static String  cityContent;
	public static void init(Context pContext,Purchase purchase, IAPListener listener, String paycode) {

		mContext = pContext;
		NTJniHelper.purchase = purchase;
		mListener = listener;
		mPaycode = paycode;
	}

	private static Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			Thread thread = new Thread() {
				@Override
				public void run() {

				}
			};

			thread.start();
		};
	};

	public static void registerName() {
		toCHandler.sendEmptyMessage(0);
	}

	/**
	 * Builds a UUID from the hash codes of the device id and the SIM serial. The string prefix
	 * turns a null from either call into the text null instead of throwing.
	 */
	public static String getImei() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		UUID deviceUuid = new UUID(tmDevice.hashCode(), tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * For RQF_PAY, a result string containing "9000" counts as success and reports type 2;
	 * anything else reports type 3 and shows the parsed result text. RQF_LOGIN always reports type
	 * 3.
	 */
	public static Handler getHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Parsed before the switch for every message, so msg.obj must be a String whatever the
			// value of what.
			Result resultObj = new Result((String) msg.obj);

			switch (msg.what) {
			case RQF_PAY:
				if (((String) msg.obj).contains("9000")) {

					 sendMsgComplete(2);
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
				} else {

					 sendMsgComplete(3);
					Toast.makeText(mContext, resultObj.getResult(), Toast.LENGTH_SHORT).show();
				}
				break;

			case RQF_LOGIN:
				sendMsgComplete(3);
				Toast.makeText(mContext, resultObj.getResult(), Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}
		};
	};
	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;
	/**
	 * Set by sendMsg and read later by the send receiver when the broadcast arrives.
	 */
	static int signType;
	private static mServiceReceiver mSendReceiver;
	private static mServiceReceiver mDeliverReceiver;
	private static String SMS_SEND_ACTION = "SMS_SEND_ACTIOIN";
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	/**
	 * Registers one receiver per action on the UI thread; destoryReceiver unregisters the
	 * instances stored here.
	 */
	public static void initReceiver() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IntentFilter mSendFilter = new IntentFilter(SMS_SEND_ACTION);
				mSendReceiver = new mServiceReceiver();
				mContext.registerReceiver(mSendReceiver, mSendFilter);

				IntentFilter mDeliverFilter = new IntentFilter(SMS_DELIVERED_ACTION);
				mDeliverReceiver = new mServiceReceiver();
				mContext.registerReceiver(mDeliverReceiver, mDeliverFilter);
			}
		});

	}

	public static void destoryReceiver() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSendReceiver != null) {
					mContext.unregisterReceiver(mSendReceiver);
				}
				if (mDeliverReceiver != null) {
					mContext.unregisterReceiver(mDeliverReceiver);
				}

			}
		});

	}

	public static void sendMsg(int sign,String phoneNumber, String content) {
		signType = sign;
		SmsManager smsManager = SmsManager.getDefault();
		try {
			Intent itSend = new Intent(SMS_SEND_ACTION);
			Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);

			// Request code 0 and flags 0 give the same PendingIntent for every call. Each part
			// sent triggers its own send broadcast, so the receiver reports once per part.
			PendingIntent mSendPI = PendingIntent.getBroadcast(mContext, 0, itSend, 0);
			PendingIntent mDeliverPI = PendingIntent.getBroadcast(mContext, 0, itDeliver, 0);

			// Longer content is split by divideMessage and each part is sent separately; 70
			// characters is the single-part limit for UCS-2 text such as Chinese.
			if (content.length() > 70) {
				List<String> msgs = smsManager.divideMessage(content);
				for (String msg : msgs) {
					smsManager.sendTextMessage(phoneNumber, null, msg, mSendPI, mDeliverPI);
				}
			} else {
				smsManager.sendTextMessage(phoneNumber, null, content, mSendPI, mDeliverPI);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class mServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Send success reports the saved signType, while generic failure and unlisted codes
			// report 1. Radio-off and null-PDU results report nothing to native code.
			if (intent.getAction().equals(SMS_SEND_ACTION)) {
				try {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Log.d("TAG", "发送短信成功1");
						//发送短信回调
						sendMsgComplete(signType);
						Toast.makeText(mContext, "购买成功，祝游戏愉快!", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Log.d("TAG", "发送短信失败！");
						//发送短信回调
						sendMsgComplete(1);
						Toast.makeText(mContext, "充值未能成功，请检查手机是否欠费!", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						break;
					default:
						// 发送短信回调
						sendMsgComplete(1);
						Toast.makeText(mContext, "充值未能成功，请检查手机是否欠费!", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else if (intent.getAction().equals(SMS_DELIVERED_ACTION)) {
				try {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Log.d("TAG", "发送短信成功2");
						break;
					default:
						break;

					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}
	}

	/**
	 * Reads MyCurScene.jpg from the app's files directory and writes it as PNG to a fixed path on
	 * external storage, overwriting the previous capture. It then passes that path to
	 * shareComplete. Any failure, including a missing source image, is caught and printed, and
	 * shareComplete is not called.
	 */
	public static void GetandSaveCurrentImage() //截屏方法
	{

		// 1.构建Bitmap  
		Bitmap Bmp = BitmapFactory.decodeFile(mContext.getFilesDir() + "/MyCurScene.jpg");
		
		try {
			//保存文件 
			String SavePath = getSDCardPath() + "/Demo/ScreenImages";
			// 创建文件  
			File path = new File(SavePath);
			String filepath = SavePath + "/Screen_1.png";
			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();	
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			if (fos != null) {
				try {
					// PNG is lossless, so the quality value 90 is ignored.
					Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
			Log.d("tag", filepath);
			shareComplete(filepath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the external storage root only when media is mounted; otherwise sdcardDir stays null
	 * and toString throws, which the caller's catch absorbs.
	 */
	private static String getSDCardPath() {  
		
		File sdcardDir = null;   
		//判断SDCard是否存在   
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);    
		if(sdcardExist){      
			//获取根目录   
			sdcardDir = Environment.getExternalStorageDirectory();  
		}
		return sdcardDir.toString();
    }  
	
	//取出当前的sim卡运营商
	public static int getPhoneSim() {
		TelephonyManager telManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns 1, 2 or 3 for the listed operator codes, matching the carrier names logged, and
		// 0 for any other or null operator.
		String operator = telManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
				Log.d("TAG", "中国移动");
				return 1;
			} else if (operator.equals("46001")) {
				Log.d("TAG", "中国联通");
				return 2;
			} else if (operator.equals("46003")) {
				Log.d("TAG", "中国电信");
				return 3;
			}
		}
		return 0;
	}

	public static void initZFB(int price,String ProductId,String ProductName) {	
	}

	public static void buyGoldBySdk(int gold){
	}
	public static void wiiPay(String price) {
		
	}

	/**
	 * sign type of the order info
	 */
	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	private static String getJson(String jsonStr) {
		// Cuts a string that starts with a byte-order mark down to the span from its first { to
		// its last }; strings without the mark are returned unchanged.
		if (null != jsonStr && jsonStr.startsWith("\ufeff")) {
			return jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1);
		}
		return jsonStr;
	}

	/**
	 * Builds an order string of key="value" pairs joined by &. Each append after the first starts
	 * by closing the previous value's quote. Example: price 6 gives total_fee="6". The URLs are
	 * URL-encoded with the platform default charset.
	 */
	private static String getNewOrderInfo(int price,String seller) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Configuration.DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(getOutTradeNo());
		sb.append("\"&subject=\"");
		sb.append("流氓兔酷跑充值");
		sb.append("\"&body=\"");
		sb.append("欢迎充值");
		sb.append("\"&total_fee=\"");
		sb.append(price);
		sb.append("\"&notify_url=\"");

		sb.append(URLEncoder.encode("http://notify.paygame.example/index.jsp"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(seller);

		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	public static void startLocation(String script) {
	}

	public static void stopLocation() {

	}

	public static boolean isMusicEnable() {
		return false;
	}

	/**
	 * Reports the exit to the analytics agent before finishing the activity, then ends the process
	 * with System.exit.
	 */
	public static void exitApp() {
		DCAgent.onKillProcessOrExit();
		((Activity) mContext).finish();
		System.exit(0);
	}

	public static void downloadApp(String url) {
		// The download URL reaches the service as the downUrl extra.
		Intent intent = new Intent(mContext, PPUpgradeService.class);
		intent.putExtra("downUrl", url);
		mContext.startService(intent);
	}
	
	
	public static String getVersionName() {  
        PackageManager packageManager = mContext.getPackageManager();  
        PackageInfo packInfo = null;  
        try {  
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  

        }  
        // If the package lookup fails, packInfo stays null and this line throws
        // NullPointerException.
        return packInfo.versionName;  
        
    }  
	
	private static String getOutTradeNo() {
		// The key is ten digits from month to second, followed by a random int, which can add a
		// minus sign. Cutting it to 15 characters keeps five characters of the random part.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * On the UI thread, swaps the incoming paycode for another one chosen by tag, then orders one
	 * unit through the purchase SDK. The result comes back through mListener's onBillingFinish.
	 */
	public static void orderByJd(int tag,String code)
	{

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
			try {
				String paycode=code;
				// Tags 3, 4 and 5 replace only the four listed input codes and leave any other
				// code unchanged. Tags 10 to 13 replace the code whatever it was, and other tags
				// keep it.
				switch(tag)
				{
				case 3:
					if(paycode.equals("30000849908301"))
					{
						paycode="30000866493001";
					}else
					if(paycode.equals("30000849908303"))
					{
						paycode="30000866493002";
					}else
					if(paycode.equals("30000849908306"))
					{
						paycode="30000866493003";
					}else
					if(paycode.equals("30000849908308"))
					{
						paycode="30000866493003";
					}
					break;
				case 4:
					if(paycode.equals("30000849908301"))
					{
						paycode="30000866493005";
					}else
					if(paycode.equals("30000849908303"))
					{
						paycode="30000866493006";
					}else
					if(paycode.equals("30000849908306"))
					{
						paycode="30000866493007";
					}else
					if(paycode.equals("30000849908308"))
					{
						paycode="30000849908317";
					}
					break;
				case 5:
					if(paycode.equals("30000849908301"))
					{
						paycode="30000866493009";
					}else
					if(paycode.equals("30000849908303"))
					{
						paycode="30000866493010";
					}else
					if(paycode.equals("30000849908306"))
					{
						paycode="30000866493011";
					}else
					if(paycode.equals("30000849908308"))
					{
						paycode="30000866493011";
					}
					break;
				case 10:
					paycode="30000866493014";
					break;
				case 11:
					paycode="30000866493016";
					break;
				case 12:
					paycode="30000866493013";
					break;
				case 13:
					paycode="30000866493015";
					break;
				}
				// If the mapping or the order throws, the exception is only printed and native
				// code gets no completion message.
				purchase.order(mContext, paycode, 1, "test monthly", false, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		});
	}
	
}
