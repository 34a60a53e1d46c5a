/*
 * Base class for download listeners. A worker thread calls the send methods, and each one posts a
 * call to the matching on method on the main looper. Subclasses override only the callbacks they
 * need; the defaults do nothing.
 */
package com.fenvatra.mimimanga.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 下载回调: send*Message 可在任意线程调用, on* 在 UI 线程执行
 */
public abstract class DownloadBack {
	/**
	 * Bound to the main looper explicitly, so instances can be created on any thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void sendLoadMessage(final String url, final long totalSize, final long currentSize) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onLoading(url, totalSize, currentSize);
			}
		});
	}

	public void sendSuccessMessage(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(url);
			}
		});
	}

	public void sendFailureMessage(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(url);
			}
		});
	}

	public void onLoading(String url, long totalSize, long currentSize) {
	}

	public void onSuccess(String url) {
	}

	public void onFailure(String url) {
	}
}
