/*
 * Draws a list of timed lyric lines centred in the view. The line at index is highlighted in the
 * middle, and the other lines are stacked above and below it. The owner hands in the list with
 * setmLrcList, moves the highlight with setIndex and empties the list with setEmpty; width and
 * height come from onSizeChanged. When the list has no entry at index, drawing falls back to a
 * plain TextView message.
 */
package com.fenvatra.mimimanga.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvatra.mimimanga.R;

import java.util.ArrayList;
import java.util.List;

public class LrcView extends TextView
{
	/**
	 * Vertical step between lyric lines, in pixels.
	 */
	private float textHeight = 35f;// 字体高度
	private float textSize = 18f;// 字体大小
	private int index = 0;// list集合下标
	private Paint currentPaint;
	private Paint notCurrentPaint;
	private float width;// TextView宽度
	private float height;// TextView高度
	private List<LrcContent> mLrcList = new ArrayList<LrcContent>();
	private Typeface font;

	public LrcView(Context context)
	{
		super(context);
		init();
		// Set after init(), which does not use it; onDraw does.
		mContext = context;
	}

	public LrcView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
		mContext = context;
	}

	public LrcView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
		mContext = context;
	}

	public void setmLrcList(List<LrcContent> mLrcList)
	{
		// Keeps the caller's list itself, so setEmpty empties the caller's list too, and later
		// additions show on the next draw.
		this.mLrcList = mLrcList;
	}

	private void init()
	{
		setFocusable(true);
		font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		/**
		 * 高亮部分
		 */
		currentPaint = new Paint();
		currentPaint.setAntiAlias(true);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		/**
		 * 非高亮部分
		 */
		notCurrentPaint = new Paint();
		notCurrentPaint.setAntiAlias(true);
		notCurrentPaint.setTextAlign(Paint.Align.CENTER);

	}

	private Context mContext = null;

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (canvas == null)
		{
			return;
		}
		currentPaint
				.setColor(mContext.getResources().getColor(R.color.top_text_color));

		notCurrentPaint.setColor(mContext.getResources().getColor(R.color.white));

		currentPaint.setTextSize(24);
		currentPaint.setTypeface(font);

		notCurrentPaint.setTextSize(textSize);
		notCurrentPaint.setTypeface(font);
		try
		{
			// Clears any fallback message left by an earlier failed draw.
			setText("");
			// 保证歌词居中,依次绘制当前行,当前行以上,当前行以下
			float tempY = height / 2;
			/**
			 * 画出本句
			 */
			canvas.drawText(mLrcList.get(index).getLrcStr(), width / 2, tempY,
					currentPaint);
			/**
			 * 画出本句之前的
			 */
			tempY = height / 2;
			for (int i = index - 1; i >= 0; i--)
			{
				tempY = tempY - textHeight;
				canvas.drawText(mLrcList.get(i).getLrcStr(), width / 2, tempY,
						notCurrentPaint);
			}
			/**
			 * 画出本句之后的
			 */
			tempY = height / 2;
			for (int i = index + 1; i < mLrcList.size(); i++)
			{
				tempY = tempY + textHeight;
				canvas.drawText(mLrcList.get(i).getLrcStr(), width / 2, tempY,
						notCurrentPaint);
			}
		}
		catch (Exception e)
		{
			// Reached when the list is empty or index is out of range, since get() throws.
			setTextSize(18f);
			setTextColor(mContext.getResources().getColor(R.color.top_text_color));
			setTypeface(font);
			setText("木有歌词哦");
		}
	}

	public void setEmpty()
	{
		mLrcList.clear();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		// Both values are 0 until the first layout, so earlier draws centre their text on the left
		// edge and top.
		height = h;
	}

	public void setIndex(int index)
	{
		// Does not redraw by itself; the caller has to invalidate the view.
		this.index = index;
	}
}
