// Stand-in for the AndBase library's AbHttpUtil (not served by any registry): downloads a URL into the image download folder over HttpURLConnection.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ab.util.AbFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbHttpUtil {

	private static AbHttpUtil instance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private int mTimeout = 10000;

	private AbHttpUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil(context);
		}
		return instance;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void get(String url, AbFileHttpResponseListener listener) {
		get(url, null, listener);
	}

	/**
	 * Saves the body to AbFileUtil.getImageDownloadDir + getCacheFileNameFromUrl(url) + the URL's
	 * extension (from its last '.'). The app never passes params (always null).
	 */
	public void get(final String url, Object params, final AbFileHttpResponseListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				File file = new File(AbFileUtil.getImageDownloadDir(mContext)
						+ AbFileUtil.getCacheFileNameFromUrl(url)
						+ url.substring(url.lastIndexOf(".")));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(mTimeout);
					conn.setReadTimeout(mTimeout);
					code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						throw new Exception("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
					final int status = code;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(status, file);
							listener.onFinish();
						}
					});
				} catch (final Exception e) {
					final int status = code;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure(status, e.getMessage(), e);
							listener.onFinish();
						}
					});
				}
			}
		});
	}
}
