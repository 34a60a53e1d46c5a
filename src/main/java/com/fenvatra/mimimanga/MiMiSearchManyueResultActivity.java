/*
 * Shows search results for the keyword passed in the launching intent. initActivity sets the
 * layout, binds the views in init, then starts loadTask. The task's get() posts the keyword to the
 * search endpoint and parses albums and songs into dataAlbums and dataMusics. Its update() then
 * turns those lists into child views. Album tiles open the album detail screen, and each song row
 * expands to add, play or download buttons that read the song back from dataMusics by its
 * position.
 */
package com.fenvatra.mimimanga;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 曼乐搜索结果
 *
 */
public class MiMiSearchManyueResultActivity extends MiMiBaseActivity {
	private LayoutInflater lay;

	private LinearLayout ll_item1;
	private LinearLayout ll_song;
	private List<Map<String, String>> dataAlbums;
	/**
	 * Songs are kept in server order. Each entry's index is the pos captured by its row's click
	 * listeners, so this list must not be reordered once the rows are built.
	 */
	private List<Mp3Info> dataMusics; 
	private ProgressBar pb;
	private PlayerListDBHelper dbHelper;
	private TextView tv_empty;
	private LinearLayout ll_ablum;
	private LinearLayout ll_music;
	private String keyword = "";
	private String title = "";
	@Override
	public void initActivity() {

		setContentView(R.layout.mimi_search_manyue_result);
		
		// The same keyword is both the search parameter and the title suffix, e.g. "abc" gives the
		// title "搜索abc".
		keyword = getIntent().getStringExtra("keyword");
		title = keyword;
		super.setMyTitle("搜索"+title);
		
		// init must run after setContentView so findViewById can find the views, and before
		// loadTask because the task writes into the lists init creates.
		init();
		loadTask();
		
	}

	
	private void loadTask(){
		AbTaskItem item = new AbTaskItem(new AbTaskListener() {

			@Override
			public void get() {
				super.get();
				String url = "http://app.music-portal.example/appinfo/search/music";
				List<BasicNameValuePair> pa = new ArrayList<BasicNameValuePair>();
				pa.add(new BasicNameValuePair("title", keyword));
				// The response is read as a JSON object whose "zhuanji" and "gequ" values hold the
				// album and song arrays. Each value is read with getString and then parsed again
				// as a JSONArray.
				String result = HttpTools.post(url, pa);
				try {
					JSONObject resultObject = new JSONObject(result);
					String str = resultObject.getString("zhuanji");
					JSONArray jsonArray = new JSONArray(str);
					// Cleared before filling, so running the task again does not duplicate albums.
					dataAlbums.clear();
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
					//result 歌曲
						
						String gequ = resultObject.getString("gequ");
						Log.e("tag", "==gequ "+gequ);
						JSONArray musicArray = new JSONArray(gequ);
						dataMusics.clear();
						int arryaLen = musicArray.length();
						Log.e("tag", "==arryaLen "+arryaLen);
						if(arryaLen>0){
							for(int i=0;i<arryaLen;i++){
								
								JSONObject obj = musicArray.getJSONObject(i);
								Mp3Info info = new Mp3Info();
								
								info.setAlbum(obj.getString("album"));
								info.setName(obj.getString("name"));
								info.setSinger(obj.getString("singer"));
								info.setYid(obj.getString("id"));
								info.setTime(obj.getString("time"));
								// The "file" field is a path on the same host. It is joined to the
								// base URL to form the address given to the player and the
								// downloader.
								info.setPath("http://app.music-portal.example"+obj.getString("file"));
								info.setLyrics1(obj.getString("lyric1"));
								
								dataMusics.add(info);
							}
						}	
					
				} catch (Exception e) {
					// Any failure stops parsing at that point, but entries already added stay in
					// the lists. update() therefore shows whatever was parsed, or the empty text
					// if both lists ended up empty.
					Log.e("tag", "===error = "+e.getMessage());
				}

			}

			@Override
			public void update() {
				super.update();
				
				// update() builds views from the lists that get() filled. It hides the spinner
				// first, whatever the outcome.
				pb.setVisibility(View.GONE);
				ll_item1.setPadding(10, 0, 10, 0);
				int albumSize = dataAlbums.size();
				// Each section is made visible only when it has items, and the empty text appears
				// only when both counts are zero. For example, 0 albums and 2 songs shows only the
				// song section.
				if(albumSize>0){
					ll_ablum.setVisibility(View.VISIBLE);
					for(int i=0;i<albumSize;i++){
						ll_item1.addView(getItemView(dataAlbums.get(i).get("name"), dataAlbums.get(i).get("img"), dataAlbums.get(i).get("id")));
					}
				}
				
				int musicSize = dataMusics.size();
				if(musicSize>0){
					Log.e("tag", "-size = "+musicSize);
					ll_music.setVisibility(View.VISIBLE);
					for(int i=0;i<musicSize;i++){
						Mp3Info mp3Info = dataMusics.get(i);
						ll_song.addView(getItemViewList(i, mp3Info));
						
					}
				}
				
				if(albumSize==0 && musicSize==0){
					tv_empty.setVisibility(View.VISIBLE);
				}
			}
		});


		new AbTask().execute(item);
	}
	
	private void init(){
		lay = LayoutInflater.from(this);
		
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		
		dbHelper = new PlayerListDBHelper(this);
		ll_item1 = (LinearLayout) findViewById(R.id.ll_item1);
		ll_song = (LinearLayout) findViewById(R.id.ll_song);
		pb = (ProgressBar) findViewById(R.id.pb);
		dataAlbums = new ArrayList<Map<String,String>>();
		
		dataMusics = new ArrayList<Mp3Info>();
		
		ll_ablum = (LinearLayout) findViewById(R.id.ll_ablum);
		ll_music = (LinearLayout) findViewById(R.id.ll_music);
	}
	
	private View getItemView(final String title,final String imgd,final String id){
		// Inflated without a parent, because the caller adds the view to ll_item1 itself.
		final View view = lay.inflate(R.layout.manyue_scr_item, null);
		MiMiImageView mimiView = (MiMiImageView) view.findViewById(R.id.thumb);
		// The image is requested at 120 passed through Global.dip2px, for both width and height.
		mimiView.setUrl(imgd, Global.dip2px(this,120), Global.dip2px(this,120));
		TextView titleTextView  = (TextView) view.findViewById(R.id.title);
		titleTextView.setText(title);
		
		mimiView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The album id from the search result is handed to the detail screen under
				// "album_id".
				intent.putExtra("album_id", id);
				intent.setClass(MiMiSearchManyueResultActivity.this, MiMiManyueAlbumDetailActivity.class);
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
				// A song whose id is already in the player list database is not added again; the
				// user gets a toast instead.
				if(dbHelper.isExsit(yid)){
					AbToastUtil.showToast(MiMiSearchManyueResultActivity.this, "已加入播放列表");
					return;
				}
				PlayControl.getInstance(MiMiSearchManyueResultActivity.this).addList(mp3Info);
				
			}
		});
		
		RelativeLayout rl_listen = (RelativeLayout) view.findViewById(R.id.rl_listen);
		rl_listen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Mp3Info mp3Info = dataMusics.get(pos);
				
				PlayControl.getInstance(MiMiSearchManyueResultActivity.this).play_info(mp3Info);
				
			}
		});
		
		RelativeLayout rl_down = (RelativeLayout) view.findViewById(R.id.rl_down);
		rl_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The song is looked up by pos at click time rather than taken from the info
				// argument.
				DownloadFile.downMp3(MiMiSearchManyueResultActivity.this, dataMusics.get(pos));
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
