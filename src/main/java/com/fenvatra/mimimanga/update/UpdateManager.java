/*
 * Drives an in-app update. checkUpdate fetches a JSON version record on a worker thread and, if
 * its version is higher than the installed versionCode, posts a prompt to the handler's thread.
 * Accepting opens a progress dialog and downloads the apk on another thread into external storage,
 * posting progress to the dialog. At the end the dialog is closed, and unless the download was
 * cancelled or failed, the package installer is started. mHandler, mProgress, mDownloadDialog and
 * cancelUpdate are shared between the UI thread and the download thread.
 */
package com.fenvatra.mimimanga.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.tool.HttpTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 检查新版本: 服务器的 version 大于本机 versionCode 时提示, 确认后下载 url 的 apk 并安装
 */
public class UpdateManager {
	private static final String VERSION_URL = "http://www.comics-portal.example/?c=info&m=version";
	private Context mContext;
	/**
	 * Created without a looper argument, so it binds to the thread that constructs the manager;
	 * that must be the UI thread for the posted dialogs and progress updates to run there.
	 */
	private Handler mHandler = new Handler();
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Set by the cancel button and checked by the download loop before each chunk; nothing sets it
	 * back to false.
	 */
	private boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed request returns an empty string, which JSONObject rejects, so
					// network errors and missing fields both end in the catch and no dialog is
					// shown.
					JSONObject obj = new JSONObject(HttpTools.getUrl(VERSION_URL));
					int version = obj.getInt("version");
					final String url = obj.getString("url");
					int current = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
					// An equal or older server version shows nothing.
					if (version > current) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showNoticeDialog(url);
							}
						});
					}
				} catch (Exception e) {
					Log.e("tag", "==>checkUpdate " + e.getMessage());
				}
			}
		}).start();
	}

	private void showNoticeDialog(final String url) {
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.soft_update_title)
		.setMessage("检测到新版本，立即更新吗")
		.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog(url);
			}
		})
		.setNegativeButton(R.string.soft_update_later, null)
		.create().show();
	}

	private void showDownloadDialog(final String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
		.setTitle(R.string.soft_updating)
		.setView(v)
		.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelUpdate = true;
			}
		})
		.create();
		mDownloadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk(url);
			}
		}).start();
	}

	private void downloadApk(String url) {
		final File apk = new File(Environment.getExternalStorageDirectory(),
				url.substring(url.lastIndexOf("/") + 1));
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apk);
			byte[] buf = new byte[2048];
			int count = 0, len;
			while (!cancelUpdate && (len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				// Percent done from the Content-Length header: 512000 of 2048000 bytes gives 25.
				// The multiplication is done in long so large files do not overflow, and an
				// unknown length of -1 keeps the bar at 0.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			fos.close();
			is.close();
			// A cancel also ends the loop without an exception, so done must check cancelUpdate;
			// only a full, uncancelled read leads to installation.
			done = !cancelUpdate;
		} catch (Exception e) {
			Log.e("tag", "==>downloadApk " + e.getMessage());
		}
		final boolean install = done;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog is dismissed on every outcome, including failure.
				mDownloadDialog.dismiss();
				if (install) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK is required when mContext is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
	}
}
