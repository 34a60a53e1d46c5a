/*
 * Shows a three-column grid of the items in one group, taken either from rows passed in the intent
 * (type "hot") or fetched page by page using the group id and type. initActivity reads the extras
 * and calls init for the views and sizes, then either fills the adapter at once or starts
 * loadTask. loadTask fetches and parses on a new thread, then posts to mHandler, so isLoading, the
 * lists and the adapter are changed on the thread that created mHandler. When scrolling stops with
 * the footer in view, onLoadMore runs for the next page, and setEmpty switches the footer to its
 * end message.
 */
package com.fenvatra.mimimanga;

import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.fenvatra.mimimanga.adapter.MyGridViewAdapter;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiMantuListActivity extends MiMiBaseActivity implements
		PLA_AdapterView.OnItemClickListener, PLA_AbsListView.OnScrollListener {
	private String id = "";
	private String type = "";
	private String titleString = "";
	private MyGridViewAdapter mAdapter = null;
	private MultiColumnListView mAdapterView = null;
	private View footerview;
	private boolean isLoading = false;
	private int totalPage = 1;
	private int currentPage = 1;
	private ProgressBar pb_loading;
	private TextView tv_loading;
	private List<Map<String, String>> tempDatas;
	private List<Map<String, String>> totalDatas;
	private int itemwi;
	private Handler mHandler = new Handler();
	/**
	 * Given to each adapter; a tap copies totalDatas into the detail screen's shared list and
	 * opens that screen at the tapped position with type 0 and the group title.
	 */
	private MiMiMantuFragmentWall.OnPosClickListener listener = new MiMiMantuFragmentWall.OnPosClickListener() {

		@Override
		public void onClick(int pos) {
			Intent intent = new Intent(MiMiMantuListActivity.this,
					MiMiMantuDetailActivity.class);
			intent.putExtra("pos", pos);
			intent.putExtra("type", 0);
			intent.putExtra("title", titleString);
			// mdatas is reached through the class name, so the rows are handed to the detail
			// screen through it and not through the intent.
			MiMiMantuDetailActivity.mdatas.addAll(totalDatas);
			startActivity(intent);
		}

	};

	@Override
	public void initActivity() {
		setContentView(R.layout.mimi_mantugrouplist);
		Intent intent = getIntent();
		titleString = intent.getStringExtra("title");
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		setMyTitle(titleString);
		init();
		// "hot" rows arrive complete in the "data" extra, so no page is fetched and the footer
		// shows its end message at once; other types fetch pages, and their adapter gets a
		// different ratio argument.
		if (type != null && type.equals("hot")) {
			mAdapter = new MyGridViewAdapter(MiMiMantuListActivity.this,
					itemwi, 1.0, listener);
			List<Map<String, String>> datas = (List<Map<String, String>>) intent
					.getSerializableExtra("data");
			totalDatas.addAll(datas);
			mAdapter.addData(datas);
			setEmpty();
		} else {
			mAdapter = new MyGridViewAdapter(MiMiMantuListActivity.this,
					itemwi, 1.7, listener);
			loadTask();
		}
		// Set after either branch has created mAdapter, and in the "hot" case filled it.
		mAdapterView.setAdapter(mAdapter);
	}

	private void init() {
		footerview = LayoutInflater.from(this).inflate(R.layout.listview_footer,
				null);
		tv_loading = (TextView) footerview.findViewById(R.id.tv_loading);
		pb_loading = (ProgressBar) footerview.findViewById(R.id.pb_loading);
		// The footer starts as a bare spinner; setEmpty shows the text and hides the spinner.
		tv_loading.setVisibility(View.GONE);
		mAdapterView = (MultiColumnListView) findViewById(R.id.list);
		mAdapterView.addFooterView(footerview);
		mAdapterView.setOnItemClickListener(this);
		mAdapterView.setOnScrollListener(this);
		totalDatas = new ArrayList<Map<String, String>>();
		tempDatas = new ArrayList<Map<String, String>>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Three columns with four 8dp gaps: with 1080 pixels and 8dp = 24px this gives (1080 - 96)
		// / 3.0 = 328.
		itemwi = (int) ((width - Global.dip2px(this, 8) * 4) / 3.0);
	}

	private void loadTask() {
		new Thread(new Runnable() {
			private boolean failed;
			@Override
			public void run() {
				// type and id come from the intent extras, and currentPage is read when the fetch
				// starts.
				String url = "http://www.comicwall.example/?c=info&m=wallpaper&type="
						+ type + "&id=" + id + "&page=" + currentPage;
				tempDatas.clear();
				String result = HttpTools.getUrl(url);
				try {
					JSONObject jsonObject = new JSONObject(result);
					totalPage = jsonObject.getInt("pageNum");
					JSONArray listArray = new JSONArray(
							jsonObject.getString("list"));
					int len = listArray.length();
					for (int index = 0; index < len; index++) {
						JSONObject obj = listArray.getJSONObject(index);
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", obj.getString("id"));
						m.put("img", obj.getString("img"));
						m.put("imgs", obj.getString("imgs"));
						tempDatas.add(m);
					}
				} catch (Exception e) {
					failed = true;
				}
				// The update is posted whether or not parsing failed, so isLoading is always reset
				// once a fetch ends.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						isLoading = false;
						// A failed page shows none of its rows and is asked for again at the next stop.
						if (failed) {
							currentPage--;
							AbToastUtil.showToast(MiMiMantuListActivity.this, "请检查网络连接");
							return;
						}
						int len = tempDatas.size();
						// Checked before rows are added, so the load of the last page marks the
						// footer as finished.
						if (currentPage == totalPage)
							setEmpty();
						if (len > 0) {
							totalDatas.addAll(tempDatas);
							mAdapter.addData(tempDatas);
						}
						// The toast appears only when the group has no rows at all after a load.
						if (totalDatas.size() == 0) {
							AbToastUtil.showToast(MiMiMantuListActivity.this,
									"该图组下无壁纸!");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Reached from onScrollStateChanged; past the last page only the footer changes.
	 */
	public void onLoadMore() {
		Log.e("tag", "=1==>loo");
		if (currentPage < totalPage) {
			currentPage++;
			loadTask();
		} else {
			setEmpty();
		}
	}

	private void setEmpty() {
		tv_loading.setText("已全部加载");
		tv_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Recycling runs whenever scrolling stops, independent of loading.
		if (scrollState == SCROLL_STATE_IDLE) {
			int first = view.getFirstVisiblePosition();
			int end = view.getLastVisiblePosition() + 1;
			mAdapter.recyleBitmap(first, end);
		}
		if (!isLoading && scrollState == SCROLL_STATE_IDLE) {
			try {
				// A last visible position equal to totalDatas.size() is taken to mean the footer,
				// which sits one past the last row, is in view; with 20 rows that is position 20.
				if (!isLoading && currentPage != totalPage
						&& view.getLastVisiblePosition() == totalDatas.size()) {
					Log.e("tag", "=4==>loo");
					onLoadMore();
					// Set after onLoadMore; the update that loadTask posts clears it.
					isLoading = true;
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
