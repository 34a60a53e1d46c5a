/*
 * Runs the listener's onGet on this background thread, then posts onUpdate to the handler's
 * thread, so fetching stays off that thread and the result is applied on it.
 */
package com.fenvatra.mimimanga;

import android.os.Handler;

public class LoadDataThread extends Thread {

	public interface OnDownloadListener {
		void onGet();
		void onUpdate();
	}
	private Handler mHandler;
    private OnDownloadListener mDownloadListener;
    
	public LoadDataThread(Handler mHandler, OnDownloadListener listener) {
		super();
		this.mHandler = mHandler;
		this.mDownloadListener = listener;
	}
	
	@Override
	public void run() {
		mDownloadListener.onGet();
		
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				mDownloadListener.onUpdate();
			}
		});
		super.run();
	}
}
