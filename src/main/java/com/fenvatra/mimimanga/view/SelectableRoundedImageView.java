package com.fenvatra.mimimanga.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.view.roundedimageview.RoundedImageView;

/**
 * A RoundedImageView whose four corners each have their own radius (app:sriv_left_top_corner_radius
 * and the like), 5dp for a corner the layout leaves out.
 */
public class SelectableRoundedImageView extends RoundedImageView {

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRoundedImageView);
		int[] corners = { R.styleable.SelectableRoundedImageView_sriv_left_top_corner_radius,
				R.styleable.SelectableRoundedImageView_sriv_right_top_corner_radius,
				R.styleable.SelectableRoundedImageView_sriv_right_bottom_corner_radius,
				R.styleable.SelectableRoundedImageView_sriv_left_bottom_corner_radius };
		for (int i = 0; i < 4; i++) {
			mRadii[2 * i] = mRadii[2 * i + 1] = a.getDimension(corners[i], mDefaultRadius);
		}
		a.recycle();
	}
}
