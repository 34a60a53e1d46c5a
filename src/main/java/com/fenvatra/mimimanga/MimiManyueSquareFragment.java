/*
 * Shows a square of albums and songs fetched from two fixed server lists. On the first
 * onCreateView the views and lists are set up, and loadData is scheduled one second later on
 * mHandler. loadData queues an album task and a song task on the shared AbTaskQueue. Each task
 * parses the response's "data" array in get() and adds child views in update(). Album tiles open
 * the album detail screen, and each song row expands to add, play or download buttons that look
 * the song up in dataMusics by position.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.util.AbToastUtil;
import com.fenvatra.mimimanga.db.PlayerListDBHelper;
import com.fenvatra.mimimanga.lrc.DownloadFile;
import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.PlayControl;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 曼乐广场
 *
 */
public class MimiManyueSquareFragment extends Fragment {
	private Activity mActivity;
	private View rootView;
	private LayoutInflater lay;

	private LinearLayout ll_item1;
	private LinearLayout ll_song;
	private List<Map<String, String>> dataAlbums;
	/**
	 * Indexed by the pos that each song row's listeners capture. Entries are only ever appended.
	 */
	private List<Mp3Info> dataMusics;
	private ProgressBar pb;
	private PlayerListDBHelper dbHelper;

	// 创建一个Handler实例
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mimi_manyue_square, container, false);
			mActivity = getActivity();
			lay = LayoutInflater.from(mActivity);
			ll_item1 = (LinearLayout) rootView.findViewById(R.id.ll_item1);
			ll_song = (LinearLayout) rootView.findViewById(R.id.ll_song);
			pb = (ProgressBar) rootView.findViewById(R.id.pb);
			dataAlbums = new ArrayList<Map<String, String>>();

			dataMusics = new ArrayList<Mp3Info>();
			
			dbHelper = new PlayerListDBHelper(mActivity);
			mActivity = getActivity();

			// Scheduled only inside the rootView == null branch, so each fragment instance loads
			// once. This is why the lists are never cleared before filling.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadData();
				}
			}, 1000);
		}

		// A reused view may still sit in an earlier container, and Android throws on adding a view
		// that has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void loadData() {

		// The queue is a library-wide singleton, and albumItem is submitted before musicItem.
		AbTaskQueue mAbTaskQueue = AbTaskQueue.getInstance();

		AbTaskItem albumItem = new AbTaskItem(new AbTaskListener() {

			@Override
			public void get() {
				super.get();
				String url = "http://app.music-portal.example/appinfo/music_album/0";
				String result = HttpTools.getUrl(url);
				try {
					JSONObject jsonObj = new JSONObject(result);
					// The album array sits under "data"; it is read as a string and then parsed
					// again as a JSONArray.
					String str = jsonObj.getString("data");
					JSONArray jsonArray = new JSONArray(str);
					int len = jsonArray.length();
					if(len>0){
						for(int i=0;i<len;i++){
							JSONObject jso = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", jso.getString("name"));
							map.put("img", jso.getString("img"));
							map.put("id", jso.getString("id"));
							dataAlbums.add(map);
							
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// The toast is posted through mHandler, so it runs on that handler's thread
					// rather than on the thread running get().
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							AbToastUtil.showToast(mActivity, "请检查网络连接");
						}
					});
				}

			}

			@Override
			public void update() {
				super.update();
				// Both tasks hide the shared spinner in update(), so it disappears as soon as
				// either task finishes.
				pb.setVisibility(View.GONE);
				ll_item1.setPadding(10, 0, 10, 0);
				if(dataAlbums.size()>0){
					for(int i=0;i<dataAlbums.size();i++){
						ll_item1.addView(getItemView(dataAlbums.get(i).get("name"), dataAlbums.get(i).get("img"), dataAlbums.get(i).get("id")));
					}
				}
				
			}
		});

		AbTaskItem musicItem = new AbTaskItem(new AbTaskListener() {

			@Override
			public void get() {
				super.get();
				String url = "http://app.music-portal.example/appinfo/music_all/0";
				String result = HttpTools.getUrl(url);
				try {
					JSONObject jsonObj = new JSONObject(result);
					String str = jsonObj.getString("data");
					JSONArray jsonArray = new JSONArray(str);
					int len = jsonArray.length();
					if(len>0){
						for(int i=0;i<len;i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							Mp3Info info = new Mp3Info();
							
							info.setAlbum(obj.getString("album"));
							info.setName(obj.getString("name"));
							info.setSinger(obj.getString("singer"));
							info.setYid(obj.getString("id"));
							info.setTime(obj.getString("time"));
							// "file" is a path on the server, prefixed with the base address to
							// form the URL used for playback and download.
							info.setPath("http://app.music-portal.example"+obj.getString("file"));
							info.setLyrics1(obj.getString("lyrics1"));
							
							dataMusics.add(info);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							AbToastUtil.showToast(mActivity, "请检查网络连接");
						}
					});
				}

			}

			@Override
			public void update() {
				super.update();
				pb.setVisibility(View.GONE);
				for(int i=0;i<dataMusics.size();i++){
					Mp3Info info = dataMusics.get(i);
					ll_song.addView(getItemViewList(i, info));
				}
				
			}
		});

		// Each item's update() renders only the list that its own get() filled. The two tasks
		// write to separate lists.
		mAbTaskQueue.execute(albumItem);
		mAbTaskQueue.execute(musicItem);

	}

	
	private View getItemView(final String title,final String imgd,final String id){
		final View view = lay.inflate(R.layout.manyue_scr_item, null);
		MiMiImageView mimiView = (MiMiImageView) view.findViewById(R.id.thumb);
		// The thumbnail is requested at 120 passed through Global.dip2px, for both dimensions.
		mimiView.setUrl(imgd, Global.dip2px(mActivity,120), Global.dip2px(mActivity,120));
		TextView titleTextView  = (TextView) view.findViewById(R.id.title);
		titleTextView.setText(title);
		
		mimiView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("album_id", id);
				intent.setClass(mActivity, MiMiManyueAlbumDetailActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}
	
	private View getItemViewList(final int pos,Mp3Info info){
		View view = lay.inflate(R.layout.mimi_manyue_square_item, null);
		RelativeLayout rl_view = (RelativeLayout) view.findViewById(R.id.rl_view);
		final LinearLayout ll_op = (LinearLayout) view.findViewById(R.id.op);
		rl_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the row toggles the button panel: GONE becomes VISIBLE, and any other
				// state becomes GONE.
				int visible = ll_op.getVisibility();
				if(visible==View.GONE){
					ll_op.setVisibility(View.VISIBLE);
				} else{
					ll_op.setVisibility(View.GONE);
				}
				
			}
		});
		
		RelativeLayout rl_add = (RelativeLayout) view.findViewById(R.id.rl_add);
		rl_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Mp3Info mp3Info = dataMusics.get(pos);
				String yid = mp3Info.getYid();
				// A song whose id is already stored in the player list database is not added
				// twice; a toast is shown instead.
				if(dbHelper.isExsit(yid)){
					AbToastUtil.showToast(mActivity, "已加入播放列表");
					return;
				}
				PlayControl.getInstance(mActivity).addList(mp3Info);
				
			}
		});
		
		RelativeLayout rl_listen = (RelativeLayout) view.findViewById(R.id.rl_listen);
		rl_listen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Mp3Info mp3Info = dataMusics.get(pos);
				
				PlayControl.getInstance(mActivity).play_info(mp3Info);
				
			}
		});
		
		RelativeLayout rl_down = (RelativeLayout) view.findViewById(R.id.rl_down);
		rl_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The song is looked up by pos when tapped, so this relies on dataMusics keeping
				// the order it had when the rows were built.
				DownloadFile.downMp3(mActivity, dataMusics.get(pos));
			}
		});
		
		TextView nTextView = (TextView) view.findViewById(R.id.name);
		nTextView.setText(info.getName());
		TextView album = (TextView) view.findViewById(R.id.album);
		album.setText(info.getAlbum());
		TextView singer = (TextView) view.findViewById(R.id.singer);
		singer.setText(info.getSinger());
		
		
		return view;
		
	}
}
