/*
 * Pages through full-screen images, one per map in the list, each loaded from its "url" entry. A
 * tap on an image calls the listener's dismiss, and a long press passes the page position to
 * onSelect. In the constructor the shared AbImageLoader gets the screen's pixel width and height
 * as its maximum sizes.
 */
package com.fenvatra.mimimanga.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.fenvatra.mimimanga.R;

import java.util.List;
import java.util.Map;

/**
 * 漫讯正文图片的大图浏览: 点击关闭, 长按下载该图 ("url")
 */
public class ManxunImageAdapter extends PagerAdapter {
	private List<Map<String, String>> mImages;
	private IDialogDismiss listener;
	private LayoutInflater lay;
	private AbImageLoader abImageLoader;

	public ManxunImageAdapter(Activity context, List<Map<String, String>> images,
			IDialogDismiss listener) {
		this.mImages = images;
		this.listener = listener;
		lay = LayoutInflater.from(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		abImageLoader = AbImageLoader.newInstance(context);
		abImageLoader.setMaxWidth(dm.widthPixels);
		abImageLoader.setMaxHeight(dm.heightPixels);
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A fresh page view is inflated for every position, and destroyItem removes it from the
		// pager again.
		View view = lay.inflate(R.layout.item_manxudetail_pager, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.dismiss();
			}
		});
		img.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onSelect(position);
				// Returning true consumes the long press, so the tap listener does not also fire
				// and close the pager.
				return true;
			}
		});
		abImageLoader.setLoadingView(view.findViewById(R.id.pb));
		abImageLoader.display(img, mImages.get(position).get("url"));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key that instantiateItem returns, so an identity check is
		// enough.
		return view == object;
	}
}
