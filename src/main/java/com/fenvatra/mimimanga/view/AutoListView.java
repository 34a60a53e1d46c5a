/*
 * Adds the footer and installs itself as its own scroll listener in the constructor, so both are
 * in place before any adapter is set; a scroll listener set later from outside would replace this
 * one.
 */
package com.fenvatra.mimimanga.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenvatra.mimimanga.R;

/**
 * A ListView ending in a loading footer. When scrolling stops with the footer in view, the
 * listener is asked for more rows.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	private View footer;
	private OnLoadMoreListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		// Added with selectable false, so the footer takes no selection or click, and getCount()
		// counts it while it is attached.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		onLoadListener = listener;
	}

	// after the last page
	public void removeFootview() {
		removeFooterView(footer);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when a scroll comes to rest on the last position, the footer while it is there;
		// once removeFootview has run, getCount() no longer counts the footer, so resting on the
		// last data row makes the call instead.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			onLoadListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
