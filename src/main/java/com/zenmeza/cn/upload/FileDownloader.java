/*
 * Fetches a file from the app's server into the cache directory on a background thread and hands
 * the result back on the caller's thread. download pairs a Handler with a worker thread that calls
 * fetchFile, which skips the network when a cached file of the same name already exists.
 */
package com.zenmeza.cn.upload;

import android.os.Handler;
import android.os.Message;

import com.zenmeza.cn.util.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class FileDownloader {

	private static FileDownloader instance = null;

	private FileDownloader() {

	}

	public static FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}

	public void download(final String path, final DownloadListener listener) {

		// Bound to the calling thread's looper, so onDownloaded runs there, and download must be
		// called from a looper thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// obtainMessage(0, file) leaves arg1 at 0, so the listener is always called, with
				// null when the fetch failed.
				if (msg.arg1 == 0) {
					File file = (File) msg.obj;
					listener.onDownloaded(file, path);
				}
				super.handleMessage(msg);
			};
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = fetchFile(path);
				Message msg = handler.obtainMessage(0, file);
				handler.sendMessage(msg);
			}
		}).start();
	}

	public File fetchFile(String url) {

		File file = null;
		try {
			// The cache name is the text after the last slash, so img/a/b.png becomes
			// cacheDir/b.png, and URLs with the same ending share one file.
			file = new File(FileUtils2.cacheDir + "/" + url.substring(url.lastIndexOf("/") + 1, url.length()));
			if (!file.exists()) {
				InputStream is = new URL("https://www.app.example:8888/" + url).openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) >= 0) {
					out.write(buffer, 0, len);
				}
				byte[] res = out.toByteArray();
				FileUtils.writeByteArrayToFile(file, res);
				return file;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	public interface DownloadListener {

		void onDownloaded(File file, String url);
	}
}
