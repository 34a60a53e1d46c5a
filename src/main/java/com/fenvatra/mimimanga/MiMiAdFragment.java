/*
 * Base fragment that shows a sliding strip of ad images for a given type. A subclass calls initAd
 * with its root view. AdDataUtil then fills dataMaps and sends LOAD_OK to mHandler, which calls
 * the subclass's loadFinish and then setData to build one slide per entry. loadAd relies on initAd
 * having created dataMaps.
 */
package com.fenvatra.mimimanga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ab.image.AbImageLoader;
import com.ab.view.sliding.AbSlidingPlayView;
import com.fenvatra.mimimanga.adapter.AdDataUtil;
import com.fenvatra.mimimanga.view.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public abstract class MiMiAdFragment extends Fragment {

	private LayoutInflater lay;
	private AbSlidingPlayView mSlidingPlayView = null;
	private AbImageLoader abImageLoader;
	private RelativeLayout mimi_ad;
	private List<Map<String, String>> dataMaps;
	private Context mContext = null;
	
	/**
	 * Only LOAD_OK is acted on; other messages go to the default handling.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == AdDataUtil.LOAD_OK){
				//已经加载完了广告
				loadFinish();
				setData();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Hook that runs after the ad data arrives and before the slides are rebuilt.
	 */
	abstract void loadFinish();

	public void initAd(Activity aContext, View view,String type) {
		mContext = aContext;
		DisplayMetrics dm = new DisplayMetrics();
		aContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

		lay = LayoutInflater.from(aContext);
		abImageLoader = AbImageLoader.newInstance(aContext);
		// Both the width and height limits are set to the screen width.
		abImageLoader.setMaxWidth(dm.widthPixels);
		abImageLoader.setMaxHeight(dm.widthPixels);
		mimi_ad = (RelativeLayout) view.findViewById(R.id.mimi_ad);
		mSlidingPlayView = (AbSlidingPlayView) view
				.findViewById(R.id.mAbSlidingPlayView);
		// The block stays hidden until data arrives and has at least one entry.
		mimi_ad.setVisibility(View.GONE);
		dataMaps = new ArrayList<Map<String, String>>();

		loadAd(type);
	}
	
	public void loadAd(String type){
		// Cleared so a reload replaces the entries; AdDataUtil fills this same list instance.
		dataMaps.clear();
		AdDataUtil.loadData(mHandler, dataMaps,type);
	}

	private void setData() {
		int len = dataMaps.size();
		// Old slides are removed on every load so repeated loads do not stack; an empty result
		// hides the block.
		mSlidingPlayView.removeAllViews();
		if (len > 0) {
			mimi_ad.setVisibility(View.VISIBLE);
			for (int index = 0; index < len; index++) {
				if(mContext != null){
					View view = lay.inflate(R.layout.mi_ad, null);
					SelectableRoundedImageView sriv = (SelectableRoundedImageView) view.findViewById(R.id.mimiview);
					ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
					// The shared loader's loading view is switched to each slide's own progress
					// bar just before that slide's image is requested.
					abImageLoader.setLoadingView(pb);
					abImageLoader.display(sriv, dataMaps.get(index).get("img"));
					mSlidingPlayView.addView(view);
				}
			}
		} else {
			mimi_ad.setVisibility(View.GONE);
		}

	}
}
