/*
 * Rebuilds a rounded clip path from the current size on every draw and lets ImageView draw inside
 * it. The path and the rectangle are kept as fields and reset each time rather than allocated on
 * every frame.
 */
package com.fenvatra.mimimanga.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a rounded rectangle with 5dp corners.
 */
public class RoundedImageView extends ImageView {
	private float mRadius;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 5 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// save and restore limit the clip to this draw, so it does not carry over to whatever
		// draws on the canvas next.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
