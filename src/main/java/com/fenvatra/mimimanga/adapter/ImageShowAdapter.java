/*
 * Backs a list of images given as strings. A string without a slash is parsed as a drawable
 * resource id and shown without a delete button. Any other string is read from storage as a file
 * path, decoded at the configured size, given rounded corners and shown with a delete button that
 * removes the item. Rows are built in code once and then reused through ViewHolder.
 */
package com.fenvatra.mimimanga.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ab.util.AbFileUtil;
import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.util.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageShowAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mImagePaths = null;
	/**
	 * Size in pixels of the image view, also used as the bounds when decoding files.
	 */
	private int mWidth;
	private int mHeight;

	public ImageShowAdapter(Context context, int width, int height) {
		this.mContext = context;
		this.mImagePaths = new ArrayList<String>();
		mWidth = width;
		mHeight = height;
	}

	@Override
	public int getCount() {
		return mImagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mImagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			LinearLayout mLinearLayout = new LinearLayout(mContext);
			RelativeLayout mRelativeLayout = new RelativeLayout(mContext);
			ImageView mImageView1 = new ImageView(mContext);
			mImageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.mImageView1 = mImageView1;
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lp1.gravity = Gravity.CENTER;
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					mWidth, mHeight);
			lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp3.leftMargin = 10;
			lp3.topMargin = 10;
			ImageView mDelete = new ImageView(mContext);
			mDelete.setBackgroundResource(R.drawable.ic_delete);
			holder.imDelete = mDelete;
			mRelativeLayout.addView(mImageView1, lp2);
			mRelativeLayout.addView(mDelete, lp3);
			mLinearLayout.addView(mRelativeLayout, lp1);
			convertView = mLinearLayout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mImageView1.setImageBitmap(null);
		// A new listener is set on each bind and captures the position of the current bind, so a
		// reused row deletes the item it now shows.
		holder.imDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteItem(position);
			}
		});
		String imagePath = mImagePaths.get(position);

		// A string such as dir/a.png takes the file branch. A string with no slash goes to
		// Integer.parseInt, and a non-numeric or unknown id ends in the catch and shows
		// image_error.
		if (imagePath.indexOf("/") == -1) {
			try {
				// 只能显示非路径下的资源文件
				int res = Integer.parseInt(imagePath);

				// Resource images can't be deleted from the row.
				holder.imDelete.setVisibility(View.GONE);
				holder.mImageView1.setImageDrawable(mContext.getResources()
						.getDrawable(res));
			} catch (Exception e) {
				holder.mImageView1.setImageResource(R.drawable.image_error);
			}
		} else {
			holder.imDelete.setVisibility(View.VISIBLE);
			// The file is decoded synchronously during the bind, and a null result shows
			// image_error.
			Bitmap mBitmap = AbFileUtil.getBitmapFromSD(new File(imagePath), 0,
					mWidth, mHeight);
			if (mBitmap != null) {
				mBitmap = Global.toRoundCorner(mBitmap, 15);
				holder.mImageView1.setImageBitmap(mBitmap);
			} else {
				holder.mImageView1.setImageResource(R.drawable.image_error);
			}
		}
		holder.mImageView1.setAdjustViewBounds(true);

		return convertView;

	}

	/**
	 * position must lie between 0 and getCount(), or List.add throws.
	 */
	public void addItem(int position, String imagePaths) {
		mImagePaths.add(position, imagePaths);
		notifyDataSetChanged();
	}

	/**
	 * position must be a valid index; later items shift down by one and are rebound after
	 * notifyDataSetChanged.
	 */
	public void deleteItem(int position) {
		mImagePaths.remove(position);
		notifyDataSetChanged();
	}

	public void addItems(List<String> imagePaths) {
		mImagePaths.addAll(imagePaths);
		notifyDataSetChanged();
	}

	public void clearItems() {
		mImagePaths.clear();
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public ImageView mImageView1;
		public ImageView imDelete;
		public ImageView add;
	}
}
