/*
 * Downloads one file at a time over HTTP GET into a local file on a background thread, sharing its
 * state through a single static Downloader instance. downloadFile prepares the target file,
 * records the URL and starts a DownloadThread, which updates mProgress and mSpeed as bytes arrive.
 * Callers poll getProgress and getSpeed with the same URL, and can then pass the saved file to
 * installAPK.
 */
package com.lanvezo.vr.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download files from internet
 */
public class Downloader {
	private final static String TAG = "Downloader";
	/**
	 * Sole instance. Each downloadFile call overwrites its URL and file, so polling an earlier URL
	 * afterwards returns 0.
	 */
	static Downloader mdownloader = new Downloader();
	int mProgress = 0;
	int mSpeed = 0;
	String mUrl;
	File mOutFile;
	boolean mIsDownloading = false;

	/**
	 * Returns 1 when the output file cannot be opened, and 0 once the thread is started, before
	 * any data is fetched. Creating the file here lets that failure be returned to the caller
	 * directly.
	 */
	public static int downloadFile(String url, String path, String fileName) {
		File file = new File(path);

		if (!file.exists()) {
			file.mkdirs();
		}

		File outFile = new File(path, fileName);
		// [2] create (or truncate) the local output file
		FileOutputStream outBuf;
		try {
			outBuf = new FileOutputStream(outFile);
		} catch (FileNotFoundException e) {
			return 1;
		}
		try {
			outBuf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mdownloader.mOutFile = outFile;
		mdownloader.mUrl = url;
		// Reset before the thread starts so a poll right away does not show the previous
		// download's value.
		mdownloader.mProgress = 0;

		DownloadThread downloadThread = new DownloadThread(mdownloader);
		downloadThread.start();

		return 0;
	}

	/**
	 * 0 to 100 for the url last given to downloadFile; -1 once its download failed.
	 */
	public static int getProgress(String url) {
		int progress = 0;

		if (url != null && url.equals(mdownloader.mUrl)) {
			progress = mdownloader.mProgress;
		}

		return progress;
	}

	/**
	 * Bytes per second over the latest half-second window. It is 0 for any other URL and after the
	 * download ends.
	 */
	public static int getSpeed(String url) {
		int speed = 0;

		if (url != null && url.equals(mdownloader.mUrl)) {
			speed = mdownloader.mSpeed;
		}

		return speed;
	}

	/**
	 * Returns 1 if the file does not exist. Otherwise it asks the system to open the file as a
	 * package archive and returns 0 without waiting. NEW_TASK is needed because the activity is
	 * started from the application context.
	 */
	public static int installAPK(Activity activity, String fileName) {
		Log.e(TAG, "enter installAPK=" + fileName);
		int ret = 1;
		File apkFile = new File(fileName);
		if (!apkFile.exists()) {
			return ret;
		}

		Context context = activity.getApplicationContext();
		// install APK
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		ret = 0;
		return ret;
	}

	static class DownloadThread extends Thread {
		Downloader mDownloader;
		boolean mStop;

		DownloadThread(Downloader downloader) {
			mDownloader = downloader;
			mStop = false;
		}

		public void run() {
			// [1] connect to http server file
			InputStream inBuf = null;
			FileOutputStream outBuf = null;
			HttpURLConnection connection;
			try {
				URL url = new URL(mDownloader.mUrl);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
			} catch (Exception e) {
				Log.e("system", "message: " + e.getMessage() + ", cause: "
						+ e.getCause());
				mDownloader.mProgress = -1;
				return;
			}

			try {
				outBuf = new FileOutputStream(mDownloader.mOutFile);
				// If either stream fails, progress becomes -1 and the null check below skips the
				// copy loop.
				inBuf = connection.getInputStream();
			} catch (Exception e) {
				Log.e("system", "message: " + e.getMessage() + ", cause: "
						+ e.getCause());
				mDownloader.mProgress = -1;
				try {
					if (outBuf != null)
						outBuf.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				connection.disconnect();
			}

			if ((inBuf != null) && (outBuf != null)) {
				int fileSize = connection.getContentLength();
				// For a 250000-byte file this is 2500, so 125000 bytes received shows 50. A length
				// under 100 gives 0.
				int bytesPerPercent = fileSize / 100;
				int received = 0;
				int progress = 0;
				int oldReceived = 0;
				byte[] buffer = new byte[10240];
				int length = 0;
				boolean failed = false;

				long time = System.currentTimeMillis() + 500;
				// [3] redirect data stream
				while (true) {
					try {
						length = inBuf.read(buffer);
					} catch (IOException e) {
						failed = true;
						break;
					}

					if (length <= 0) {
						break;
					}

					try {
						outBuf.write(buffer, 0, length);
					} catch (IOException e) {
						failed = true;
						break;
					}

					received += length;

					if (System.currentTimeMillis() > time) {
						time = System.currentTimeMillis() + 500;
						// Bytes counted over about 500 ms, doubled to give a per-second rate:
						// 30000 bytes in the window gives 60000.
						mDownloader.mSpeed = (received - oldReceived) * 2;
						oldReceived = received;
					}

					// unknown or tiny content length gives no percentage
					if (bytesPerPercent > 0) {
						progress = received / bytesPerPercent;
						if (progress == 100) {
							// Held at 99 so that 100 is only set by the final check after the
							// stream ends.
							progress = 99;
						}
						mDownloader.mProgress = progress;
					}
					// delay 20ms for other thread
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// download finished; without a content length (-1) the end of the stream is the end
				if (received == fileSize || (fileSize < 0 && !failed)) {
					mDownloader.mProgress = 100;
					mDownloader.mSpeed = 0;
				} else { // a read or write failed, or the stream ended short
					mDownloader.mProgress = -1;
					mDownloader.mSpeed = 0;
				}

				try {
					inBuf.close();
					outBuf.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
