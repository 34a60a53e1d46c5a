// Stand-in for com.jcodecraeer.imageloader.ImageLoader (jcodecraeer's image loader library): downloads, scales and caches bitmaps for list rows.
package com.jcodecraeer.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps decoded bitmaps in the LruCache it is given and ignores the Context. On a miss it
 * downloads the URL on a new thread and decodes it with a power-of-two sample size. It then posts
 * the bitmap to the main thread, where it is shown only if the view still maps to that URL.
 */
public class ImageLoader {
	private LruCache<String, Bitmap> mLruCache;
	private int mRequiredSize = 100;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// the URL each view shows last, so a recycled row keeps only its newest image
	private Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context, LruCache<String, Bitmap> lruCache) {
		mLruCache = lruCache;
	}

	// the app passes only web URLs, never files the media store could give thumbnails of
	public void setIsUseMediaStoreThumbnails(boolean use) {
	}

	public void setRequiredSize(int size) {
		mRequiredSize = size;
	}

	public void DisplayImage(final String url, final ImageView imageView, final ProgressBar progressBar) {
		mViews.put(imageView, url);
		Bitmap cached = mLruCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			progressBar.setVisibility(View.GONE);
			return;
		}
		imageView.setImageDrawable(null);
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap != null) {
					mLruCache.put(url, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(mViews.get(imageView))) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			byte[] data = out.toByteArray();
			// halve the size while both sides stay at least the required size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int scale = 1;
			while (options.outWidth / (scale * 2) >= mRequiredSize
					&& options.outHeight / (scale * 2) >= mRequiredSize) {
				scale *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.e("tag", "ImageLoader " + url + ": " + e);
			return null;
		}
	}
}
