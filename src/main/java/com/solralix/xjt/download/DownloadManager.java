/*
 * Keeps a single manager whose handler is replaced on every getInstance call. download records the
 * url in DbOperator before starting its thread, and that row is what stops a second download of
 * the same url.
 */
package com.solralix.xjt.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solralix.xjt.db.DbOperator;
import com.solralix.xjt.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files into the app's download folder, one thread each. The handler gets message 5 with
 * "url" and "progress" (percent) as the file comes in, and 2 with "url" and "path" when it is done.
 */
public class DownloadManager {
	private static DownloadManager instance;
	private Handler handler;

	public static synchronized DownloadManager getInstance(Handler handler) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		// Every running download sends to the handler set most recently, not to the one passed
		// when it started.
		instance.handler = handler;
		return instance;
	}

	public void download(final String url) {
		final DbOperator db = DbOperator.getDBOInstance();
		// The row stays after a successful download and is removed only by removeItem or by a
		// failure, so a finished url is not fetched again.
		if (db.hasDownloadItem(url)) {
			return;
		}
		File dir = new File(Utils.getBaseFilePath(), "download");
		dir.mkdirs();
		// The file name is the text after the last '/', so ".../files/app.apk" gives "app.apk". A
		// url without '/' uses the whole url as the name.
		final File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		db.addDownloadItem(url, file.getAbsolutePath());
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n, done = 0, sent = -1;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// The product is computed as a long so that large files cannot overflow an
						// int. With length 2,000,000 and done 1,000,000 it gives 50. An unknown
						// length of -1 keeps progress at 0.
						int progress = length > 0 ? (int) (done * 100L / length) : 0;
						// Sending only when the percent changes limits progress messages to at
						// most 101.
						if (progress != sent) {
							sent = progress;
							send(5, url, "progress", progress);
						}
					}
					out.close();
					in.close();
					send(2, url, "path", file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing the row lets a later call start this url again. No message reaches
					// the handler when a download fails.
					removeItem(url);
				}
			}
		}).start();
	}

	private void send(int what, String url, String key, Object value) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("url", url);
		if (value instanceof Integer) {
			data.putInt(key, (Integer) value);
		} else {
			data.putString(key, (String) value);
		}
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void removeItem(String url) {
		DbOperator.getDBOInstance().deleteDownloadItem(url);
	}
}
