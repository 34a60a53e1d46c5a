/*
 * Shows image groups, each with a picture scaled to a fixed column width in its source aspect
 * ratio, plus title, time, author name and avatar. Group pictures load through the jcodecraeer
 * ImageLoader backed by this adapter's LruCache, and avatars load through AbImageLoader. Relative
 * paths are prefixed with the site root. Tapping a group whose num is nonzero opens
 * MiMiMantuDetailActivity, and recyleBitmap frees cached pictures outside a visible range.
 */
package com.fenvatra.mimimanga.adapter;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.jcodecraeer.imageloader.ImageLoader;
import com.jcodecraeer.imageloader.SystemUtils;
import com.fenvatra.mimimanga.MiMiMantuDetailActivity;
import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.view.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManTuNewLastAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mLayoutInflater = null;
	private List<Map<String, String>> mList = null;
	private AbImageLoader imageLoader;
	private int itemwi = 0;
	private final int maxMemory = (int) Runtime.getRuntime().maxMemory();
	/**
	 * The cache budget is in kilobytes, one fifth of the heap limit: a 64 MB heap gives 67108864 /
	 * 1024 / 5 = 13107.
	 */
	private final int cacheSize = maxMemory / 1024 / 5;
	private ImageLoader mLoader;
	private LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts each entry in kilobytes to match cacheSize; without this override LruCache
			// counts each entry as 1.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	public ManTuNewLastAdapter(Activity context, int awidth) {
		mList = new ArrayList<Map<String, String>>();
		itemwi = awidth;
		mActivity = context;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = AbImageLoader.newInstance(context);
		imageLoader.setEmptyImage(R.drawable.image_error);
		imageLoader.setMaxWidth(Global.dip2px(mActivity, 30));
		imageLoader.setMaxHeight(Global.dip2px(mActivity, 30));

		mLoader = new ImageLoader(context, mLruCache);
		mLoader.setIsUseMediaStoreThumbnails(false);
		mLoader.setRequiredSize(itemwi);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.mantu_newlast_item,
					null);
			viewHolder.miView = (SelectableRoundedImageView) convertView
					.findViewById(R.id.ivview);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pba);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.rl_view = (RelativeLayout) convertView
					.findViewById(R.id.rl_view);
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewHolder.ivAuthor = (SelectableRoundedImageView) convertView
					.findViewById(R.id.iv_author);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String url = mList.get(pos).get("image");
		// image_w and image_h must both parse as integers, or parseInt throws.
		int wi = Integer.parseInt(mList.get(pos).get("image_w"));
		int he = Integer.parseInt(mList.get(pos).get("image_h"));
		double ratio = he * 1.0 / wi;
		// The height keeps the source aspect ratio at the column width. A 600x900 image in a 300
		// px column gives ratio 1.5 and height 450.
		int addHeight = (int) (itemwi * ratio);

		ViewGroup.LayoutParams par = viewHolder.rl_view.getLayoutParams();
		par.width = itemwi;
		par.height = addHeight;

		// recyle builds the same prefixed URL, so its cache keys match the ones used here.
		if (!url.startsWith("http")) {
			url = "http://www.comics.example/" + url;
		}

		if (SystemUtils.getSystemVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			viewHolder.miView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		}

		mLoader.DisplayImage(url, viewHolder.miView, viewHolder.pb);

		viewHolder.rl_view.setLayoutParams(par);
		viewHolder.title.setText(mList.get(pos).get("title"));
		viewHolder.time.setText(mList.get(pos).get("time"));
		viewHolder.nickname.setText(mList.get(pos).get("nikename"));

		String uString = mList.get(pos).get("user_img");
		// An empty avatar path passes through unchanged instead of becoming the bare site root.
		if (!uString.equals("") && !uString.startsWith("http")) {
			uString = "http://www.comics.example/" + uString;
		}

		imageLoader.display(viewHolder.ivAuthor, uString);

		viewHolder.rl_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// num must be numeric; a group with zero items only shows a toast.
				String cartoonNum = mList.get(pos).get("num");
				int num = Integer.parseInt(cartoonNum);
				if (num == 0) {
					Toast.makeText(mActivity, "该组下暂无漫图", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(mActivity,
							MiMiMantuDetailActivity.class);
					intent.putExtra("title", mList.get(pos).get("title"));
					intent.putExtra("id", mList.get(pos).get("id"));
					intent.putExtra("type", 1);
					mActivity.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	public void addData(List<Map<String, String>> datas) {
		// Appends, so pages of results accumulate.
		mList.addAll(datas);
		notifyDataSetChanged();
	}

	public void recyleBitmap(int first, int end) {
		// Keeps indices first to end-1 and recycles the rest. With first=3, end=8 and 20 rows,
		// rows 0-2 and 8-19 are freed.
		for (int i = 0; i < first; i++) {
			recyle(i);
		}

		for (int i = end; i < mList.size(); i++) {
			recyle(i);
		}

	}

	public void recyle(int index) {
		// The bitmap is removed from the cache before it is recycled, so later lookups for this
		// URL miss and reload. An index with nothing cached does nothing.
		String url = mList.get(index).get("image");
		if (!url.startsWith("http")) {
			url = "http://www.comics.example/" + url;
		}

		Bitmap bmpBitmap = mLruCache.get(url);
		if (bmpBitmap != null) {
			mLruCache.remove(url);
			bmpBitmap.recycle();
		}
	}

	private static class ViewHolder {
		SelectableRoundedImageView miView;
		TextView title;
		ProgressBar pb;
		TextView time;
		RelativeLayout rl_view;
		TextView nickname;
		SelectableRoundedImageView ivAuthor;
	}
}
