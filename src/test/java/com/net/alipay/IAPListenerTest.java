/*
 * Robolectric tests of IAPListener, called through NTJniHelper.orderByJd or directly. The outcomes
 * are read from three places: the engine calls recorded in ShadowNTJniHelper.calls, lines printed
 * to System.out, and the wait dialog. Purchase posts each order's result, always ORDER_UNPAID, to
 * the main looper, so the tests idle that looper before checking anything.
 */
package com.net.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.nt.common.NTJniHelper;
import com.nt.common.ShadowNTJniHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mm.mrkj.MashimaroParkour.HelloCpp;
import mm.purchasesdk.Purchase;

@RunWith(RobolectricTestRunner.class)
public class IAPListenerTest {

	private HelloCpp activity;
	private Dialog dialog;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
		dialog = ShadowDialog.getLatestDialog();
		// Delivers the init result from activity setup; the recorded calls are then cleared so
		// each test sees only its own.
		idle();
		ShadowNTJniHelper.calls.clear();
	}

	@Test
	public void buyingIsUnpaidAndTellsTheEngine() {
		// The dialog is shown again so the test can check that a finished order closes it.
		dialog.show();
		NTJniHelper.orderByJd(4, "30000849908303");
		idle();

		// An unpaid order sends exactly one sendMsgComplete(1) to the engine.
		assertEquals(Arrays.asList("sendMsgComplete(1)"), ShadowNTJniHelper.calls);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void paycodeIsMappedPerTag() {
		final List<String> ordered = new ArrayList<String>();
		// The overriding listener records the paycode that Purchase echoes back for each order,
		// which shows the mapping that NTJniHelper applied.
		NTJniHelper.init(activity, Purchase.getInstance(), new IAPListener(activity, new IAPHandler(activity)) {
			@Override
			public void onBillingFinish(int code, HashMap map) {
				ordered.add((String) map.get("Paycode"));
			}
		}, "30000849908301");
		String[] codes = {"30000849908301", "30000849908303", "30000849908306", "30000849908308"};
		for (int tag : new int[] {3, 4, 5}) {
			for (String code : codes) {
				NTJniHelper.orderByJd(tag, code);
			}
		}
		for (int tag = 10; tag <= 13; tag++) {
			NTJniHelper.orderByJd(tag, codes[0]);
		}
		NTJniHelper.orderByJd(1, codes[1]);
		NTJniHelper.orderByJd(3, "30000849908399");
		idle();

		// Tags 3, 4 and 5 each map the four default codes to their own paycodes, and two inputs
		// can share a result: under tag 3, 30000849908306 and 30000849908308 both give
		// 30000866493003. Tags 10 to 13 ignore the input code. Tag 1 and the unknown code
		// 30000849908399 pass through unchanged.
		assertEquals(Arrays.asList(
				"30000866493001", "30000866493002", "30000866493003", "30000866493003",
				"30000866493005", "30000866493006", "30000866493007", "30000849908317",
				"30000866493009", "30000866493010", "30000866493011", "30000866493011",
				"30000866493014", "30000866493016", "30000866493013", "30000866493015",
				"30000849908303", "30000849908399"), ordered);
	}

	@Test
	public void onlyPaidCodesTellTheEngineSuccess() {
		IAPListener listener = new IAPListener(activity, new IAPHandler(activity));
		// Codes 102, 104 and 1001 each send sendMsgComplete(10), and ORDER_UNPAID sends
		// sendMsgComplete(1).
		for (int code : new int[] {102, 104, 1001, Purchase.ORDER_UNPAID}) {
			listener.onBillingFinish(code, new HashMap());
		}

		assertEquals(Arrays.asList("sendMsgComplete(10)", "sendMsgComplete(10)", "sendMsgComplete(10)",
				"sendMsgComplete(1)"), ShadowNTJniHelper.calls);
	}

	@Test
	public void queryAndUnsubscribeResultsAreComposed() throws Exception {
		final IAPListener listener = new IAPListener(activity, new IAPHandler(activity));
		final HashMap<String, String> bought = new HashMap<String, String>();
		bought.put("LeftDay", "3");
		bought.put("OrderId", "77");
		bought.put("Paycode", "30000866493006");
		final HashMap<String, String> bare = new HashMap<String, String>();
		bare.put("LeftDay", " ");
		// The dialog is shown again so the test can see that the first query result closes it.
		dialog.show();

		// Code 101 prints the success text followed by LeftDay, OrderId and Paycode, in that
		// order.
		assertEquals("查询成功,该商品已购买,剩余时间 ： 3,OrderID ： 77,Paycode:30000866493006",
				printed(() -> listener.onQueryFinish(101, bought)));
		assertFalse(dialog.isShowing());
		// A blank LeftDay prints only the success text, with none of the details.
		assertEquals("查询成功,该商品已购买", printed(() -> listener.onQueryFinish(101, bare)));
		// Any other code prints a prefix plus Purchase.getReason(code); the map may be null here.
		assertEquals("查询结果：" + Purchase.getReason(Purchase.ORDER_UNPAID),
				printed(() -> listener.onQueryFinish(Purchase.ORDER_UNPAID, null)));
		assertEquals("退订结果：" + Purchase.getReason(Purchase.ORDER_UNPAID),
				printed(() -> listener.onUnsubscribeFinish(Purchase.ORDER_UNPAID)));
	}

	/**
	 * Swaps System.out for a UTF-8 buffer during the call and restores it in finally, even if the
	 * call throws; trim removes the trailing newline.
	 */
	private static String printed(Runnable call) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			call.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8").trim();
	}

	private static void idle() {
		// Runs everything queued on the main looper, which is where Purchase and the handlers
		// deliver their results.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
