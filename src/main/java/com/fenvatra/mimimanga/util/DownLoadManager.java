/*
 * Downloads URLs into the Global.mPath folder, one background thread per download call. A file's
 * name is taken from the URL text after its last slash. If that file already exists, nothing is
 * fetched and success is reported. A DownloadBack registered through setDownloadCallBack receives
 * progress, success and failure messages, and all of them arrive on the download thread, not the
 * caller's.
 */
package com.fenvatra.mimimanga.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件类下载
 */
public class DownLoadManager {
	/**
	 * Overwritten by each newInstance call; it is never read in this class.
	 */
	private static DownLoadManager downLoadManager = null;
	private DownloadBack downloadBack = null;

	/**
	 * The folder is made with a single mkdir, so its parent must already exist.
	 */
	public DownLoadManager() {
		File folder = new File(Global.mPath);
		if (!folder.exists())
			folder.mkdir();
	}

	// 得到实例
	public static DownLoadManager newInstance() {
		// Each call builds a fresh manager, so a callback set on an earlier instance does not
		// carry over.
		downLoadManager = new DownLoadManager();
		return downLoadManager;
	}

	public void setDownloadCallBack(DownloadBack aBack) {
		downloadBack = aBack;
	}

	// 文件下载
	public void download(String url) {
		// Returns at once; the result comes only through the callback.
		DownloadThread dt = new DownloadThread(url);
		dt.start();
	}

	private class DownloadThread extends Thread {

		private String strUrl;

		public DownloadThread(String strUrl) {
			this.strUrl = strUrl;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(strUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10 * 1000);
				InputStream is = conn.getInputStream();
				// A null stream, a false write result and any exception all report failure; only a
				// completed or already present file reports success.
				if (is == null) {
					if (downloadBack != null) {
						downloadBack.sendFailureMessage(strUrl);
					}
				} else {
					// 将输入流保存成文件
					boolean flag = inputStream2File(conn.getInputStream(), strUrl, conn.getContentLength());
					conn.disconnect();
					if (flag) {
						if (downloadBack != null) {
							downloadBack.sendSuccessMessage(strUrl);
						}
					} else {
						if (downloadBack != null) {
							downloadBack.sendFailureMessage(strUrl);
						}
					}
				}
			} catch (Exception e) {
				if (downloadBack != null) {
					downloadBack.sendFailureMessage(strUrl);
				}
			}
			super.run();
		}
	}

	/**
	 * 返回一个InputStream，通过这个流，可以编写一个文件。
	 */
	public static InputStream getInputStream(String strurl) {
		// Returns an open stream that the caller must close, or null on any failure.
		InputStream is = null;
		try {
			URL url = new URL(strurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			is = conn.getInputStream();
		} catch (Exception e) {
			is = null;
		}
		return is;
	}

	/**
	 * 将一个InputStream写入到file中去
	 */
	private boolean inputStream2File(InputStream is, String url, long length) {
		boolean flag = false;
		FileOutputStream os = null;
		File file = null;
		try {
			// The name keeps the leading slash, which File joins onto the folder path.
			String name = url.substring(url.lastIndexOf("/"));
			file = new File(Global.mPath, name);
			// The return here still runs the finally block, so the input stream is closed.
			if (file.exists()) {
				flag = true;
				return flag;
			} else {
				os = new FileOutputStream(file);
				byte[] buffer = new byte[2048];
				int len = -1;
				long downloadfilesize = 0l;
				// Reports the running byte count after each 2048-byte chunk against the total
				// length, which is -1 when the server sends no length.
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					downloadfilesize += len;
					if (downloadBack != null) {
						downloadBack.sendLoadMessage(url, length, downloadfilesize);
					}

				}
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
			// A file cut short is removed, so the next download fetches it again.
			if (os != null) {
				file.delete();
			}
		} finally
		// 很好的习惯，关闭IO流。
		{
			try {
				is.close();
			} catch (IOException e) {
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		return flag;
	}
}
