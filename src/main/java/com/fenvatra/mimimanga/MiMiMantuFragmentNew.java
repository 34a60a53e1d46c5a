/*
 * Shows a paged, pull-to-refresh staggered grid of the newest items, fetched as JSON. onCreateView
 * builds the views in init and starts the first load. A header pull resets to page one and
 * reloads, and a footer pull moves currentPage on, up to totalPage. Each load goes through
 * loadTask: its onGet fetches and parses one page into tempDatas, and its onUpdate ends the pull
 * state and hands tempDatas to the adapter. currentPage, totalPage and the two lists are shared by
 * these callbacks, so init must run before loadTask.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.etsy.android.grid.StaggeredGridView;
import com.fenvatra.mimimanga.adapter.ManTuNewLastAdapter;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiMantuFragmentNew extends Fragment implements
		AbsListView.OnScrollListener {
	private Handler mHandler = new Handler();
	private Activity mActivity;
	private ProgressBar loadBar;
	/**
	 * Width in pixels of one grid column, computed in init and passed to every adapter this
	 * fragment creates.
	 */
	private int itemwi;
	private StaggeredGridView mGridView = null;
	private ManTuNewLastAdapter adapter = null;
	/**
	 * Every row parsed since the last refresh; a refresh load clears it and each parsed row is
	 * appended.
	 */
	private List<Map<String, String>> totalDatas;
	/**
	 * Rows of the page just fetched; onGet clears and fills it, and onUpdate passes it to the
	 * adapter.
	 */
	private List<Map<String, String>> tempDatas;
	/**
	 * Page count read from the last parsed response; it starts at 1, so a footer pull does nothing
	 * before the first page is parsed.
	 */
	private int totalPage = 1;
	private int currentPage = 1;
	private AbPullToRefreshView mScrollview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mantu_newlast, container, false);
		mActivity = getActivity();
		init(view);
		loadTask(true);
		return view;
	}

	private void init(View view) {
		loadBar = (ProgressBar) view.findViewById(R.id.pb);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Two columns with three 10dp gaps (both edges and the middle): with a width of 1080 and
		// 10dp = 30px this gives (1080 - 90) / 2.0 = 495.
		itemwi = (int) ((width - Global.dip2px(mActivity, 10) * 3) / 2.0);
		mScrollview = (AbPullToRefreshView) view.findViewById(R.id.mpull);
		mScrollview
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Reset before loadTask so that onGet builds the URL for page 1.
						currentPage = 1;
						loadTask(true);
					}
				});
		mScrollview
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						// totalPage comes from the last response's "pageNum". Pull-up past it only
						// finishes the footer load, so currentPage never exceeds it.
						if (currentPage < totalPage) {
							currentPage++;
							loadTask(false);
						} else {
							view.onFooterLoadFinish();
						}
					}
				});
		totalDatas = new ArrayList<Map<String, String>>();
		tempDatas = new ArrayList<Map<String, String>>();
		mGridView = (StaggeredGridView) view.findViewById(R.id.list);
		mGridView.setOnScrollListener(this);
		adapter = new ManTuNewLastAdapter(mActivity, itemwi);
		mGridView.setAdapter(adapter);
	}

	/**
	 * When isResh is true (first load or header refresh) the list is cleared and a fresh adapter
	 * replaces the old one; when false, a further page is appended.
	 */
	private void loadTask(final boolean isResh) {
		new LoadDataThread(mHandler, new LoadDataThread.OnDownloadListener() {
			private boolean failed;

			@Override
			public void onUpdate() {
				loadBar.setVisibility(View.GONE);
				if (isResh) {
					mScrollview.onHeaderRefreshFinish();
					// A new adapter starts empty, so after a refresh only the new page's rows are
					// shown.
					adapter = new ManTuNewLastAdapter(mActivity, itemwi);
					mGridView.setAdapter(adapter);
				} else {
					mScrollview.onFooterLoadFinish();
				}
				// The failed page is asked for again by the next pull.
				if (failed) {
					currentPage--;
					AbToastUtil.showToast(mActivity, "请检查网络连接");
					return;
				}

				int len = tempDatas.size();
				// Checked before rows are added: with totalPage 3, the load of page 3 shows the
				// finished toast.
				if (currentPage == totalPage) {
					AbToastUtil.showToast(mActivity, "加载完成");
				}
				if (len > 0) {
					adapter.addData(tempDatas);
				}
			}

			@Override
			public void onGet() {
				if (isResh) {
					totalDatas.clear();
				}
				// Cleared first so that onUpdate sees only the rows of this page.
				tempDatas.clear();
				// currentPage is read here at fetch time, so the pull handler must already have
				// set it.
				String url = "http://www.comicwall.example/?c=info&m=wallpaper&type=newest&page="
						+ currentPage;
				String result = HttpTools.getUrl(url);
				// Any failure (result not JSON, or a missing key) ends parsing, and onUpdate shows
				// none of the page. totalPage keeps its old value if "pageNum" was not read.
				try {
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
						m.put("time", obj.getString("time"));
						m.put("collect", obj.getString("collect"));
						m.put("user_img", obj.getString("user_img"));
						m.put("nikename", obj.getString("nikename"));
						m.put("num", obj.getString("num"));
						m.put("image_w", obj.getString("image_w"));
						m.put("image_h", obj.getString("image_h"));
						// The same map object goes into both lists.
						tempDatas.add(m);
						totalDatas.add(m);
					}
				} catch (Exception e) {
					failed = true;
				}
			}
		}).start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter gets the visible range only when scrolling stops; end is one past the last
		// visible position, so positions 4 to 9 give recyleBitmap(4, 10).
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int first = view.getFirstVisiblePosition();
			int end = view.getLastVisiblePosition() + 1;
			adapter.recyleBitmap(first, end);
		}
	}
}
