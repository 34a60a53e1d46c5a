/*
 * Shows a paged two-column list of item groups and loads the next page when scrolling stops with
 * the footer in view. onCreateView calls init, which sets up the list, the footer and the click
 * handler, and then loadTask fetches page one. ifNeedLoad, driven by the scroll state, calls
 * onLoadMore, which either moves currentPage on and starts another loadTask or removes the footer.
 * onGet fills tempDatas, and onUpdate appends it to totalDatas and the adapter and clears
 * isLoading. totalDatas keeps rows in list order, so a tapped position maps back to its row.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.fenvatra.mimimanga.adapter.StaggeredAdapter;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiMantuFragmentWall extends Fragment implements
		PLA_AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private View footer;
	private Activity mActivity;
	private StaggeredAdapter adapter;
	private MultiColumnListView mAdapterView = null;
	/**
	 * Set once a load is triggered, so further stops on the footer start no second request;
	 * onUpdate is what clears it.
	 */
	private boolean isLoading = false;
	private int totalPage = 1;
	private int currentPage = 1;
	private List<Map<String, String>> tempDatas;
	private List<Map<String, String>> totalDatas;
	private int itemwi;
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_wall, null);
		mActivity = getActivity();
		init(view);
		loadTask();
		return view;
	}

	private void init(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Two columns with three 10dp gaps: with 1080 pixels and 10dp = 30px this gives (1080 -
		// 90) / 2.0 = 495.
		itemwi = (int) ((width - Global.dip2px(mActivity, 10) * 3) / 2.0);
		totalDatas = new ArrayList<Map<String, String>>();
		tempDatas = new ArrayList<Map<String, String>>();
		mAdapterView = (MultiColumnListView) view.findViewById(R.id.list);
		inflater = LayoutInflater.from(mActivity);
		footer = inflater.inflate(R.layout.listview_footer, null);
		// The footer is the load trigger: ifNeedLoad compares the last visible position with the
		// footer's position.
		mAdapterView.addFooterView(footer);
		mAdapterView.setOnScrollListener(this);
		adapter = new StaggeredAdapter(mActivity, itemwi,
				new OnPosClickListener() {

					@Override
					public void onClick(int pos) {
						// Positions at or beyond totalDatas.size(), such as the footer's, are
						// ignored.
						if (pos < totalDatas.size()) {
							String cartoonNum = totalDatas.get(pos).get("num");
							// "num" holds the group's item count as text; a count of zero shows a
							// toast instead of opening the list screen.
							int num = Integer.parseInt(cartoonNum);
							if (num == 0) {
								Toast.makeText(mActivity, "该组下暂无漫图", Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(mActivity,
										MiMiMantuListActivity.class);
								intent.putExtra("title", totalDatas.get(pos)
										.get("title"));
								intent.putExtra("id",
										totalDatas.get(pos).get("id"));
								// With type "list", the list screen fetches pages of this group by
								// id instead of reading rows from the intent.
								intent.putExtra("type", "list");
								startActivity(intent);
							}
						}
					}
				});
		mAdapterView.setAdapter(adapter);
	}

	private void loadTask() {
		new LoadDataThread(mHandler, new LoadDataThread.OnDownloadListener() {
			private boolean failed;

			@Override
			public void onUpdate() {
				isLoading = false;
				// A failed page keeps the footer and is asked for again at the next stop on it.
				if (failed) {
					currentPage--;
					Toast.makeText(mActivity, "请检查网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				int len = tempDatas.size();
				// An empty page means there are no more rows, so the footer is removed and can
				// trigger no further load.
				if (len == 0) {
					mAdapterView.removeFooterView(footer);
				} else if (len > 0) {
					// Rows are added here in the same order as in the adapter, which keeps click
					// positions aligned with totalDatas.
					totalDatas.addAll(tempDatas);
					adapter.addData(tempDatas);
				}
			}

			@Override
			public void onGet() {
				// Cleared first so that onUpdate sees only this page's rows.
				tempDatas.clear();
				String url = "http://www.comicwall.example/?c=info&m=wallpaper&type=list&page="
						+ currentPage;
				String result = HttpTools.getUrl(url);
				try {
					// A failure ends parsing, and onUpdate shows none of the page. totalPage is
					// unchanged if "pageNum" was not read.
					JSONObject jsonObject = new JSONObject(result);
					totalPage = jsonObject.getInt("pageNum");
					JSONArray listArray = new JSONArray(
							jsonObject.getString("list"));
					int len = listArray.length();
					for (int k = 0; k < len; k++) {
						JSONObject obj = listArray.getJSONObject(k);
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", obj.getString("id"));
						m.put("title", obj.getString("title"));
						m.put("image", obj.getString("image"));
						m.put("browse", obj.getString("browse"));
						m.put("praise", obj.getString("praise"));
						m.put("down", obj.getString("down"));
						m.put("collect", obj.getString("collect"));
						m.put("num", obj.getString("num"));
						m.put("image_w", obj.getString("image_w"));
						m.put("image_h", obj.getString("image_h"));
						tempDatas.add(m);
					}
				} catch (Exception e) {
					failed = true;
				}
			}
		}).start();
	}

	/**
	 * Called only from ifNeedLoad; with totalPage 3 and currentPage 3, no fetch starts.
	 */
	public void onLoadMore() {
		if (currentPage < totalPage) {
			currentPage++;
			loadTask();
		} else {
			// Past the last page nothing loads: the footer goes, so it does not spin on.
			mAdapterView.removeFooterView(footer);
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		ifNeedLoad(view, scrollState);
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void ifNeedLoad(PLA_AbsListView view, int scrollState) {
		if (!isLoading && scrollState == SCROLL_STATE_IDLE) {
			try {
				if (!isLoading) {
					int last = view.getLastVisiblePosition();
					// The footer's adapter position, so reaching it means every loaded row has
					// been scrolled past.
					int footpos = view.getPositionForView(footer);
					if (last == footpos) {
						onLoadMore();
						// Set after onLoadMore returns; it blocks repeat triggers until onUpdate
						// clears it.
						isLoading = true;
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Callback through which an adapter reports a tapped item's position; the list activity uses
	 * it as well.
	 */
	public interface OnPosClickListener {
		public void onClick(int pos);
	}
}
