/*
 * Pages a list of image entries in a ViewPager. Creating a page starts a download of its img URL
 * through the download manager and sends a view-count request for its id. The download callback
 * then decodes the saved file and sets it on the ImageView registered under that URL. maps links
 * URLs to live ImageViews and listMap links them to decoded bitmaps; destroyItem and clear recycle
 * those bitmaps and drop the entries.
 */
package com.fenvatra.mimimanga.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.DownLoadManager;
import com.fenvatra.mimimanga.util.DownloadBack;
import com.fenvatra.mimimanga.util.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends PagerAdapter {
	private Activity mContext;
	private LayoutInflater lay;
	private DownLoadManager manager;
	/**
	 * Maps a URL to the ImageView that waits for or shows it; entries are added in instantiateItem
	 * and removed in destroyItem or clear.
	 */
	private Map<String, Object> maps;
	/**
	 * Maps a URL to the bitmap decoded for it, so the bitmap can be recycled when its page goes
	 * away.
	 */
	private Map<String, Bitmap> listMap;
	private List<Map<String, String>> mDatas = new ArrayList<Map<String, String>>();

	public ImageAdapter(Activity context) {
		this.mContext = context;
		lay = LayoutInflater.from(mContext);
		manager = DownLoadManager.newInstance();
		maps = new HashMap<String, Object>();
		listMap = new HashMap<String, Bitmap>();

		manager.setDownloadCallBack(new DownloadBack() {
			@Override
			public void onLoading(String url, long totalSize, long currentSize) {
				super.onLoading(url, totalSize, currentSize);
			}

			@Override
			public void onSuccess(String url) {
				super.onSuccess(url);
				if (url != null) {
					ImageView imgImageView = (ImageView) maps.get(url);
					if (imgImageView != null) {
						String name = url.substring(url.lastIndexOf("/"));
						File file = new File(Global.mPath, name);
						Bitmap mapBitmap = Global
								.decodeFile(file.getPath());
						listMap.put(url, mapBitmap);
						imgImageView.setImageBitmap(mapBitmap);
					}
				}
			}

			@Override
			public void onFailure(String url) {
				super.onFailure(url);
			}
		});

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Bitmaps are recycled only while the page's view is still registered, so a second destroy
		// for the same URL does nothing.
		// The page keeps its own URL, since addData may have replaced the list since it was made.
		String url = (String) ((View) object).getTag();
		if (url != null) {
			ImageView imgImageView = (ImageView) maps.get(url);
			if (imgImageView != null) {
				maps.remove(url);
				Bitmap bitmap = listMap.get(url);
				if (bitmap != null) {
					Log.e("tag", "==2222===>>>>>");
					bitmap.recycle();
					listMap.remove(url);
				}
			}
		}
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View myview = lay.inflate(R.layout.img_load_item, null);
		ImageView img = (ImageView) myview.findViewById(R.id.ivview);
		String url = mDatas.get(position).get("img");
		// This runs on every page creation, so a page that is destroyed and created again is
		// counted again.
		updateCount(mDatas.get(position).get("id"));
		manager.download(url);
		maps.put(url, img);
		myview.setTag(url);
		view.addView(myview, 0);
		return myview;
	}

	public void addData(List<Map<String, String>> adatas) {
		// Replaces the whole list rather than appending, so positions now refer to the new
		// entries.
		mDatas.clear();
		mDatas.addAll(adatas);
		notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	public void clear() {
		// Recycles every decoded bitmap, including bitmaps of pages still attached. It then drops
		// all URL-to-view links, so later download callbacks find no view.
		for (Bitmap v : listMap.values()) {
			if (v != null) {
				v.recycle();
			}
		}
		System.gc();
		listMap.clear();
		maps.clear();
	}

	private void updateCount(final String id) {
		// A new queue is made for each call. The reply is only logged, so the adapter's state does
		// not change.
		AbTaskQueue abTaskQueue = new AbTaskQueue();

		AbTaskItem item = new AbTaskItem(new AbTaskListener() {
			@Override
			public void get() {
				super.get();
				String url = "http://www.comics.example/?c=info&m=wallpaper&type=detail&id="
						+ id;
				String result = HttpTools.getUrl(url);
				Log.e("tag", "===>result=" + result);
			}
		});
		abTaskQueue.execute(item);
	}
}
