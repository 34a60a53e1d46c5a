/*
 * Adds no behaviour to RoundedImageView, so layouts that name this class get the same corner
 * clipping.
 */
package com.fenvatra.mimimanga.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvatra.mimimanga.view.roundedimageview.RoundedImageView;

/**
 * A RoundedImageView (5dp corners), the image of MiMiImageView's layout.
 */
public class SelectableRoundedImageView extends RoundedImageView {

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
