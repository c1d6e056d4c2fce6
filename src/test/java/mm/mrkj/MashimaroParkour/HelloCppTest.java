/*
 * Checks start-up: once the activity is built and the main looper has run, the billing init result
 * shows as a toast and the wait dialog is closed.
 */
package mm.mrkj.MashimaroParkour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelloCppTest {

	@Test
	public void startInitialisesBillingAndDismissesTheWaitDialog() {
		Robolectric.buildActivity(HelloCpp.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The init result is posted to the main looper, so it is not delivered until this idle
		// call runs it.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("初始化结果：初始化成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
