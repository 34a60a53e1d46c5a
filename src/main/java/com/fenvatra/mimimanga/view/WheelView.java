/*
 * Stacks one fixed-height TextView per entry in an inner vertical LinearLayout, pads offset blank
 * strings onto both ends of items and sizes itself to exactly 2 × offset + 1 rows. Every scroll
 * change recolours the rows. When a touch ends, scrollerTask checks the scroll position every 50
 * ms until it stops, then snaps to the nearest row and reports it. setOffset has to come before
 * setItems, since the padding is added there.
 */
package com.fenvatra.mimimanga.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: offset blank rows above and below the items, the middle row is the choice.
 * Scrolling snaps to a row. An item's index counts the blank rows above it, so with offset 2 the
 * first item is reported as 2.
 */
public class WheelView extends ScrollView {
	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	/**
	 * Blank rows on each side, 1 unless setOffset changes it.
	 */
	private int offset = 1;
	/**
	 * 40dp in pixels, for example 120 at density 3; every row height and every snap position is a
	 * multiple of it.
	 */
	private int itemHeight;
	/**
	 * The last scroll Y that scrollerTask saw; the same value at two checks in a row means the
	 * scroll has stopped.
	 */
	private int initialY;
	private OnWheelViewListener onWheelViewListener;

	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != initialY) {
				// still flinging
				initialY = y;
				postDelayed(this, 50);
				return;
			}
			// Rounds to the nearest row: with itemHeight 120 and y 250, (250 + 60) / 120 = 2, so
			// the view snaps to 240.
			int position = (y + itemHeight / 2) / itemHeight;
			smoothScrollTo(0, position * itemHeight);
			if (onWheelViewListener != null) {
				// position + offset indexes the padded items list; with offset 1 and position 2
				// that is items[3], the third real entry.
				onWheelViewListener.onSelected(position + offset, items.get(position + offset));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items.clear();
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		views.removeAllViews();
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		// Colours the rows for scroll 0 at once, before any scroll event arrives.
		refreshItemView(0);
	}

	// p counts the items without the blank rows
	public void setSeletion(final int p) {
		// Deferred with post rather than scrolled at once. Scrolling to p * itemHeight puts real
		// item p in the middle row, because the offset blank rows above fill the rows over it. The
		// listener is not called.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, p * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Exactly 2 × offset + 1 rows tall, whatever the parent asks; offset 1 gives 3 rows, which
		// is 120dp.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemView(t);
	}

	// the row in the middle is drawn dark, the others light
	private void refreshItemView(int y) {
		// Indexes the rows with the blank ones included: the row nearest the top plus offset,
		// which is the one in the middle.
		int middle = (y + itemHeight / 2) / itemHeight + offset;
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == middle ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			initialY = getScrollY();
			// The first check waits 50 ms, so a fling still moving changes getScrollY and the task
			// reschedules itself.
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}
}
