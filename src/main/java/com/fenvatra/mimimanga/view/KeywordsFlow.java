/*
 * Builds one TextView per waiting keyword when go2Show runs and gives each a random size, colour
 * and horizontal spot plus an evenly spaced vertical slot. The spot goes into the view's tag, and
 * onLayout reads it back to place every child, so a child added any other way would have no tag to
 * read. The keyword list outlives go2Show and stays until rubKeywords clears it.
 */
package com.fenvatra.mimimanga.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keywords scattered over the frame as TextViews, one per row at a random height and side. Fed
 * keywords wait until go2Show lays them out; a click on one hands its TextView to the listener.
 */
public class KeywordsFlow extends FrameLayout {
	/**
	 * feedKeyword refuses keywords past this many, so go2Show lays out ten rows at most.
	 */
	private static final int MAX = 10;
	private long duration;
	private OnClickListener itemClickListener;
	private List<String> keywords = new ArrayList<String>();
	private Random random = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	public void rubKeywords() {
		keywords.clear();
	}

	// false when MAX keywords already wait
	public boolean feedKeyword(String keyword) {
		if (keywords.size() >= MAX) {
			return false;
		}
		keywords.add(keyword);
		return true;
	}

	public void go2Show(int animType) {
		removeAllViews();
		int size = keywords.size();
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(keywords.get(i));
			// nextInt(8) gives 0 to 7, so sizes run from 14 to 21 sp.
			tv.setTextSize(14 + random.nextInt(8));
			// Each channel is 0 to 179, so no colour comes out near white.
			tv.setTextColor(Color.rgb(random.nextInt(180), random.nextInt(180), random.nextInt(180)));
			tv.setOnClickListener(itemClickListener);
			// where it sits as a share of the frame's free width and height, read in onLayout
			tv.setTag(new float[] { random.nextFloat(), (i + 0.5f) / size });
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			AnimationSet set = new AnimationSet(true);
			// keywords grow into place
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			// duration is 0 until setDuration is called, and with 0 the grow-in ends at once.
			set.setDuration(duration);
			tv.startAnimation(set);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			float[] at = (float[]) child.getTag();
			// The free width is clamped at zero, so a keyword wider than the frame sits at x 0
			// instead of a negative x.
			int x = (int) (at[0] * Math.max(0, getWidth() - child.getMeasuredWidth()));
			// Centres the child on its slot: with height 800, slot 0.375 and a child 40 tall, y is
			// 300 - 20 = 280.
			int y = (int) (at[1] * getHeight() - child.getMeasuredHeight() / 2f);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}
}
