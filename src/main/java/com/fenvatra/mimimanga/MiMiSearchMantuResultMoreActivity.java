/*
 * Shows a full list of search results, handed over in the intent's data extra, in a multi-column
 * list built by MyGridViewAdapter. Cells are (screen width − Global.dip2px(this, 16)) / 3 pixels
 * wide, and 1.7 is passed as the adapter's ratio. The tutype extra decides where a tap goes: 0
 * opens MiMiMantuListActivity for the tapped entry, and any other value opens
 * MiMiMantuDetailActivity with the whole list.
 */
package com.fenvatra.mimimanga;

import android.content.Intent;
import android.util.DisplayMetrics;

import com.huewu.pla.lib.MultiColumnListView;
import com.fenvatra.mimimanga.adapter.MyGridViewAdapter;
import com.fenvatra.mimimanga.util.Global;

import java.util.List;
import java.util.Map;

public class MiMiSearchMantuResultMoreActivity extends MiMiBaseActivity {

	private String titleString = "";
	private List<Map<String, String>> newDatas;
	private int tuType = 0;
	private MyGridViewAdapter adapter;

	@Override
	public void initActivity() {
		setContentView(R.layout.mimi_mantugrouplist);
		Intent intent = getIntent();
		titleString = intent.getStringExtra("title");
		tuType = intent.getIntExtra("tutype", 0);
		// Unchecked cast; the search screen puts an ArrayList of HashMaps here.
		newDatas = (List<Map<String, String>>) intent
				.getSerializableExtra("data");
		setMyTitle(titleString);
		init();
	}

	private void init() {
		MultiColumnListView gridView = (MultiColumnListView) findViewById(R.id.list);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int width = (screenWidth - Global.dip2px(this, 16)) / 3;
		adapter = new MyGridViewAdapter(this, width,1.7, listener);
		gridView.setAdapter(adapter);
		adapter.addData(newDatas);

	}
	private MiMiMantuFragmentWall.OnPosClickListener listener = new MiMiMantuFragmentWall.OnPosClickListener() {

		@Override
		public void onClick(int pos) {
			if (tuType == 0) {
				Intent intent = new Intent(MiMiSearchMantuResultMoreActivity.this,
						MiMiMantuListActivity.class);
				intent.putExtra("id", newDatas.get(pos).get("id"));
				intent.putExtra("title", titleString);
				intent.putExtra("type", "list");
				startActivity(intent);
			} else {
				Intent intent = new Intent(MiMiSearchMantuResultMoreActivity.this,
						MiMiMantuDetailActivity.class);
				intent.putExtra("pos", pos);
				intent.putExtra("type", 0);
				intent.putExtra("title",titleString);
				// As on the search screen, the list travels through the static mdatas, and pos is
				// the tapped index.
				MiMiMantuDetailActivity.mdatas.addAll(newDatas);
				startActivity(intent);
			}
		}
	};

}
