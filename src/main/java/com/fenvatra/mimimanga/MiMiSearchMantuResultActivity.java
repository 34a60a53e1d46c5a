/*
 * Runs a keyword search for two kinds of images and shows the results in two small grids.
 * initActivity builds views and adapters through init, then starts a worker thread. The worker
 * posts the keyword, parses the JSON reply into danTuDatas and tuZuDatas, and posts back to the
 * main thread to fill the grids or show the empty text. The worker writes these lists, and the UI
 * callback and both click listeners read them. In each grid, the sixth cell opens the more screen
 * and the other cells open a list or detail screen.
 */
package com.fenvatra.mimimanga;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.view.MyGridView;
import com.fenvatra.mimimanga.view.roundedimageview.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiSearchMantuResultActivity extends MiMiBaseActivity {
	private List<Map<String, String>> danTuDatas;
	private List<Map<String, String>> tuZuDatas;
	private MyGridView  mTuzuGridView, mDantuGridView;
	private String keyword = "";
	private LayoutInflater lay;
	private AbImageLoader abImageLoader;
	private TextView tvEmpty;
	private LinearLayout ll_dantu, ll_tuzu;
	private SimpleGridAdapter dantuAdapter, tuzuAdapter;
	private Resources res;
	private ProgressBar pb;
    private String title = "";
	@Override
	public void initActivity() {
		setContentView(R.layout.mimi_mantu_search_result);
		keyword = getIntent().getStringExtra("keyword");
		title = keyword;
		setMyTitle("搜索"+title);
		init();
		// Started only after init, since the worker clears and fills the lists, and its posted
		// callback uses views and adapters that init creates.
		new Thread(runnable).start();
	}

	private Handler mHandler = new Handler();

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			List<BasicNameValuePair> pa = new ArrayList<BasicNameValuePair>();
			pa.add(new BasicNameValuePair("keyword", keyword));
			pa.add(new BasicNameValuePair("type", "wallpaper"));
			// Blocking network call, so it runs off the main thread. The reply must be a JSON
			// object with dantu and tuzu arrays.
			String result = HttpTools.post("http://www.comic-site.example/?c=info&m=search", pa);
			Log.e("tag", "===>result = " + result);
			try {
				JSONObject resultObj = new JSONObject(result);
				// Reads the field as a string and parses it again. Any missing key or bad entry,
				// here or in either loop, throws and lands in the catch below, which shows the
				// failure text and neither grid.
				JSONArray dantuArray = new JSONArray(resultObj.getString("dantu"));
				danTuDatas.clear();
				for (int i = 0, len = dantuArray.length(); i < len; i++) {
					JSONObject obj = dantuArray.getJSONObject(i);
					Map<String, String> m = new HashMap<String, String>();
					m.put("id",obj.getString("id"));
					m.put("img", obj.getString("image"));
					m.put("imgs", obj.getString("image"));
					danTuDatas.add(m);
				}
				
				JSONArray tuZuArray = new JSONArray(resultObj.getString("tuzu"));
				tuZuDatas.clear();
				for (int i = 0, len = tuZuArray.length(); i < len; i++) {
					JSONObject obj = tuZuArray.getJSONObject(i);
					Map<String, String> m = new HashMap<String, String>();
					m.put("id",obj.getString("id"));
					m.put("img", obj.getString("image"));
					m.put("imgs", obj.getString("image"));
					m.put("title", obj.getString("title"));
					m.put("type", obj.getString("type"));
					tuZuDatas.add(m);
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						pb.setVisibility(View.GONE);
						int dantuLen = danTuDatas.size();
						int tuzuLen = tuZuDatas.size();
						// When both lists are empty, only the empty text is shown. Otherwise a
						// grid section is made visible only when its list has entries.
						if (dantuLen == 0 && tuzuLen == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							if (dantuLen > 0) {
								dantuAdapter.addData(danTuDatas);
								ll_dantu.setVisibility(View.VISIBLE);
							}
							if (tuzuLen > 0) {
								tuzuAdapter.addData(tuZuDatas);
								ll_tuzu.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			} catch (Exception e) {
				Log.e("tag", "===>error  = " + e.getMessage());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						pb.setVisibility(View.GONE);
						tvEmpty.setVisibility(View.VISIBLE);
						tvEmpty.setText("请求失败,暂无漫图");
					}
				});
			}
		}
	};
	private int mimiWidth = 0;

	private void init() {
		res = this.getResources();
		danTuDatas = new ArrayList<Map<String, String>>();
		tuZuDatas = new ArrayList<Map<String, String>>();
		pb = (ProgressBar)findViewById(R.id.pb);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		ll_dantu = (LinearLayout) findViewById(R.id.ll_dantu);
		ll_tuzu = (LinearLayout) findViewById(R.id.ll_tuzu);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		// Three columns with four gaps of Global.dip2px(this, 4) each. For example, if that
		// returns 12 on a 1080-pixel screen, (1080 - 48) / 3 = 344.
		mimiWidth = (screenWidth - Global.dip2px(this, 4) * 4) / 3;

		abImageLoader = AbImageLoader.newInstance(this);
		lay = LayoutInflater.from(this);
		abImageLoader.setMaxWidth(mimiWidth);
		abImageLoader.setMaxHeight(mimiWidth);

		mTuzuGridView = (MyGridView) findViewById(R.id.mTuzuView);
		mDantuGridView = (MyGridView) findViewById(R.id.mDantuView);

		tuzuAdapter = new SimpleGridAdapter();
		dantuAdapter = new SimpleGridAdapter();

		mTuzuGridView.setAdapter(tuzuAdapter);
		mDantuGridView.setAdapter(dantuAdapter);

		mTuzuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 5 is the "see more" tile, which exists only when the list has six or
				// more entries. The whole group list goes to the more screen with tutype 0.
				if (position == 5) {
					Intent intent = new Intent(MiMiSearchMantuResultActivity.this,
							MiMiSearchMantuResultMoreActivity.class);
					intent.putExtra("tutype", 0);
					intent.putExtra("data", (Serializable)tuZuDatas);
					intent.putExtra("title", title);
					startActivity(intent);
				}else {
					Intent intent = new Intent(MiMiSearchMantuResultActivity.this, MiMiMantuListActivity.class);
					intent.putExtra("title", tuZuDatas.get(position).get("title"));
					intent.putExtra("id", tuZuDatas.get(position).get("id"));
					intent.putExtra("type", tuZuDatas.get(position).get("type"));
					startActivity(intent);
				}
			}
		});
		mDantuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			if (position == 5) {
				Intent intent = new Intent(MiMiSearchMantuResultActivity.this,
						MiMiSearchMantuResultMoreActivity.class);
				List<Map<String, String>> datas = new ArrayList<Map<String,String>>();
				// Only the first 100 single images are passed. For example, 250 results send
				// entries 0 to 99, while 40 results send all 40. The group list is passed whole.
				if (danTuDatas.size() > 100) {
					datas.addAll(danTuDatas.subList(0, 100));
				}else {
					datas.addAll(danTuDatas);
				}
				intent.putExtra("data", (Serializable)datas);
				intent.putExtra("tutype", 1);
				intent.putExtra("title", title);
				startActivity(intent);
			}else {
				Intent intent = new Intent(MiMiSearchMantuResultActivity.this, MiMiMantuDetailActivity.class);
				intent.putExtra("pos", position);
				intent.putExtra("type", 0);
				intent.putExtra("title", title);
				// The image list goes through the static MiMiMantuDetailActivity.mdatas instead of
				// the intent, with pos as the tapped index.
				MiMiMantuDetailActivity.mdatas.addAll(danTuDatas);
				startActivity(intent);
			}
			}
		});
	}

	/**
	 * Grid adapter that keeps its own list of entries and shows at most six cells, so each search
	 * grid stays a short preview.
	 */
	private class SimpleGridAdapter extends BaseAdapter {
		private List<Map<String, String>> datas;

		public SimpleGridAdapter() {
			datas = new ArrayList<Map<String, String>>();
		}

		@Override
		public int getCount() {
			// Caps the cell count at six. For example, 3 entries give 3 image cells and no tile,
			// while 6 or more give five images plus the tile in place of the sixth entry.
			return datas.size() < 6 ? datas.size() : 6;
		}

		@Override
		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are 1.5 times as tall as wide; for example, 344 wide gives 516 high.
			int height = (int)(mimiWidth*1.5);
			View view = null;
			// the sixth cell is a "see more" tile instead of an image
			if (position != 5) {
				String url = datas.get(position).get("imgs");
				// Relative image paths are prefixed with the site root, and paths already starting
				// with http are used as they are.
				if (!url.startsWith("http")) {
					url = "http://www.comic-site.example/"+url;
				}
				view = lay.inflate(R.layout.mimi_mantu_search_result_item, null);
				FrameLayout fl_ll = (FrameLayout) view.findViewById(R.id.fl_ll);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_ll.getLayoutParams();
				params.width = mimiWidth;
				params.height = height;
				RoundedImageView rview = (RoundedImageView)view.findViewById(R.id.mimiview);
				abImageLoader.setLoadingView(view.findViewById(R.id.pb));
				abImageLoader.display(rview, url);
			} else {
				RelativeLayout rl = new RelativeLayout(MiMiSearchMantuResultActivity.this);
				TextView tvV = new TextView(MiMiSearchMantuResultActivity.this);
				rl.setLayoutParams(new AbsListView.LayoutParams(mimiWidth, height));
				Drawable topDrawable = res.getDrawable(R.drawable.more_icon);
				// setCompoundDrawables draws with the drawable's own bounds, so without this 80 by
				// 80 box the icon above the text would have no size to draw at.
				topDrawable.setBounds(0, 0, 80, 80);
				tvV.setGravity(Gravity.CENTER);
				tvV.setText("查看更多");
				tvV.setTextColor(res.getColor(R.color.white));
				tvV.setTextSize(16.0f);
				tvV.setCompoundDrawables(null, topDrawable, null, null);
				rl.setBackgroundColor(Color.GRAY);
				RelativeLayout.LayoutParams parr = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				parr.addRule(RelativeLayout.CENTER_IN_PARENT);
				tvV.setLayoutParams(parr);
				rl.addView(tvV);
				view = rl;
			}
			return view;
		}

		public void addData(List<Map<String, String>> data) {
			// Replaces rather than appends: the old entries are dropped, the new ones are copied
			// into this adapter's list, and the grid is told to redraw.
			datas.clear();
			datas.addAll(data);
			notifyDataSetChanged();
		}
	}

}
