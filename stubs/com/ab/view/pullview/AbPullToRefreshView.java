// Stand-in for the AndBase library's AbPullToRefreshView (not served by any registry): wraps a list or scroll view; pulling down at its top refreshes, pulling up at its end loads more.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private final AbListViewFooter mHeaderView;
	private final AbListViewFooter mFooterView;
	private final int mThreshold;
	private View mContent;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterLoadListener mFooterListener;
	private boolean mLoadMoreEnable = true;
	private boolean mRefreshing, mLoading;
	private boolean mDownAtTop, mDownAtEnd;
	private float mDownY;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new AbListViewFooter(context, "正在刷新...");
		mFooterView = new AbListViewFooter(context, "正在加载...");
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content declared in XML fills what the header and footer leave.
		mContent = getChildAt(0);
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		if (lp.height == LayoutParams.MATCH_PARENT) {
			lp.height = 0;
			lp.weight = 1;
		}
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownAtTop = !canScroll(-1);
			mDownAtEnd = !canScroll(1);
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (!mRefreshing && dy > mThreshold && mDownAtTop && !canScroll(-1) && mHeaderListener != null) {
				mRefreshing = true;
				mHeaderView.setVisibility(VISIBLE);
				mHeaderListener.onHeaderRefresh(this);
			} else if (!mLoading && dy < -mThreshold && mDownAtEnd && !canScroll(1)
					&& mLoadMoreEnable && mFooterListener != null) {
				mLoading = true;
				mFooterView.setVisibility(VISIBLE);
				mFooterListener.onFooterLoad(this);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Whether the content can scroll further up (direction -1) or down (1). */
	private boolean canScroll(int direction) {
		if (!(mContent instanceof AbsListView)) {
			return mContent.canScrollVertically(direction);
		}
		AbsListView list = (AbsListView) mContent;
		if (list.getChildCount() == 0) {
			return false;
		}
		// Several columns (StaggeredGridView) end at different heights: check every child.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (direction < 0 ? child.getTop() < list.getPaddingTop()
					: child.getBottom() > list.getHeight() - list.getPaddingBottom()) {
				return true;
			}
		}
		return direction < 0 ? list.getFirstVisiblePosition() > 0
				: list.getLastVisiblePosition() < list.getCount() - 1;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mFooterListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	public void onFooterLoadFinish() {
		mLoading = false;
		mFooterView.setVisibility(GONE);
	}
}
