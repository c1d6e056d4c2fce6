/*
 * Tests the update download that NTJniHelper.downloadApp requests, against a local HTTP server. A
 * served file must be saved byte for byte under external storage, with a final notification that
 * offers to install it, and the service then stops itself. A 404 must be reported once, without
 * automatic retries, and clicking its notification restarts the service with the same URL.
 */
package mm.mrkj.MashimaroParkour;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.nt.common.NTJniHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PPUpgradeServiceTest {

	/**
	 * 5000 bytes from a fixed seed, so every run compares against the same content.
	 */
	private final byte[] apk = new byte[5000];
	/**
	 * Counts only requests to paths other than /game.apk, because the more specific context takes
	 * those.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		new Random(1).nextBytes(apk);
		// Port 0 lets the system choose a free port; the URLs are built from getAddress
		// afterwards.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// A length of -1 means the reply has no body, so every unknown path gets a bare 404.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.createContext("/game.apk", exchange -> {
			// The content length equals the array size, so the body is sent in full.
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Building the activity runs onCreate, which initialises NTJniHelper before downloadApp is
		// called.
		Robolectric.buildActivity(HelloCpp.class).setup();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void downloadSavesTheFileAndOffersToInstallIt() throws Exception {
		Notification done = download("/game.apk", "下载完成,点击安装。");

		File file = new File(Environment.getExternalStorageDirectory(), "liumangtu/upgrade/liumangtu.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The service stopped itself after the download finished.
		assertEquals(PPUpgradeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void failedDownloadIsReportedOnceAndRetriedOnClick() throws Exception {
		Notification failed = download("/missing.apk", "下载失败,请点击重新下载!");
		// Leaves time for any further request; the count must stay at one, which shows the failure
		// is not retried on its own.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, requests.get());

		// Firing the failure notification's intent stands for a click; it must start the service
		// again with the same downUrl.
		failed.contentIntent.send();
		assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.apk",
				shadowOf(app).getNextStartedService().getStringExtra("downUrl"));
	}

	/** Runs the download the engine asks for until the notification shows the given text. */
	private Notification download(String path, String text) throws Exception {
		// downloadApp only requests the service, so the test starts it by hand from the recorded
		// intent, with flags 0 and startId 1.
		NTJniHelper.downloadApp("http://127.0.0.1:" + server.getAddress().getPort() + path);
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(PPUpgradeService.class, intent).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass runs queued main-looper work and reads notification id 0. The loop stops
			// when the text matches, or fails after 20 seconds.
			shadowOf(Looper.getMainLooper()).idle();
			Notification notification = shadowOf(manager).getNotification(0);
			if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return notification;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("no notification " + text);
			}
			Thread.sleep(20);
		}
	}
}
