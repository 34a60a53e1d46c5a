// Stand-in for the AndBase library's AbFileDownloader (not served by any registry): downloads a DownFile into the file download folder, reporting progress.
package com.ab.download;

import android.content.Context;

import com.ab.util.AbFileUtil;

import java.io.File;

public class AbFileDownloader {

	private final Context mContext;
	private final DownFile mDownFile;
	private AbDownloadThread mThread;
	private volatile boolean flag = true;

	/** One thread always does the work, whatever threadNum says (the app passes 1). */
	public AbFileDownloader(Context context, DownFile downFile, int threadNum) {
		mContext = context;
		mDownFile = downFile;
	}

	/**
	 * Downloads on this (background) thread's watch: blocks until the file is complete, failed or
	 * stopped, reporting the size about once a second. Without a path set, the file is saved as
	 * getFileDownloadDir + the URL's last path segment (where LrcProcess looks for lyrics).
	 * Afterwards the state is 1 when complete, 3 when failed, and left as the caller set it when
	 * stopped.
	 */
	public void download(AbDownloadProgressListener listener) throws InterruptedException {
		String url = mDownFile.getDownUrl();
		if (mDownFile.getDownPath() == null) {
			mDownFile.setDownPath(AbFileUtil.getFileDownloadDir(mContext)
					+ url.substring(url.lastIndexOf("/")));
		}
		mThread = new AbDownloadThread(mDownFile, new File(mDownFile.getDownPath()));
		mThread.start();
		while (mThread.isAlive()) {
			mThread.join(1000);
			if (flag && listener != null) {
				listener.onDownloadSize(mDownFile.getDownLength());
			}
		}
		if (mThread.isFinished()) {
			mDownFile.setState(1);
		} else if (flag) {
			mDownFile.setState(3);
		}
	}

	/** false stops progress reports (the thread's own flag stops the transfer). */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public AbDownloadThread getThreads() {
		return mThread;
	}
}
