// Stand-in for com.huewu.pla.lib.internal.PLA_AbsListView (huewu's PinterestLikeAdapterView): scroll callbacks and positions, on the Etsy StaggeredGridView.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		// A null listener is still wrapped here and then called on every scroll, unlike the
		// library's list, which treats null as having no listener.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	// AdapterView counts from its own first position, which the grid never sets: count from the grid's
	@Override
	public int getPositionForView(View view) {
		while (view.getParent() instanceof View && view.getParent() != this) {
			view = (View) view.getParent();
		}
		return view.getParent() == this ? mFirstPosition + indexOfChild(view) : INVALID_POSITION;
	}
}
