/*
 * Downloads an APK from the URL passed in the starting intent to external storage on a background
 * thread, and reports progress and the result through one status notification. onStartCommand
 * fills the shared file, notification and intent fields, then starts updateRunnable, which calls
 * downloadUpdateFile. That method posts progress messages, and the runnable posts one final
 * complete or fail message. The Handler applies each message to the notification, so every
 * notification change goes through it. Success offers a tap to install and stops the service;
 * failure offers a tap that restarts it with the same URL.
 */
package mm.mrkj.MashimaroParkour;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PPUpgradeService extends Service {

	public static boolean isDestory = false;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int DOWNLOAD_ING = 2;
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private String downloadDir = "liumangtu/upgrade/";

	private String downUrl;

	/**
	 * The handler is created on the thread that builds the service, so messages from the worker
	 * thread are applied there. Every case notifies with id 0, which replaces the single status
	 * notification instead of adding another.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				Uri uri = Uri.fromFile(updateFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Tapping opens the downloaded file with the package-archive type, so the system
				// installer handles it. Auto-cancel removes the notification once it is tapped.
				updatePendingIntent = PendingIntent.getActivity(PPUpgradeService.this,
								0, intent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(PPUpgradeService.this,
						PPUpgradeService.this.getString(R.string.app_name),"下载完成,点击安装。",
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopService(updateIntent);
				break;
			case DOWNLOAD_FAIL:
				// FLAG_UPDATE_CURRENT refreshes the extras of the existing service PendingIntent,
				// so a tap re-enters onStartCommand with the saved downUrl. The service keeps
				// running in this case.
				updatePendingIntent = PendingIntent.getService(PPUpgradeService.this,
						0, updateIntent.putExtra("downUrl", downUrl), PendingIntent.FLAG_UPDATE_CURRENT);
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(PPUpgradeService.this,
						PPUpgradeService.this.getString(R.string.app_name),"下载失败,请点击重新下载!",
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;
			case DOWNLOAD_ING:
				// arg1 is the tens step computed in downloadUpdateFile, drawn against a maximum of
				// 100.
				updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, msg.arg1, false);
				updateNotification.contentView.setTextViewText(R.id.content_view_text1, "下载中" + msg.arg1+"%");
				updateNotificationManager.notify(0, updateNotification);
				break;
			default:
				stopService(updateIntent);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isDestory = true;
		downUrl = intent.getStringExtra("downUrl").trim();
		System.out.println("获取downUrl"+downUrl);
		// When storage is not mounted, updateDir and updateFile stay null. The worker then throws
		// on updateDir.exists(), and its catch turns that into the fail notification.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 检测sd卡是否可用
			updateDir = new File(Environment.getExternalStorageDirectory(),
					downloadDir);
			updateFile = new File(updateDir.getPath(), "liumangtu.apk");
		}

		updateNotificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(this, PPUpgradeService.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		updateNotification.icon = R.drawable.icon;
		updateNotification.tickerText = "开始下载" + this.getResources().getString(R.string.app_name);
		updateNotification.setLatestEventInfo(this,
				this.getResources().getString(R.string.app_name), "正在下载",
				updatePendingIntent);
		// The custom RemoteViews must be set before any progress message writes into contentView.
		updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.update_content_view);
		updateNotificationManager.notify(0, updateNotification);

		new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程

		// START_NOT_STICKY means that if the process is killed, the system does not recreate the
		// service on its own.
		return START_NOT_STICKY;
	}

	class updateRunnable implements Runnable {
		/**
		 * The message is obtained once, when the runnable is constructed, and reused for whichever
		 * result it carries, so each run sends exactly one final message.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;

			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// A zero-byte download counts as a failure: it throws into the same catch path.
				if (downloadUpdateFile(downUrl, updateFile) > 0) {
					updateHandler.sendMessage(message);
				} else {
					throw new Exception("empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Streams the response into saveFile in 1 KB reads and returns the number of bytes written.
	 * Only a 404 status is rejected up front. Other errors propagate to the caller after the
	 * finally block closes the connection and the streams.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		int downloadCount = 0;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Opening the stream truncates any earlier file, including the empty one created by
			// the runnable.
			fos = new FileOutputStream(saveFile);
			byte[] buf = new byte[1024];
			int readSize = 0; // 读取的字节数
			while (true) {
				readSize = is.read(buf);
				if (readSize == -1) { // 读取到文件末尾
					break;
				}
				fos.write(buf, 0, readSize);
				totalSize += readSize;
				int percent = (int) (totalSize * 100 / updateTotalSize);
				// Progress moves in steps of ten that trail the real percentage. The first read
				// always sends 10. After that, a step is sent only when percent exceeds
				// downloadCount by more than 10. For example, at downloadCount 10 a percent of 21
				// sends 20, while a percent of 20 sends nothing. At most one step is sent per
				// read.
				if (downloadCount == 0 || percent - 10 > downloadCount) {
					downloadCount += 10;
					Message msg = updateHandler.obtainMessage();
					msg.what = DOWNLOAD_ING;
					msg.arg1 = downloadCount;
					updateHandler.sendMessage(msg);
				}

			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
	
	@Override
	public void onDestroy() {
		System.out.println("执行ondestroy");
		super.onDestroy();
	}

}
