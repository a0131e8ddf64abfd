/*
 * Takes the user from an update offer to the installer. The notice dialog leads to a progress
 * dialog, and a worker thread streams the package into a cache directory. A final main-thread step
 * then either opens the installer or deletes the file and calls the CancleOperation. The volatile
 * stopped flag is shared between the dialog's cancel button and the worker. Every dialog change is
 * posted through handler, because the worker thread must not touch views.
 */
package com.dorraro.shoes.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dorraro.shoes.bean.SoftInfo;

/**
 * Offers a newer release; "update" downloads the package with a progress dialog and hands it to
 * the installer, "cancel" (or a failed or stopped download) calls the CancleOperation.
 */
public class UpdateManager {
	private static final String APK_NAME = "update.apk";

	private final Context context;
	private final SoftInfo softInfo;
	private final CancleOperation cancleOperation;
	private final Handler handler;
	private ProgressDialog progressDialog;
	private volatile boolean stopped;

	public interface CancleOperation {
		void cancleClicked();
	}

	public UpdateManager(Context context, SoftInfo softInfo, CancleOperation cancleOperation) {
		this.context = context;
		this.softInfo = softInfo;
		this.cancleOperation = cancleOperation;
		// Bound to the context's main looper, so posts from the download thread run on the UI
		// thread, whichever thread created this object.
		this.handler = new Handler(context.getMainLooper());
	}

	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage(softInfo.getMessage());
		// Back and outside touches cannot dismiss the dialog, so the user always picks one of the
		// two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		// Both labels lead to the same cancel(); what a refused forced update does is left to the
		// CancleOperation.
		builder.setNegativeButton(softInfo.isForceUpdate() ? "退出" : "以后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancel();
					}
				});
		builder.create().show();
	}

	private void showDownloadDialog() {
		// Reset so that an earlier stop does not end a new download at once.
		stopped = false;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载更新");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The worker checks this before each read, so it stops after the chunk in
						// progress.
						stopped = true;
					}
				});
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}, "update-download").start();
	}

	private void download() {
		File dir = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable; the internal
		// cache is then used.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		final File apk = new File(dir, APK_NAME);
		HttpURLConnection conn = null;
		boolean done = false;
		try {
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(HttpUtil.toUri(softInfo.getUrl()).toString()).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length, and the progress bar then never moves.
			final int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				int count = 0;
				int n;
				while (!stopped && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					count += n;
					if (length > 0) {
						// The long product avoids int overflow: 31,457,280 bytes times 100 is past
						// Integer.MAX_VALUE. Halfway through a 2,000,000-byte file gives 50.
						final int percent = (int) (count * 100L / length);
						handler.post(new Runnable() {
							public void run() {
								progressDialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A stop by the user is not a success, even though the loop ended normally.
			done = !stopped;
		} catch (Exception e) {
			Log.w("UpdateManager", "download failed: " + softInfo.getUrl(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		final boolean ok = done;
		handler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				if (ok) {
					install(apk);
				} else {
					apk.delete();
					// No failure message is shown when the user stopped the download.
					if (!stopped) {
						Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					}
					cancel();
				}
			}
		});
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required because the context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void cancel() {
		if (cancleOperation != null) {
			cancleOperation.cancleClicked();
		}
	}
}
