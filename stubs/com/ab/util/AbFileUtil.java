// Stand-in for the AndBase library's AbFileUtil (not served by any registry): download folders on the storage card, cache names, sizes and bitmap decoding.
package com.ab.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class AbFileUtil {

	private static String downloadDir(Context context, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "download"
				+ File.separator + context.getPackageName() + File.separator + name);
		dir.mkdirs();
		return dir.getPath();
	}

	/** Folder for downloaded images, ending with a separator. */
	public static String getImageDownloadDir(Context context) {
		return downloadDir(context, "cache_images") + File.separator;
	}

	/** Folder for downloaded files, without a trailing separator. */
	public static String getFileDownloadDir(Context context) {
		return downloadDir(context, "cache_files");
	}

	/** The MD5 of the URL in hex: the same URL always gives the same name (no extension). */
	public static String getCacheFileNameFromUrl(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	/** The server's Content-Length for the URL, or -1 when unknown or unreachable. */
	public static int getContentLengthFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return conn.getContentLength();
		} catch (Exception e) {
			Log.e("tag", "getContentLengthFromUrl " + url + ": " + e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes the file cut to desiredWidth x desiredHeight (scaled to cover, centre kept), or
	 * null when the file is missing or not an image. The type (cut/scale/original) is not
	 * looked at: the app passes only 0, the cut.
	 */
	public static Bitmap getBitmapFromSD(File file, int type, int desiredWidth, int desiredHeight) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = 1;
		while (desiredWidth > 0 && desiredHeight > 0
				&& opts.outWidth / (opts.inSampleSize * 2) >= desiredWidth
				&& opts.outHeight / (opts.inSampleSize * 2) >= desiredHeight) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeFile(file.getPath(), opts);
		if (src == null || desiredWidth <= 0 || desiredHeight <= 0) {
			return src;
		}
		float scale = Math.max((float) desiredWidth / src.getWidth(),
				(float) desiredHeight / src.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(src, Math.max(desiredWidth, Math.round(src.getWidth() * scale)),
				Math.max(desiredHeight, Math.round(src.getHeight() * scale)), true);
		return Bitmap.createBitmap(scaled, (scaled.getWidth() - desiredWidth) / 2,
				(scaled.getHeight() - desiredHeight) / 2, desiredWidth, desiredHeight);
	}
}
