/*
 * HttpData runs a GET on a new background thread and hands the result back on the main looper.
 * showShare opens the system chooser to share plain text.
 */
package com.fenvatra.mimimanga.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class MiMiTool {

	/**
	 * 在子线程请求 url, 在 UI 线程回调 onCompleted (失败时为 "")
	 */
	public static void HttpData(final String url, final IOnDataLister lister) {
		// The Handler is bound to the main looper, so onCompleted runs on the UI thread whichever
		// thread calls HttpData.
		final Handler mHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = HttpTools.getUrl(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						lister.onCompleted(result);
					}
				});
			}
		}).start();
	}

	/**
	 * 系统分享: 标题、内容和链接 (imageUrl 不能作为文本分享的附件)
	 */
	public static void showShare(Context context, String title, String text, String imageUrl,
			String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Text and link are joined with one space into the shared body; imageUrl is not used.
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		context.startActivity(Intent.createChooser(intent, title));
	}
}
