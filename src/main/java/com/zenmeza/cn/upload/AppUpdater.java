/*
 * Downloads an app update package on a background thread and installs it when the download
 * finishes. The download is written to a temporary file and resumed from that file's current
 * length with an HTTP Range request. The thread posts numeric codes to a Handler, which redraws a
 * custom progress notification, re-enables the app or launches the installer. A button in the
 * notification broadcasts an action that this class's own receiver uses to toggle the shared
 * paused flag and restart the thread. start() must run before any notification is shown, because
 * it creates the notification builder.
 */
package com.zenmeza.cn.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.AppVersionInfo;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * 应用升级程序
 * 
 */
public class AppUpdater {

	private Context context;
	private AppVersionInfo versionInfo;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private String fileName;
	private String targetPath;
	/**
	 * Partial data always goes here; it is renamed to targetPath only after the download
	 * completes.
	 */
	private String tempFileName = "temp.apk";
	private String tempPath;
	/**
	 * Written by the download thread and read on the Handler's thread when the notification is
	 * redrawn.
	 */
	private int progress = 0;
	private DownloadThread downloadThread;
	/**
	 * Toggled by cancelReceiver and checked by the download loop after each chunk is written.
	 */
	private boolean paused = false;
	long fileSize;
	/**
	 * Every notify and cancel call uses this id, so each update replaces the previous
	 * notification.
	 */
	int notificationId = 90;

	public AppUpdater(Context c, AppVersionInfo info) {
		this.context = c;
		this.versionInfo = info;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		fileName = info.fileName;
		fileSize = info.fileSize;
		this.targetPath = FileUtils2.downloadDir + "/" + fileName;
		this.tempPath = FileUtils2.downloadDir + "/" + tempFileName;
		// Canonical resolution catches a fileName such as "../x.apk" that lands outside
		// downloadDir; such a name falls back to tempPath, so the later rename targets the same
		// file.
		if (!isInsideDir(String.valueOf(FileUtils2.downloadDir), this.targetPath)) {
			this.targetPath = this.tempPath;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenmeza.cn.cancel.broadcast");
		this.context.getApplicationContext().registerReceiver(cancelReceiver, intentFilter);
	}

	public void start() {

		// Builds the notification builder that showNotification later reuses, then starts the
		// first download.
		notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setWhen(System.currentTimeMillis()).setContentIntent(buildPendingIntent(0)).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
				.setSmallIcon(R.mipmap.ic_launcher);
		startDownloadThread();
	}

	/**
	 * Handles the notification button. Pausing makes the loop stop after its current chunk, and
	 * resuming starts a new thread that continues from the temp file's length. The button text
	 * shows the next action.
	 */
	BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.zenmeza.cn.cancel.broadcast")) {
				if (!paused) {
					paused = true;
					showNotification("开始", 0);
				} else {
					paused = false;
					showNotification("暂停", 0);
					startDownloadThread();
				}
			}
		}
	};

	/**
	 * With pg equal to 0, text becomes the button label; otherwise it becomes the progress text.
	 * In both cases the bar is drawn from the progress field.
	 */
	private void showNotification(String text, int pg) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
		Intent intent = new Intent();
		intent.setAction("com.zenmeza.cn.cancel.broadcast");
		// Request code 101 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent across
		// redraws.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.bt_stop, pintent);
		if (pg == 0) {
			views.setTextViewText(R.id.bt_stop, text);
		} else {
			views.setTextViewText(R.id.tv_progress, text);
		}
		views.setProgressBar(R.id.progressbar, 100, progress, false);
		notificationBuilder.setContent(views).setContentIntent(buildPendingIntent(0));
		notificationBuilder.setTicker("销售专家更新");
		Notification notification = notificationBuilder.build();
		notification.contentView = views;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs AppUpdater, so
	 * messages from the download thread run there. Code 1 means progress, 2 means done, -1 means a
	 * non-2xx response and -2 means an I/O or URL exception.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 更新通知的进度
				MainApplication.getInstance().setEnabled(false);
				showNotification("正在下载：" + progress + "% ", 1);
				break;
			case 2: // 成功下载完成，安装
				File tempFile = new File(tempPath);
				if (tempFile.exists()) {
					tempFile.renameTo(new File(targetPath));
				}
				installApk();
				MainApplication.getInstance().setEnabled(true);
				break;
			case -1: // 文件不存在
				notificationManager.cancel(notificationId);
				Toast.makeText(context, "更新文件不存在", Toast.LENGTH_SHORT).show();
				break;
			case -2: // 下载出错
				notificationManager.cancel(notificationId);
				MainApplication.getInstance().setEnabled(true);
				break;
			}
		}
	};

	private class DownloadThread extends Thread {

		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

					// The temp file's current length is the resume offset; for example, 4096 bytes
					// already saved sends "bytes=4096-".
					File file = new File(tempPath);
					int bytesReaded = (int) file.length();
					URL url = new URL("https://www.app.example:8888/" + versionInfo.filePath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("Range", "bytes=" + bytesReaded + "-");
					conn.connect();
					int status = conn.getResponseCode();
					// Any 2xx status is accepted. A 206 appends at the saved offset, while a 200
					// means the whole body was sent, so writing restarts at 0.
					if (status / 100 == 2) {
						InputStream ins = conn.getInputStream();

						RandomAccessFile saveFile = new RandomAccessFile(tempPath, "rw");
						if (status == HttpURLConnection.HTTP_OK) {
							bytesReaded = 0;
						}
						// 定位到bytesReaded
						saveFile.seek(bytesReaded);
						// count is the next percent threshold that triggers a progress message,
						// and it rises by one after each message. Percentages of 0.5, 1.0 and 1.4
						// therefore send messages at 0.5 and 1.0 only.
						double count = bytesReaded / fileSize;

						if (!file.exists()) {
							file.mkdir();
						}
						byte[] bt = new byte[1024];
						do {
							int len = ins.read(bt, 0, 1024);
							// 写入已读字节数
							bytesReaded += len;
							double percent = ((float) bytesReaded / (float) fileSize) * 100;
							if (percent >= count) {
								Log.i("TAG", "读取字节循环中的count" + percent);
								count++;
								progress = (int) (((float) bytesReaded / (float) fileSize) * 100);
								handler.sendEmptyMessage(1);
							}
							// 读取结束，通知安装
							if (len <= 0) {
								handler.sendEmptyMessage(2);
								break;
							}
							// 数据写入本地磁盘
							saveFile.write(bt, 0, len);
						} while (!paused);
						saveFile.close();
						ins.close();
						conn.disconnect();

					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-2);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-2);
			}
		}
	}

	private void startDownloadThread() {

		// Only one download runs at a time. If a paused thread has not yet exited, a resume starts
		// nothing.
		if (downloadThread == null || !downloadThread.isAlive()) {
			downloadThread = new DownloadThread();
			downloadThread.start();
		}
	}

	private void installApk() {

		// The method returns silently if the file is missing and leaves the notification showing.
		File apkfile = new File(targetPath);
		if (!apkfile.exists()) {
			return;
		}
		notificationManager.cancel(notificationId);

		Intent i = new Intent(Intent.ACTION_VIEW);
		// The FileProvider content URI and the read grant let the installer open the private file.
		i.setDataAndType(FileProvider.getUriForFile(context, FileOpener.AUTHORITY, apkfile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // the context may be a receiver's
		context.startActivity(i);
	}

	private static boolean isInsideDir(String dir, String path) {
		try {
			String basePath = new File(dir).getCanonicalPath();
			// The trailing separator stops a sibling such as "/a/dl2/x" from matching the base
			// "/a/dl". An IOException counts as outside.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Wraps an empty Intent with request code 1; both shown callers pass flags 0.
	 */
	public PendingIntent buildPendingIntent(int flags) {

		return PendingIntent.getActivity(context, 1, new Intent(), flags);
	}

}
