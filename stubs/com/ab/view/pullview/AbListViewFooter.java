// Stand-in for the AndBase library's AbListViewFooter (not served by any registry): the "loading more" row under AbPullToRefreshView's content.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {

	private final ProgressBar mProgressBar;

	public AbListViewFooter(Context context, String text) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 10, 0, 10);
		mProgressBar = new ProgressBar(context);
		addView(mProgressBar, new LayoutParams(60, 60));
		TextView tv = new TextView(context);
		tv.setText(text);
		addView(tv);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}
}
