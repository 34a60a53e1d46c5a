// Stand-in for the AndBase library's AbDownloadThread (not served by any registry): copies the URL's body into the file until done or stopped.
package com.ab.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbDownloadThread extends Thread {

	private final DownFile mDownFile;
	private final File mSaveFile;
	private volatile boolean flag = true;
	private volatile boolean finished = false;

	public AbDownloadThread(DownFile downFile, File saveFile) {
		mDownFile = downFile;
		mSaveFile = saveFile;
	}

	/** false stops the download at the next block. */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/** true once the whole body is in the file. */
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mDownFile.getDownUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(mSaveFile);
			byte[] buf = new byte[8192];
			int n;
			mDownFile.setDownLength(0);
			while (flag && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				mDownFile.setDownLength(mDownFile.getDownLength() + n);
			}
			out.close();
			in.close();
			finished = flag;
		} catch (Exception e) {
			Log.e("tag", "AbDownloadThread " + mDownFile.getDownUrl() + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
