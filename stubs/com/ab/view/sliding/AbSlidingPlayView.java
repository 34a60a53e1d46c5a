// Stand-in for the AndBase library's AbSlidingPlayView (not served by any registry): shows the views added to it one at a time in a ViewPager, sliding on every few seconds.
package com.ab.view.sliding;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingPlayView extends LinearLayout {

	private static final int PLAY_DELAY = 5000;

	private final List<View> mPages = new ArrayList<View>();
	private final ViewPager mViewPager;
	private final Handler mHandler = new Handler();

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			int index = mPages.indexOf(object);
			return index < 0 ? POSITION_NONE : index;
		}
	};

	private final Runnable mPlay = new Runnable() {
		@Override
		public void run() {
			if (mPages.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size());
			}
			mHandler.postDelayed(this, PLAY_DELAY);
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		super.addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Adds a page after the others. */
	@Override
	public void addView(View page) {
		mPages.add(page);
		mAdapter.notifyDataSetChanged();
	}

	/** Removes every page. */
	@Override
	public void removeAllViews() {
		mPages.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.postDelayed(mPlay, PLAY_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mPlay);
		super.onDetachedFromWindow();
	}
}
