/*
 * Shows a paged news list with an ad header and a load-more footer. onCreateView builds the views
 * once. init sets up a bitmap cache and image loader, the adapter and the list, then schedules the
 * first load one second later if a network is present. Each loadTask hands a fresh LoadDataThread
 * listener two jobs: onGet fetches and parses page currentPage into mydatasList and totalPage, and
 * onUpdate appends that page to totalDatas and the adapter. When the list comes to rest with the
 * footer as its last visible row, onLoadMore advances currentPage and loads the next page;
 * isLoading blocks overlapping loads.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.jcodecraeer.imageloader.ImageLoader;
import com.fenvatra.mimimanga.adapter.MiManXunAdapter;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiFragmentManxun extends MiMiAdFragment implements AbsListView.OnScrollListener
{

	private LayoutInflater mInflater;
	private Activity mActivity;
	private ImageLoader mLoader;

	private List<Map<String, String>> totalDatas;
	private MiManXunAdapter adapter;
	private int currentPage = 1;
	private int totalPage = 1;
	private View rootView = null;
	private final int maxMemory = (int) Runtime.getRuntime().maxMemory();
	/**
	 * The budget is one fifth of the heap in kilobytes. For example, a 64MB heap gives
	 * 67108864/1024/5 = 13107 KB.
	 */
	private final int cacheSize = maxMemory / 1024 / 5;

	private LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
			cacheSize) {
		protected int sizeOf(String key, Bitmap bitmap) {
			// Measured in kilobytes to match cacheSize. For example, a 200x200 ARGB_8888 bitmap
			// has 800-byte rows, so 800*200/1024 = 156 KB.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		};
	};

	private List<Map<String, String>> mydatasList = new ArrayList<Map<String, String>>();
	private Handler mHandler = new Handler();
	private ListView mListView;
	private View adView;
	private boolean isLoading = false;
	private View footer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			mActivity = getActivity();
			mInflater = inflater;
			rootView = inflater.inflate(R.layout.mimi_manxun, container, false);
			init(rootView);
			// Receives adView rather than rootView; adView only exists after init has inflated it,
			// so init must run first.
			initAd(mActivity, adView, "news");
		}
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		return rootView;
	}

	private void init(View view) {
		mLoader = new ImageLoader(mActivity, mLruCache);
		mLoader.setIsUseMediaStoreThumbnails(false);
		mLoader.setRequiredSize(Global.dip2px(mActivity, 110));
		totalDatas = new ArrayList<Map<String, String>>();
		mListView = (ListView) rootView.findViewById(R.id.list);
		adView = mInflater.inflate(R.layout.mimi_ad, null);
		footer = mInflater.inflate(R.layout.listview_footer, null);
		adapter = new MiManXunAdapter(mActivity, new MiMiMantuFragmentWall.OnPosClickListener() {
			
						
							// pos indexes totalDatas, which gets every page in the same order the
							// adapter does, so adapter positions match. The like post runs on its
							// own thread without waiting for it.
							public void onClick(int pos) {
								String id = totalDatas.get(pos).get("id");
								new UpdateLikeThread(id).start();
								Intent intent = new Intent(mActivity,MiMiManxunDetailActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("describe", totalDatas.get(pos).get("describe"));
								intent.putExtra("image", totalDatas.get(pos).get("image"));
								startActivity(intent);
								
								
							}
		});
		
		// The header and footer are added before setAdapter. ifNeedLoad depends on both: the
		// header shifts positions by one, and the footer is what triggers load-more.
		mListView.addHeaderView(adView);
		mListView.addFooterView(footer);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		if (Global.isNetworkConnected(mActivity)) 
		{
			// The first page loads one second later; when there is no network, nothing loads until
			// the fragment's view is built again.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					loadTask();
				}
			}, 1000);
		} else
		{
			Toast.makeText(mActivity, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		
	}

	private void loadTask() {
		new LoadDataThread(mHandler, new LoadDataThread.OnDownloadListener() {
			// Set when the request or its parse fails.
			boolean failed = false;

			public void onUpdate() {

				int len = mydatasList.size();
				isLoading = false;
				if (failed)
				{
					// The failed page is not counted, so the next load-more asks for it again.
					currentPage -= 1;
					Toast.makeText(mActivity, "请检查网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				// Uses totalPage from the latest response; once the last page has arrived, the
				// footer is removed.
				if(currentPage == totalPage)
				{
					mListView.removeFooterView(footer);
				}
				if (len <= 0)
				{
					Toast.makeText(mActivity, "已加载完成", Toast.LENGTH_SHORT).show();
				} else {
					totalDatas.addAll(mydatasList);
					adapter.addData(mydatasList);
				}
			}

			public void onGet() {
				String url = "http://www.comics-portal.example/?c=info&m=news&page="
						+ currentPage;
				String result = HttpTools.getUrl(url);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String lists = jsonObject.getString("list");
					// Replaces totalPage on each successful response, which limits how far
					// onLoadMore can advance.
					totalPage = jsonObject.getInt("pageNum");
					JSONArray dataArray = new JSONArray(lists);
					JSONObject obj = null;
					Map<String, String> m;
					// mydatasList holds only the newest page, which is handed to the adapter and
					// added to totalDatas (all pages, for click lookups) on the UI thread.
					mydatasList.clear();
					for (int i = 0, len = dataArray.length(); i < len; i++) {
						obj = dataArray.getJSONObject(i);
						m = new HashMap<String, String>();
						m.put("id", obj.getString("id"));
						m.put("title", obj.getString("title"));
						m.put("image", obj.getString("image"));
						m.put("describe", obj.getString("describe"));
						m.put("release", obj.getString("release"));
						m.put("time", obj.getString("time"));
						m.put("browse", obj.getString("browse"));
						mydatasList.add(m);
					}
				} catch (Exception e) {
					failed = true;
				}
			}
		}).start();
	}

	@Override
	void loadFinish() {

	}

	/**
	 * currentPage is advanced before the request is built, so onGet fetches the next page. A
	 * failed load steps it back in onUpdate. isLoading stays true until onUpdate clears it.
	 */
	public void onLoadMore() {
		if (currentPage < totalPage) {
			currentPage += 1;
			loadTask();
			isLoading = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ifNeedLoad(view, scrollState);
	}

	private void ifNeedLoad(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// ListView positions count the ad header: rows [first - 1, last) are on screen
			int first = view.getFirstVisiblePosition() - 1;
			int end = view.getLastVisiblePosition();
			adapter.recyleBitmap(first, end);
		}
		// Only a list at rest with no load already running can start the next page.
		if (isLoading || scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			return;
		try {
			if (!isLoading) {
				int last = view.getLastVisiblePosition();
				// When the last visible position is the footer's position, the user has scrolled
				// to the end of the loaded rows.
				int footpos = view.getPositionForView(footer);
				if (last == footpos) {
					onLoadMore();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fires a single post to a per-item endpoint built from id and does not use the result.
	 */
	private class UpdateLikeThread extends Thread
	{

		String id;
		public UpdateLikeThread(String id)
		{
			this.id = id;
		}
		public void run()
		{
			HttpTools.post("http://app.comics-portal.example/appinfo/news/"+id+"/1", null);
			super.run();
		}
		
	}
}
