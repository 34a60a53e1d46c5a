/*
 * Shows the user's collected wallpapers in a three-column staggered grid, fetching them from the
 * server one page at a time and also writing each one to the local wall table. onCreate calls
 * init, then loadTask. Each loadTask fills a fresh list in onGet, then merges it in onUpdate
 * through mHandler. When scrolling stops on the footer, onLoadMore advances currentPage and calls
 * loadTask again, and isLoading keeps two pages from loading at once. A switch schedules or
 * cancels automatic wallpaper changes, and its on/off flag and interval index persist in the
 * "auto" preferences.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.fenvatra.mimimanga.adapter.MyMantuGridViewAdapter;
import com.fenvatra.mimimanga.db.AutoWallDBHelper;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.AlarmManagerUtil;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiActivityMineWall extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Toggled by the edit title; while true, item taps do not open the detail screen.
	 */
	private boolean isEditMode = false;
	private StaggeredGridView mAdapterView;
	private MyMantuGridViewAdapter mAdapter = null;
	/**
	 * Set after a load is started from scrolling and cleared in onUpdate, so a second idle scroll
	 * cannot request the same page twice.
	 */
	private boolean isLoading = false;
	/**
	 * Set by onGet on any exception, then read and reset by onUpdate.
	 */
	private boolean isFailed = false;
	private View footerview;
	/**
	 * Starts at 1 and is overwritten by every response's pageNum.
	 */
	private int totalPage = 1;
	private int currentPage = 1;
	private Handler mHandler = new Handler();
	private List<Map<String, String>> totalDatas;
	private AutoWallDBHelper dbHelper;
	private TextView tv_empty ;// 为空

	private TextView tv_edit;// 编辑 取消
	private RelativeLayout rl_setting;
	private Button bt_switch;// 自动更换

	private boolean isAuto = false;// 是否自动更换
	private SharedPreferences sp;// 保存 是否自动
	/**
	 * Shown on the wheel with 2 subtracted, so the default of 2 selects wheel position 0.
	 */
	private int current_index = 2 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mimi_mantu_my);
		init();
		loadTask();
	}

	private void loadTask() {
		// 在子线程中解析, 在UI线程中交给列表
		final List<Map<String, String>> tempDatas = new ArrayList<Map<String, String>>();
		new LoadDataThread(mHandler, new LoadDataThread.OnDownloadListener() {
			@Override
			public void onUpdate() {
				isLoading = false;
				if (isFailed) {
					// 这一页没有加载: 下次滑到底部时重新加载
					isFailed = false;
					currentPage--;
					Toast.makeText(MiMiActivityMineWall.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				// The footer goes when the last page has arrived or a page came back empty; e.g.
				// pageNum 3 removes it once page 3 loads, and pageNum 1 removes it after the first
				// load.
				int len = tempDatas.size();
				if (currentPage == totalPage) {
					mAdapterView.removeFooterView(footerview);
				} else if (len <= 0) {
					mAdapterView.removeFooterView(footerview);
				}
				if (len > 0) {
					mAdapter.addData(tempDatas);
					totalDatas.addAll(tempDatas);
				}
				// The empty text and hidden settings depend on all pages loaded so far, not only
				// this one.
				if (totalDatas.size()  == 0) {
					tv_empty.setVisibility(View.VISIBLE);
					rl_setting.setVisibility(View.GONE);
				}else{
					rl_setting.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onGet() {
				// The user id, key and currentPage are read when onGet runs, so the page requested
				// is the one onLoadMore just set.
				String url = "http://www.comics.example/?c=info&m=member&type=collect&user_id="
						+ Global.getUserId(MiMiActivityMineWall.this) + "&key="
						+ Global.getUserKey(MiMiActivityMineWall.this) + "&page="
						+ currentPage;
				String result = HttpTools.getUrl(url);
				try {
					JSONObject jsonObject = new JSONObject(result);
					totalPage = jsonObject.getInt("pageNum");
					// The list arrives as a string field and is parsed a second time as an array.
					JSONArray listArray = new JSONArray(jsonObject.getString("list"));
					JSONObject obj;
					Map<String, String> m;
					int index = 0, len = listArray.length();
					for (; index < len; index++) {
						obj = listArray.getJSONObject(index);
						m = new HashMap<String, String>();
						m.put("id", obj.getString("id"));
						m.put("img", obj.getString("img"));
						m.put("imgs", obj.getString("imgs"));
						// Every fetched row starts with isdelete "0".
						m.put("isdelete", "0");
						// The wall table is cleared in init, then refilled here page by page as
						// rows are parsed.
						dbHelper.addWall(obj.getString("id"), obj.getString("img"),obj.getString("imgs"));
						
						tempDatas.add(m);
					}
				} catch (Exception e) {
					// Covers bad JSON, missing fields and a null result alike. Rows added before
					// the failure stay in tempDatas but are dropped, because onUpdate returns
					// early when isFailed is set.
					isFailed = true;
				}		
			}

		}).start();
	}

	public void onBack(View v) {
		finish();
	}


	private void init() {
		sp = getSharedPreferences("auto", MODE_PRIVATE);
		isAuto = sp.getBoolean("isauto", false);
		current_index = sp.getInt("index", 2);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		bt_switch = (Button) findViewById(R.id.bt_switch);
		
		footerview = LayoutInflater.from(this).inflate(R.layout.listview_footer,
				null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Subtracts four 8dp gaps from the screen width and splits the rest into three columns;
		// e.g. 1080px wide at 3x density gives (1080 - 96) / 3 = 328px.
		int itemwi = (int) ((width - (Global.dip2px(this, 8) * 4)) / 3.0);
		mAdapterView = (StaggeredGridView) findViewById(R.id.list);
		mAdapterView.addFooterView(footerview);
		mAdapterView.setOnItemClickListener(this);
		mAdapterView.setOnScrollListener(this);
		totalDatas = new ArrayList<Map<String, String>>();
		mAdapter = new MyMantuGridViewAdapter(this, itemwi);
		mAdapterView.setAdapter(mAdapter);
		dbHelper = new AutoWallDBHelper(this);
		dbHelper.clear();
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_edit.setOnClickListener(this);
		bt_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When on, one tap cancels the alarm and stores false. When off, the interval
				// dialog must be confirmed before it turns on.
				if (isAuto) {
					AlarmManagerUtil.cancelWallRepeating(MiMiActivityMineWall.this);
						bt_switch.setBackgroundResource(R.drawable.m_switch_off);
						isAuto = !isAuto;
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("isauto", isAuto);
						editor.commit();
				} else {
					View outerView = LayoutInflater.from(MiMiActivityMineWall.this).inflate(R.layout.wheel_view, null);
					WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
					wv.setOffset(2);
					wv.setItems(Arrays.asList(INTERVALS));
					wv.setSeletion(current_index - 2);
					wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int selectedIndex, String item) {
							// Updated as soon as the wheel moves, even if the dialog is then
							// cancelled; only the confirm button stores it under "index".
							current_index = selectedIndex ;
						}
					});
					new AlertDialog.Builder(MiMiActivityMineWall.this) //
							.setTitle("设定时间间隔") //
							.setView(outerView) //
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_info)//
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									bt_switch.setBackgroundResource(R.drawable.m_switch_on);
										// The alarm is scheduled on its own thread, and the
										// preferences are written without waiting for it.
										new Thread(new Runnable() {
											@Override
											public void run() {
												AlarmManagerUtil.setWallRepeating(MiMiActivityMineWall.this, current_index);
											}
										}).start();
										SharedPreferences.Editor editor = sp.edit() ;
										editor.putInt("index", current_index);
										// This branch only runs when isAuto was false, so the flip
										// always stores true.
										isAuto = ! isAuto ;
										editor.putBoolean("isauto", isAuto);
										editor.commit();
								}
							}).setNegativeButton("取消", null).create().show();
				
				}
			}
		});
		// The switch image matches the stored flag when the screen opens.
		if (isAuto) {
			bt_switch.setBackgroundResource(R.drawable.m_switch_on);
		} else {
			bt_switch.setBackgroundResource(R.drawable.m_switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		// 编辑标题
		if (isEditMode) {
			tv_edit.setText("编辑");
			isEditMode = false;
			mAdapter.setEditMode(false);
		} else {
			tv_edit.setText("取消");
			isEditMode = true;
			mAdapter.setEditMode(true);
		}
	}

	/**
	 * Labels for the interval wheel; their order is the order of the wheel positions.
	 */
	private static final String[] INTERVALS = new String[] { "5分钟", "30分钟", "1小时", "12小时", "24小时", "一周"};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isEditMode) {
			Intent intent = new Intent(this, MiMiMantuDetailActivity.class);
			intent.putExtra("pos", position);
			intent.putExtra("title", "收藏壁纸");
			intent.putExtra("type", 0); // 表示是收藏的类型
			// the rows the grid shows: a delete takes a wall out of the adapter's rows only
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Appended to the static MiMiMantuDetailActivity.mdatas; nothing here clears that
				// list first.
				MiMiMantuDetailActivity.mdatas.add((Map<String, String>) mAdapter.getItem(i));
			}
			startActivity(intent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// Loads only when scrolling has stopped, no load is running, more pages remain, and
			// the last visible position equals the row count. With rows at 0..count-1, that is the
			// position just past the last row, where the footer sits.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading
					&& currentPage != totalPage
					&& view.getLastVisiblePosition() == mAdapter.getCount()) {
				onLoadMore();
				isLoading = true;
			}
		} catch (Exception e) {
		}
	}

	public void onLoadMore() {
		// Keeps currentPage from going past the page count the server last reported.
		if (currentPage < totalPage) {
			currentPage++;
			loadTask();
		}
	}

}
