/*
 * Robolectric tests of NTJniHelper, the game's bridge to the C++ engine. They cover SMS purchase,
 * payment replies posted to its handler, screenshot sharing, name registration and device facts.
 * Engine callbacks are read from ShadowNTJniHelper.calls. Sent texts are read from
 * ShadowSmsManager, which answers every text with RESULT_ERROR_GENERIC_FAILURE, so an SMS purchase
 * here always ends unpaid.
 */
package com.nt.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.net.alipay.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import mm.mrkj.MashimaroParkour.HelloCpp;

@RunWith(RobolectricTestRunner.class)
public class NTJniHelperTest {

	private HelloCpp activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
		idle();
		ShadowNTJniHelper.calls.clear();
		// Both recording lists are static, so they must be cleared before each test.
		ShadowSmsManager.sentTexts.clear();
	}

	@Test
	public void smsPurchaseSendsLongTextsInPartsAndFailsUnpaid() {
		// Ten copies of a ten-character phrase make 100 Chinese characters, which is more than one
		// UCS-2 SMS can hold, so the text goes out in two parts.
		String content = String.join("", Collections.nCopies(10, "流氓兔酷跑购买金币包"));
		// The receiver is set up before sending and removed afterwards, so it brackets the
		// sent-result broadcasts.
		NTJniHelper.initReceiver();
		idle();
		NTJniHelper.sendMsg(5, "10658000", content);
		idle();
		NTJniHelper.destoryReceiver();
		idle();

		// Two parts are recorded and join back into the original text. Each failed part gives its
		// own sendMsgComplete(1), and the last toast is the unpaid message.
		assertEquals(2, ShadowSmsManager.sentTexts.size());
		assertEquals(content, String.join("", ShadowSmsManager.sentTexts));
		assertEquals(Arrays.asList("sendMsgComplete(1)", "sendMsgComplete(1)"), ShadowNTJniHelper.calls);
		assertEquals("充值未能成功，请检查手机是否欠费!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsSentResultsReachTheEngine() throws Exception {
		NTJniHelper.initReceiver();
		NTJniHelper.sendMsg(7, "10658000", "short");
		idle();
		ShadowNTJniHelper.calls.clear();
		// Builds a broadcast with the sent action by hand, so the test can fire it with each
		// result code in turn.
		PendingIntent sent = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SEND_ACTIOIN"), 0);

		// RESULT_OK sends the purchase tag, 7, to the engine and shows the success toast.
		sent.send(Activity.RESULT_OK);
		idle();
		assertEquals("购买成功，祝游戏愉快!", ShadowToast.getTextOfLatestToast());
		// Three different error codes produce a single sendMsgComplete(1), not three.
		sent.send(SmsManager.RESULT_ERROR_RADIO_OFF);
		sent.send(SmsManager.RESULT_ERROR_NULL_PDU);
		sent.send(SmsManager.RESULT_ERROR_NO_SERVICE);
		idle();
		assertEquals(Arrays.asList("sendMsgComplete(7)", "sendMsgComplete(1)"), ShadowNTJniHelper.calls);
	}

	@Test
	public void alipayResultsReachTheEngine() {
		// For what 1, status 9000 shows 支付成功 and sends 2, while any other status shows its memo
		// and sends 3. What 2 shows the memo and sends 3.
		NTJniHelper.getHandler.obtainMessage(1, "resultStatus={9000};memo={};result={ok}").sendToTarget();
		idle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		NTJniHelper.getHandler.obtainMessage(1, "resultStatus={6001};memo={用户取消};result={}").sendToTarget();
		idle();
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		NTJniHelper.getHandler.obtainMessage(2, "resultStatus={4000};memo={登录失败};result={}").sendToTarget();
		idle();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("sendMsgComplete(2)", "sendMsgComplete(3)", "sendMsgComplete(3)"),
				ShadowNTJniHelper.calls);
	}

	@Test
	public void alipayResultWithoutMemoGivesTheStatus() {
		// A missing memo and an empty memo both fall back to resultStatus.
		assertEquals("6002", new Result("resultStatus={6002};result={}").getResult());
		assertEquals("4000", new Result("resultStatus={4000};memo={};result={}").getResult());
	}

	@Test
	public void screenshotIsSavedAsPngAndShared() throws Exception {
		// Storage must be mounted. The test expects MyCurScene.jpg from the files directory to be
		// written out as Screen_1.png at the same 32x24 size, and shared.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(activity.getFilesDir(), "MyCurScene.jpg"));

		NTJniHelper.GetandSaveCurrentImage();

		File png = new File(Environment.getExternalStorageDirectory(), "Demo/ScreenImages/Screen_1.png");
		BufferedImage saved = ImageIO.read(png);
		assertEquals("32x24", saved.getWidth() + "x" + saved.getHeight());
		assertEquals(Arrays.asList("shareComplete(" + png.getPath() + ")"), ShadowNTJniHelper.calls);

		// With storage removed, no second shareComplete reaches the engine.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		NTJniHelper.GetandSaveCurrentImage();
		assertEquals(1, ShadowNTJniHelper.calls.size());
	}

	@Test
	public void registerNameReachesTheEngine() {
		NTJniHelper.registerName();
		idle();
		// The name reaches the engine empty, which records the call as toRegisterName().
		assertEquals(Arrays.asList("toRegisterName()"), ShadowNTJniHelper.calls);
	}

	@Test
	public void deviceFacts() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// Operators 46000, 46002 and 46007 give 1, 46001 gives 2 and 46003 gives 3; any other
		// operator, for example 31026, gives 0.
		int[] expected = {1, 1, 1, 2, 3, 0};
		String[] operators = {"46000", "46002", "46007", "46001", "46003", "31026"};
		for (int i = 0; i < operators.length; i++) {
			telephony.setSimOperator(operators[i]);
			assertEquals(operators[i], expected[i], NTJniHelper.getPhoneSim());
		}
		assertEquals("1.0", NTJniHelper.getVersionName());

		// getImei depends on the SIM serial as well as the device id: the same inputs give the
		// same value, and a changed serial gives a different one.
		telephony.setDeviceId("860000000000001");
		telephony.setSimSerialNumber("8986000000000000001");
		String imei = NTJniHelper.getImei();
		assertEquals(imei, NTJniHelper.getImei());
		telephony.setSimSerialNumber("8986000000000000002");
		assertNotEquals(imei, NTJniHelper.getImei());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
