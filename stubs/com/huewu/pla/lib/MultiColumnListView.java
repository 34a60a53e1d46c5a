// Stand-in for com.huewu.pla.lib.MultiColumnListView (huewu's PinterestLikeAdapterView): the columns come from the Etsy StaggeredGridView (app:column_count in the layout).
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnListView extends PLA_AbsListView {
	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
