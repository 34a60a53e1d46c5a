/*
 * Lets the user pick pictures from the device's image store in a grid, and adds them to the shared
 * ImageUtil.selectedPaths list when onOk is called. The paths come from one MediaStore query in
 * onCreate. Picks stay in the local chosen list until onOk, so onBack discards them. Each tap
 * updates chosen and redraws the grid, whose tick marks follow chosen.
 */
package com.fenvatra.mimimanga.newupload;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvatra.mimimanga.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures; the chosen ones go into ImageUtil.selectedPaths, ten at most in all.
 */
public class MiMiAbulmActivity extends Activity {
	private List<String> paths = new ArrayList<String>();
	private List<String> chosen = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// The query can return null, in which case the grid stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		GridView gridview = (GridView) findViewById(R.id.gridview);
		adapter = new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, so a 4000x3000 photo becomes a
				// 1000x750 thumbnail, which keeps grid memory small.
				options.inSampleSize = 4;
				((ImageView) convertView.findViewById(R.id.id_item_image))
						.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
				convertView.findViewById(R.id.id_item_select).setVisibility(
						chosen.contains(paths.get(position)) ? View.VISIBLE : View.INVISIBLE);
				return convertView;
			}
		};
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (ImageUtil.selectedPaths.size() + chosen.size() < 10) {
					chosen.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	public void onOk(View v) {
		// The picks reach the shared list only here.
		ImageUtil.selectedPaths.addAll(chosen);
		finish();
	}
}
