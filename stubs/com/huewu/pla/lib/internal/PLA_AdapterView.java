// Stand-in for com.huewu.pla.lib.internal.PLA_AdapterView (huewu's PinterestLikeAdapterView): item clicks, on the Etsy StaggeredGridView.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;

public class PLA_AdapterView<T extends Adapter> extends StaggeredGridView {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		// A null listener is still wrapped and called on each click; in the library, null means no
		// listener.
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(PLA_AdapterView.this, view, position, id);
			}
		});
	}
}
