package com.fenvatra.mimimanga.view.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvatra.mimimanga.R;

import java.util.Arrays;

/**
 * An ImageView drawn inside a rounded rectangle. The corners are app:riv_corner_radius, 5dp when
 * the layout gives none.
 */
public class RoundedImageView extends ImageView {
	// x and y radius of the top left, top right, bottom right and bottom left corners
	protected float[] mRadii = new float[8];
	protected float mDefaultRadius;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDefaultRadius = 5 * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		Arrays.fill(mRadii, a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, mDefaultRadius));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
