/*
 * Binds a list of string maps to fixed-size image tiles in a grid, loading each "imgs" URL through
 * an ImageLoader that shares this adapter's LruCache. Callers append rows with addData and get
 * taps back by position through the listener. recyleBitmap lets them evict and recycle cached
 * bitmaps for rows outside a visible range, building the same URL form that getView requests.
 */
package com.fenvatra.mimimanga.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jcodecraeer.imageloader.ImageLoader;
import com.jcodecraeer.imageloader.SystemUtils;
import com.fenvatra.mimimanga.MiMiMantuFragmentWall;
import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.view.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGridViewAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater = null;
	private List<Map<String,String>> mList = null;
	private int width = 0;
	private ImageLoader mLoader;
	private double mRatio;

	
	
	private final int maxMemory = (int) Runtime.getRuntime().maxMemory();
	/**
	 * maxMemory is in bytes, so dividing by 1024 gives kilobytes and dividing by 5 takes one fifth
	 * of the heap; a 64 MB heap gives 65536 / 5 = 13107 KB.
	 */
	private final int cacheSize = maxMemory / 1024 / 5;
	private LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are counted in kilobytes to match cacheSize; a 200 by 300 ARGB_8888 bitmap has
			// 800 row bytes, so it counts as 800 * 300 / 1024 = 234.
			return value.getRowBytes() * value.getHeight() / 1024;
		}
	};
	private MiMiMantuFragmentWall.OnPosClickListener listener;
	public MyGridViewAdapter(Activity context,int awidth,double ratio,MiMiMantuFragmentWall.OnPosClickListener alistener){
		this.mList = new ArrayList<Map<String,String>>();
		this.width = awidth;
		this.listener = alistener;
		mRatio = ratio;
		mLayoutInflater = LayoutInflater.from(context);
		mLoader = new ImageLoader(context,mLruCache);
		mLoader.setIsUseMediaStoreThumbnails(false);
		// width serves as both the tile width and the loader's required decode size.
		mLoader.setRequiredSize(width);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;  
		if (convertView == null) {  
			viewHolder = new ViewHolder();  
			convertView = mLayoutInflater.inflate( R.layout.mimi_mantu_group_list_item, null);  
			viewHolder.miview = (RoundedImageView)convertView.findViewById(R.id.img);
			viewHolder.pbBar = (ProgressBar) convertView.findViewById(R.id.pba);
			viewHolder.flLayout = (FrameLayout) convertView.findViewById(R.id.fl_ll);
			convertView.setTag(viewHolder);  
		} else {  
			viewHolder = (ViewHolder) convertView.getTag();  
		}  
		ViewGroup.LayoutParams par =viewHolder.flLayout.getLayoutParams();
		par.width = this.width;
		// Tile height follows the given ratio, truncated to an int; width 300 with ratio 1.5 gives
		// 450.
		par.height = (int) (this.width*mRatio);
		viewHolder.flLayout.setLayoutParams(par);
		String url = mList.get(position).get("imgs");
		// Relative paths get the site prefix, while empty strings are passed on unchanged.
		if(!url.equals("") && !url.startsWith("http")){
			url= "http://www.comics.example/"+url;
		}
		if (SystemUtils.getSystemVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			viewHolder.miview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    	}
		
		mLoader.DisplayImage(url, viewHolder.miview, viewHolder.pbBar);
		// A new listener is attached on every bind, so a recycled view reports the position it
		// currently shows.
		viewHolder.flLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onClick(position);
				
			}
		});
		return convertView;
	}
	private static class ViewHolder {
		RoundedImageView  miview;
		FrameLayout flLayout;
		ProgressBar pbBar;
    }

	public void addData(List<Map<String,String>> datas){
		mList.addAll(datas);
		notifyDataSetChanged();
	}
	/**
	 * Recycles rows before start and from end onward; with start 10, end 20 and 30 rows, positions
	 * 0 to 9 and 20 to 29 are cleared while 10 to 19 keep their bitmaps.
	 */
	public void recyleBitmap(int start,int end){
		for(int i=0;i<start;i++){
			recyle(i);
		}
		for(int j=end;j<mList.size();j++){
			recyle(j);
		}
	}
	public void recyle(int position){
		String url = mList.get(position).get("imgs");

		if(url != null){
			if(!url.startsWith("http")){
				url= "http://www.comics.example/"+url;
			}
			// The entry is removed from the shared cache before recycle, so later lookups with
			// this key miss instead of returning a recycled bitmap.
			Bitmap bmpBitmap = mLruCache.get(url);
			if(bmpBitmap != null){
				mLruCache.remove(url);
				bmpBitmap.recycle();
			}
		}
	}
}
