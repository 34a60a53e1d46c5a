/*
 * Shows one full-size picture from ImageUtil.selectedPaths, chosen by the "ID" extra (0 when it is
 * absent). onDelete removes that entry from the shared list and closes. Because removal is by
 * index, the list must not change between opening and deleting.
 */
package com.fenvatra.mimimanga.newupload;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvatra.mimimanga.R;

/**
 * Shows the picked image at the position "ID" of ImageUtil.selectedPaths; onDelete takes it out.
 */
public class MiMiImageReviewActivity extends Activity {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mimi_imagereview);
		position = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(ImageUtil.selectedPaths.get(position)));
	}

	public void onBack(View v) {
		finish();
	}

	public void onDelete(View v) {
		ImageUtil.selectedPaths.remove(position);
		finish();
	}
}
