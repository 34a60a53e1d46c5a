/*
 * Shows three ranking grids, hot, weekly and monthly, all filled from one request and each capped
 * at eight images. loadTask's onGet parses the three sections into fresh local lists; onUpdate
 * then copies them into hotLists, weekLists and monthLists, which the three SimpleGridAdapter
 * instances hold, and resets each grid's height. Pull-down refresh reruns loadTask; tapping an
 * image opens the detail screen with that grid's rows, and each more label opens the list screen
 * with its list.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.ab.view.pullview.AbPullToRefreshView;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.view.MyGridView;
import com.fenvatra.mimimanga.view.SelectableRoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行版面
 */
public class MiMiMantuFragmentHot extends Fragment implements View.OnClickListener {
	private Activity mActivity;
	private MyGridView mHotGrid,mWeekGridView,mMonthGridView;
	private SimpleGridAdapter hotAdapter,weekAdapter,monthAdapter;
	private List<Map<String, String>> hotLists,weekLists,monthLists;
	private ProgressBar pb;
	private AbPullToRefreshView mScrollview;//下拉刷新
	/**
	 * Fallback width in pixels, replaced in initView by the real screen width.
	 */
	private int width=480;
	private Handler mHandler=new Handler();
	/**
	 * Side of one grid image in pixels, set in initView and used for the loader's size cap and for
	 * the grid heights.
	 */
	private int imageWidth=0;
	private LayoutInflater lay;//动态布局
	private AbImageLoader abImageLoader;//图片加载
	   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mantu_new_hot, null);
		mActivity=getActivity();
		initView(view);
		// initView must run before loadTask, since the callbacks use pb, the adapters, the grids
		// and mScrollview.
		loadTask();
		return view;
	}
	/**
	 * 加载数据
	 */
	private void loadTask(){
		// Filled by the request and handed to the grids' lists on the UI thread, which lays the
		// grids out from them while the request runs.
		final List<Map<String, String>> hot = new ArrayList<>(), week = new ArrayList<>(), month = new ArrayList<>();
		new LoadDataThread(mHandler, new LoadDataThread.OnDownloadListener() {
			private boolean failed;
			@Override
			public void onUpdate() {
				// The progress bar is hidden on success and failure alike, and both paths end the
				// header refresh so the pull-down does not stay open.
				pb.setVisibility(View.GONE);
				if (failed) {
					mScrollview.onHeaderRefreshFinish();
					Toast.makeText(mActivity, "请检查网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				// Clearing and refilling keeps the same list objects that the adapters, click
				// handlers and more labels hold.
				hotLists.clear();
				hotLists.addAll(hot);
				weekLists.clear();
				weekLists.addAll(week);
				monthLists.clear();
				monthLists.addAll(month);
				hotAdapter.notifyDataSetChanged();
				weekAdapter.notifyDataSetChanged();
				monthAdapter.notifyDataSetChanged();
				// Heights are set again after each refresh so every grid keeps room for two rows.
				setHeight(mHotGrid);
				setHeight(mWeekGridView);
				setHeight(mMonthGridView);
				mScrollview.onHeaderRefreshFinish();
			}
			@Override
			public void onGet() {
				try {
					// The sections are parsed in order, hot then week then month. An error in any of
					// them keeps the lists shown before.
					String url="http://www.picfeed.example/?c=info&m=wallpaper&type=hot&page=1";
					String result=HttpTools.getUrl(url);
					JSONObject object=new JSONObject(result);
					//获取热门
					String hotString=object.getString("hot");
					JSONArray hotArray=new JSONArray(hotString);
					for(int i=0;i<hotArray.length();i++){
						JSONObject hotObj=hotArray.getJSONObject(i);
						Map<String, String> map=new HashMap<>();
						// Each entry keeps id, img and imgs; the grid cells load imgs.
						map.put("id", hotObj.getString("id"));
						map.put("imgs", hotObj.getString("imgs"));
						map.put("img", hotObj.getString("img"));
						hot.add(map);
					}
					//获取周热门
					String weekString=object.getString("week");
					JSONArray weekArray=new JSONArray(weekString);
					for(int i=0;i<weekArray.length();i++){
						JSONObject weekObj=weekArray.getJSONObject(i);
						Map<String, String> map=new HashMap<>();
						map.put("id", weekObj.getString("id"));
						map.put("img", weekObj.getString("img"));
						map.put("imgs", weekObj.getString("imgs"));
						Log.e("tag", "="+i+"==>"+map.toString());
						week.add(map);
					}
					//获取月度热门
					String monthString=object.getString("month");
					JSONArray monthArray=new JSONArray(monthString);
					for(int i=0;i<monthArray.length();i++){
						JSONObject monthObj=monthArray.getJSONObject(i);
						Map<String, String> map=new HashMap<>();
						map.put("id", monthObj.getString("id"));
						map.put("imgs", monthObj.getString("imgs"));
						map.put("img", monthObj.getString("img"));
						month.add(map);
					}
				} catch (Exception e) {
					failed = true;
				}
			}
		}).start();
	}
	/**
	 * 按两行图片设置MyGridView的高度
	 * @param gridview
	 */
	private void setHeight(GridView gridview){
		ViewGroup.LayoutParams params=gridview.getLayoutParams();
		// Two rows of images plus two 10dp gaps; with imageWidth 247 and dip2px giving 30, that is
		// 247*2 + 60 = 554 pixels.
		params.height=imageWidth*2+Global.dip2px(mActivity, 10)*2;
		gridview.setLayoutParams(params);
	}
	private void initView(View view) {
		lay=LayoutInflater.from(mActivity);
		pb=(ProgressBar) view.findViewById(R.id.pb);
		DisplayMetrics dm = new DisplayMetrics();
         mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
         width=dm.widthPixels;
         // A quarter of the screen width after a 30dp margin; a 1080px screen with dip2px giving
         // 90 yields (1080-90)/4 = 247, rounded down by integer division.
         imageWidth=(width-Global.dip2px(mActivity, 30))/4;
         abImageLoader=AbImageLoader.newInstance(mActivity);
         abImageLoader.setMaxHeight(imageWidth);
         abImageLoader.setMaxWidth(imageWidth);
         mHotGrid=(MyGridView) view.findViewById(R.id.mHotGridView);
        mWeekGridView=(MyGridView) view.findViewById(R.id.mWeekGridView);
        mMonthGridView=(MyGridView) view.findViewById(R.id.mMonthGridView);
        hotLists=new ArrayList<>();
        weekLists=new ArrayList<>();
        monthLists=new ArrayList<>();
        // Each adapter keeps the same list object that onUpdate clears and refills, so the grids only
        // redraw when it calls notifyDataSetChanged.
        hotAdapter=new SimpleGridAdapter(hotLists);
        weekAdapter=new SimpleGridAdapter(weekLists);
        monthAdapter=new SimpleGridAdapter(monthLists);
        mHotGrid.setAdapter(hotAdapter);
        mWeekGridView.setAdapter(weekAdapter);
        mMonthGridView.setAdapter(monthAdapter);
        ((TextView)view.findViewById(R.id.tv_more_hot)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_more_week)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_more_month)).setOnClickListener(this);
        /**
         * 设置点击监听器
         */
        mHotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(mActivity, MiMiMantuDetailActivity.class);
				// The detail screen gets the tapped position as an extra and this grid's rows
				// through its static mdatas list, which is filled before startActivity.
				intent.putExtra("pos", position);
				intent.putExtra("type", 0);
				intent.putExtra("title", "今日榜单");
				MiMiMantuDetailActivity.mdatas.addAll(hotLists);
				startActivity(intent);
			}
		});
        mWeekGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		Intent intent=new Intent(mActivity, MiMiMantuDetailActivity.class);
				intent.putExtra("pos", position);
				intent.putExtra("type", 0);
				intent.putExtra("title", "周人气榜");
				MiMiMantuDetailActivity.mdatas.addAll(weekLists);
				startActivity(intent);
        	}
		});
        mMonthGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		Intent intent=new Intent(mActivity, MiMiMantuDetailActivity.class);
				intent.putExtra("pos", position);
				intent.putExtra("title", "月人气榜");
				intent.putExtra("type", 0);
				MiMiMantuDetailActivity.mdatas.addAll(monthLists);
				startActivity(intent);
        	}
		});
        
		this.mScrollview = (AbPullToRefreshView)view.findViewById(R.id.mpull);
		// Only pull-down is used; the footer listener below just ends any footer load at once.
		mScrollview.setLoadMoreEnable(false);//关闭底部加载更多
		  //设置下拉刷新监听器
		mScrollview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				loadTask();
			}
        });
		mScrollview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				mScrollview.onFooterLoadFinish();
			}
		});
	}
	class ViewHolder{
		SelectableRoundedImageView view;
	}
	private class SimpleGridAdapter extends BaseAdapter{

		private List<Map<String, String>> datas;
		public SimpleGridAdapter(List<Map<String, String>> datas){
			this.datas=datas;
		}
		@Override
		public int getCount() {
			// Shows at most eight entries: 12 parsed entries give 8 cells, and 5 give 5.
			return datas.size()<8?datas.size():8;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view==null){
				view=lay.inflate(R.layout.simple_img, null);
				holder=new ViewHolder();
				holder.view=(SelectableRoundedImageView) view.findViewById(R.id.ivview);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			// Relative thumbnail paths get the site root used by the request put in front; ones
			// starting with http are used as they are.
			String url=datas.get(pos).get("imgs");
			if(!url.startsWith("http")){
				url="http://www.picfeed.example/"+url;
			}
			abImageLoader.display(holder.view,url);
			return view;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_more_hot://今日热门
			// Each more label opens the list screen only once its list has data, passing the whole
			// list as a Serializable extra with type hot; the cast holds because initView makes
			// the lists ArrayLists and onGet fills them with HashMaps.
			if (hotLists.size() != 0) {
				Intent intent = new Intent(mActivity,MiMiMantuListActivity.class);
				intent.putExtra("title", "今日榜单");
				intent.putExtra("id", "");
				intent.putExtra("type", "hot");
				intent.putExtra("data", (Serializable) hotLists);
				startActivity(intent);
			}
			break;
		case R.id.tv_more_month:
			if (monthLists.size() != 0) {
				Intent intent = new Intent(mActivity,MiMiMantuListActivity.class);
				intent.putExtra("title", "月排行榜");
				intent.putExtra("id", "");
				intent.putExtra("type", "hot");
				intent.putExtra("data", (Serializable) monthLists);
				startActivity(intent);
			}
			break;
		case R.id.tv_more_week:
			if (weekLists.size() != 0) {
				Intent intent = new Intent(mActivity,MiMiMantuListActivity.class);
				intent.putExtra("title", "周排行榜");
				intent.putExtra("id", "");
				intent.putExtra("type", "hot");
				intent.putExtra("data", (Serializable) weekLists);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
