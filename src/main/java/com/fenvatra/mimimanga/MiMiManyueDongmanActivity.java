/*
 * Lists all music one server page at a time from music_all, with pull-to-refresh and load-more.
 * loadTask runs one page request and fills page-local lists. It then merges them into datas and
 * infos, which stay index-aligned. current_page, total_page and the two lists are shared by the
 * footer, header and task callbacks. A refresh resets them, and a footer load advances
 * current_page before requesting. Tapping a row adds its song to the play list unless the player
 * list database already holds it.
 */
package com.fenvatra.mimimanga;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.fenvatra.mimimanga.adapter.MusicListAdapter;
import com.fenvatra.mimimanga.db.PlayerListDBHelper;
import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.PlayControl;
import com.fenvatra.mimimanga.tool.HttpTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动漫音乐
 */
public class MiMiManyueDongmanActivity extends MiMiBaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AdapterView.OnItemClickListener {

	private MusicListAdapter adapter;
	/**
	 * One map per loaded row, in the same order as infos. A list position therefore indexes both.
	 */
	private List<Map<String, String>> datas;
	private List<Mp3Info> infos = new ArrayList<Mp3Info>();
	private PlayerListDBHelper dbHelper;
	private int current_page = 0;
	/**
	 * Replaced by numpage from each response. It is 0 until the first page arrives, so a footer
	 * pull before then stops at once.
	 */
	private int total_page = 0;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ProgressBar pb;

	@Override
	public void initActivity() {
		setContentView(R.layout.mimi_my_update_list);
		setMyTitle("动漫音乐");

		initView();
		loadTask(true);
	}

	private void initView() {
		ListView mListView = (ListView) findViewById(R.id.mlist);
		pb = (ProgressBar) findViewById(R.id.pb);
		datas = new ArrayList<Map<String, String>>();
		adapter = new MusicListAdapter(this, false);
		mListView.setAdapter(adapter);
		dbHelper = new PlayerListDBHelper(this);
		mListView.setOnItemClickListener(this);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);

		mAbPullToRefreshView
				.getFooterView()
				.setFooterProgressBarDrawable(
						getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Paging stops when the current page equals total_page. With numpage 3, footer loads
		// request pages 1, 2 and 3, and the pull after page 3 shows the all-loaded notice.
		if (current_page == total_page) {
			To("已全部加载");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			// The page number is advanced before loading so that the task captures the new page. A
			// failed load rolls it back.
			current_page++;
			loadTask(false);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		datas.clear();
		infos.clear();
		current_page = 0;
		loadTask(true);
	}

	/**
	 * 下拉刷新上啦加载
	 * 
	 * @param isUpdate
	 *            true 下拉 false 上拉
	 */
	private void loadTask(final boolean isUpdate) {
		// The page asked for and its rows, handed to the lists on the UI thread (a refresh empties
		// them there). A footer page is dropped when it failed or a refresh began meanwhile.
		final int page = current_page;
		final List<Map<String, String>> pageDatas = new ArrayList<Map<String, String>>();
		final List<Mp3Info> pageInfos = new ArrayList<Mp3Info>();
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Set by get() when fetching or parsing throws, so update() can undo the page advance.
			private boolean failed = false;

			@Override
			public void update() {
				pb.setVisibility(View.GONE);
				// Only a failed footer load whose page is still current is undone. For example, if
				// page 2 fails, current_page returns to 1 and the next pull retries page 2.
				if (failed && !isUpdate && page == current_page) {
					current_page--;
				} else if (isUpdate || page == current_page) {
					datas.addAll(pageDatas);
					infos.addAll(pageInfos);
					// The adapter receives the full accumulated infos list, not just this page.
					adapter.addAll(infos);
				}
				if (isUpdate) {
					mAbPullToRefreshView.onHeaderRefreshFinish();
				} else {
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			}

			@Override
			public void get() {
				String url = "http://app.comicsound.example/appinfo/music_all/" + page;
				String result = HttpTools.getUrl(url);
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String data = obj.getString("data");
					// Written on every parsed response. This includes responses for footer pages
					// whose rows are later dropped.
					total_page = obj.getInt("numpage");
					JSONArray dataArray = new JSONArray(data);
					int len = dataArray.length();
					// Rows go only into the page-local lists. The shared lists are touched in
					// update() and not here.
					for (int i = 0; i < len; i++) {
						JSONObject dataobj = dataArray.getJSONObject(i);
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", dataobj.getString("id"));
						m.put("name", dataobj.getString("name"));
						m.put("album", dataobj.getString("album"));
						m.put("singer", dataobj.getString("singer"));
						m.put("time", dataobj.getString("time"));
						m.put("file", dataobj.getString("file"));
						m.put("lyrics1", dataobj.getString("lyrics1"));
						pageDatas.add(m);
						Mp3Info info = new Mp3Info();
						info.setYid(m.get("id"));
						info.setName(m.get("name"));
						info.setAlbum(m.get("album"));
						info.setSinger(m.get("singer"));
						info.setTime(m.get("time"));
						info.setPath("http://app.comicsound.example" + m.get("file"));
						info.setLyrics1(m.get("lyrics1"));
						pageInfos.add(info);
					}
				} catch (Exception e) {
					failed = true;
					To("请检查网络连接");
				}
			}
		});
		mAbTask.execute(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The map supplies the id for the duplicate check and the fields for a new Mp3Info.
		Map<String, String> map = datas.get(position);
		String yid = map.get("id");
		if (dbHelper.isExsit(yid)) {
			To("已加入播放列表");
		} else {
			Mp3Info mp3Info = new Mp3Info();
			mp3Info.setName(map.get("name"));
			mp3Info.setTime(map.get("time"));
			mp3Info.setSinger(map.get("singer"));
			mp3Info.setYid(yid);
			mp3Info.setLyrics1(map.get("lyrics1"));
			mp3Info.setPath("http://app.comicsound.example"
					+ map.get("file"));
			PlayControl.getInstance(this).addList(mp3Info);
		}
	}
}
