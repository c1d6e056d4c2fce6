/*
 * Resolves the launcher activity through the package manager instead of naming HelloCpp, so it
 * follows whatever the manifest declares. It then prints each stage: the activity starts, the wait
 * dialog shows, and the looper runs the billing init result.
 */
package mm.mrkj.MashimaroParkour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, as Android does it: launches the manifest's launcher activity, runs the main looper and
 * prints what a user sees. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage limits the lookup to this app's own activities.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

		Robolectric.buildActivity(activity, launcher).setup();
		System.out.println(activity.getSimpleName() + " started");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// At this point the init result is still queued, so the dialog has just been shown and
		// still carries its wait message.
		System.out.println("dialog shows: " + shadowOf((ProgressDialog) dialog).getMessage());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// After idling, the dialog should report as dismissed, because IAPHandler closes it when
		// init finishes.
		System.out.println("dialog " + (dialog.isShowing() ? "still shows" : "dismissed"));
	}
}
