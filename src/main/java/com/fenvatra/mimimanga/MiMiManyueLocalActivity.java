/*
 * Lists the songs found in the device's external media store. A task fills maps from a MediaStore
 * query, then hands the list to the adapter. Only rows flagged as music and at least 800 KiB in
 * size are kept, sorted by the provider's title key. Each entry's path is the local file path.
 * Tapping a row opens or closes its action panel.
 */
package com.fenvatra.mimimanga;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.fenvatra.mimimanga.adapter.MusicListAdapter;
import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐
 */
public class MiMiManyueLocalActivity extends MiMiBaseActivity implements
		AdapterView.OnItemClickListener {

	private MusicListAdapter adapter;
	private ProgressBar pb;
	/**
	 * Filled by getList inside the task and read by update() once loading finishes.
	 */
	private List<Mp3Info> maps;

	@Override
	public void initActivity() {

		setContentView(R.layout.mimi_my_list);
		setMyTitle("本地音乐");

		ListView mListView = (ListView) findViewById(R.id.mlist);
		pb = (ProgressBar) findViewById(R.id.pb);
		maps = new ArrayList<Mp3Info>();
		adapter = new MusicListAdapter(this, true);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		loadTask();
	}

	/**
	 * 后台加载数据
	 */
	private void loadTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			@Override
			public void update() {
				pb.setVisibility(View.GONE);
				// When nothing passes the filter, the adapter is left untouched.
				if (maps.size() > 0) {
					adapter.addAll(maps);
				}
			}

			@Override
			public void get() {
				getList();
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * 获取本地存储的音乐
	 */
	private void getList() {
		// 获取cursor对象
		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE_KEY);
		// ContentResolver.query can return null, for example when the provider is unavailable. The
		// list then stays empty.
		if (cursor != null) {
			int len = cursor.getCount();
			if (len > 0) {
				// 光标移动到开头
				cursor.moveToFirst();
				// 1024 * 800 = 819200 bytes. A 500 KB clip is skipped and a 3 MB song is kept.
				long filterSize = 1024 * 800;
				// 遍历cursor
				int sizeCol = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
				do {
					String singer = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					// Both an empty artist and the provider's "<unknown>" placeholder get the
					// local unknown-singer label.
					if (singer.equals("") || singer.equals("<unknown>")) {
						singer = "未知歌手";
					}
					long id = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media._ID));
					long duration = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION));
					long size = cursor.getLong(sizeCol);
					int isMusic = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
					// Rows that are not flagged as music, or that are smaller than filterSize, are
					// skipped.
					if (isMusic != 0 && size >= filterSize) {
						Mp3Info info = new Mp3Info();
						info.setTime(Util.formatTime(duration));
						// The media store _ID, as text, serves as this entry's id.
						info.setYid(id + "");
						info.setSinger(singer);
						info.setName(cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
						// DATA holds the file's path on the device, so local entries play from
						// storage and not from a URL.
						info.setPath(cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
						info.setAlbum(cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
						maps.add(info);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LinearLayout ll_operateLayout = (LinearLayout) view
				.findViewById(R.id.op);
		// Tapping a row opens its action panel if it is closed, and closes it otherwise.
		int visible = ll_operateLayout.getVisibility();
		if (visible == View.GONE) {
			ll_operateLayout.setVisibility(View.VISIBLE);
		} else {
			ll_operateLayout.setVisibility(View.GONE);
		}
	}
}
