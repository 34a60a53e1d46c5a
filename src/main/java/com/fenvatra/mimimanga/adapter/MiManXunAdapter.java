/*
 * Shows a list of articles, each with a title, a release and time line, a browse count, a
 * description and a thumbnail. Thumbnails load through the jcodecraeer ImageLoader backed by this
 * adapter's own LruCache, which is sized in kilobytes to one fifth of the heap limit. Non-empty
 * relative image paths are prefixed with the site root. Row taps go to the listener by position,
 * and recyleBitmap frees cached thumbnails for rows outside a given range.
 */
package com.fenvatra.mimimanga.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.imageloader.ImageLoader;
import com.jcodecraeer.imageloader.SystemUtils;
import com.fenvatra.mimimanga.MiMiMantuFragmentWall;
import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.view.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MiManXunAdapter extends BaseAdapter {
	private List<Map<String, String>> datas;
	private LayoutInflater lay;
	private final int maxMemory = (int) Runtime.getRuntime().maxMemory();
	private final int cacheSize = maxMemory / 1024 / 5;
	private ImageLoader mLoader;
	private MiMiMantuFragmentWall.OnPosClickListener listener;
	private LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes entries in kilobytes to match cacheSize. A bitmap with 360 row bytes and 90
			// rows counts as 32400 / 1024 = 31.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	public MiManXunAdapter(Context context, MiMiMantuFragmentWall.OnPosClickListener alistener) {
		listener = alistener;
		datas = new ArrayList<Map<String, String>>();
		lay = LayoutInflater.from(context);

		mLoader = new ImageLoader(context, mLruCache);
		mLoader.setIsUseMediaStoreThumbnails(false);
		mLoader.setRequiredSize(90);

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = lay.inflate(R.layout.mimi_manxun_item, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.info = (TextView) convertView.findViewById(R.id.info);
			viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			viewHolder.likenum = (TextView) convertView
					.findViewById(R.id.likenum);
			viewHolder.img = (RoundedImageView) convertView
					.findViewById(R.id.img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(datas.get(position).get("title"));
		// Release and time are joined with three spaces, and a missing key shows as the text null.
		viewHolder.info.setText(datas.get(position).get("release") + "   "
				+ datas.get(position).get("time"));
		viewHolder.likenum.setText(datas.get(position).get("browse"));
		viewHolder.content.setText(datas.get(position).get("describe"));

		String urlString = datas.get(position).get("image");
		// Only a non-empty relative path gets the site root; full URLs pass through unchanged.
		if (!urlString.equals("") && !urlString.startsWith("http")) {
			urlString = "http://www.comics.example/" + urlString;
		}

		if (SystemUtils.getSystemVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			viewHolder.img.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mLoader.DisplayImage(urlString, viewHolder.img, viewHolder.pb);
		viewHolder.rl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the position this row was bound to most recently.
				listener.onClick(position);
			}
		});
		return convertView;
	}

	public void addData(List<Map<String, String>> aDatas) {
		// Appends the caller's entries; later additions to the caller's list don't reach the
		// adapter.
		datas.addAll(aDatas);
		notifyDataSetChanged();
	}

	public void recyleBitmap(int first, int end) {
		// Keeps rows first through end-1 cached and recycles the rest. An end past the last row
		// skips the second loop, and a first of 0 skips the first loop.
		for (int i = 0; i < first; i++) {
			recyle(i);
		}

		for (int i = end; i < datas.size(); i++) {
			recyle(i);
		}

	}

	public  void recyle(int index) {
		// Rebuilds the URL the way getView does to get the cache key. The bitmap is removed before
		// it is recycled, so the cache no longer returns it.
		String url = datas.get(index).get("image");
		if (!url.startsWith("http")) {
			url = "http://www.comics.example/" + url;
		}

		Bitmap bmpBitmap = mLruCache.get(url);
		if (bmpBitmap != null) {
			mLruCache.remove(url);
			bmpBitmap.recycle();
		}
	}

	private class ViewHolder {
		TextView name;
		TextView info;
		TextView content;
		TextView likenum;
		RoundedImageView img;
		ProgressBar pb;
		RelativeLayout rl_item;
	}
}
