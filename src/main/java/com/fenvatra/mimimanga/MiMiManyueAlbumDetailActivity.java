/*
 * Loads one album by the album_id passed in the intent, then shows its header fields and one row
 * per song. get() fetches album_detail and parses the name, singer, creation time, keyword, image,
 * browse count and the gequ song array into fields and into data. update() then reads those fields
 * back, so the two halves communicate only through the activity's state. A null createTime tells
 * update() that nothing usable arrived. Each song row has a panel that opens on tap, with actions
 * to add the song to the play list, play it or download it.
 */
package com.fenvatra.mimimanga;

import android.annotation.SuppressLint;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广场专辑详情
 */
@SuppressLint("SimpleDateFormat")
public class MiMiManyueAlbumDetailActivity extends MiMiBaseActivity {

    private PlayerListDBHelper dbHelper;
    private LinearLayout ll_content;
    private LayoutInflater lay;
    /**
     * Songs in server order. Each row's click handlers look up their song here by the row
     * position.
     */
    private List<Mp3Info> data;
    private TextView name;
    private TextView singer;
    private TextView time;
    private TextView gqs;
    private TextView stl;
    private TextView cartoon;
    private TextView keyword;
    private String name_str;
    private String singer_str;
    /**
     * Boxed so that null can mean no creation time was parsed. update() checks it before touching
     * any view.
     */
    private Long createTime;
    private String key_str;
    private String img_path;
    private String browse;
    private String album_id;
    private ProgressBar pb;

    @Override
    public void initActivity() {
	setContentView(R.layout.mimi_manyue_sq_ablum_detail);
	setMyTitle("专辑详情");
	// Read before loadData, which appends it to the URL. A missing extra produces a URL ending in
	// "null".
	album_id = getIntent().getStringExtra("album_id");
	init();
	loadData();
    }

    public void init() {
	dbHelper = new PlayerListDBHelper(this);
	data = new ArrayList<Mp3Info>();
	name = (TextView) findViewById(R.id.name);
	pb = (ProgressBar) findViewById(R.id.pb);
	singer = (TextView) findViewById(R.id.singer);
	time = (TextView) findViewById(R.id.time);
	keyword = (TextView) findViewById(R.id.keyWord);
	gqs = (TextView) findViewById(R.id.gqs);
	stl = (TextView) findViewById(R.id.stl);
	cartoon = (TextView) findViewById(R.id.cartoon);
	lay = LayoutInflater.from(this);
	ll_content = (LinearLayout) findViewById(R.id.list_sing);
    }

    private void loadData() {
	AbTask abTask = new AbTask();
	AbTaskItem item = new AbTaskItem(new AbTaskListener() {
	    @Override
	    public void get() {
		super.get();
		String url = "http://app.comicsound.example/appinfo/album_detail/" + album_id;
		String result = HttpTools.getUrl(url);
		JSONObject dataJsonObject;
		try {
		    // Keys are read in order and a missing one throws. Fields read before the failure keep
		    // their values and later ones stay null. Songs parsed before a bad element remain in
		    // data.
		    dataJsonObject = new JSONObject(result);
		    name_str = dataJsonObject.getString("name");
		    singer_str = dataJsonObject.getString("singer");
		    createTime = dataJsonObject.getLong("createtime");
		    key_str = dataJsonObject.getString("keyword");
		    img_path = dataJsonObject.getString("img");
		    browse = dataJsonObject.getString("browse");
		    String gequStr = dataJsonObject.getString("gequ");
		    // gequ is read as text and parsed again. This works whether the server sends an array
		    // or a string holding one, because getString turns an array value into its JSON text.
		    JSONArray jsonArray = new JSONArray(gequStr);
		    int len = jsonArray.length();
		    if (len > 0) {
			for (int i = 0; i < len; i++) {
			    JSONObject jso = jsonArray.getJSONObject(i);
			    Mp3Info info = new Mp3Info();
			    info.setName(jso.getString("name"));
			    info.setYid(jso.getString("id"));
			    info.setAlbum(jso.getString("album"));
			    info.setSinger(jso.getString("singer"));
			    info.setTime(jso.getString("time"));
			    // file is a server-relative path, so the host is prefixed to make a playable URL.
			    info.setPath("http://app.comicsound.example" + jso.getString("file"));
			    info.setLyrics1(jso.getString("lyrics1"));
			    data.add(info);
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	    @Override
	    public void update() {
		super.update();
		// Hidden before the failure check so the spinner stops in both outcomes.
		pb.setVisibility(View.GONE);
		// A failed request or an answer without its creation time leaves createTime unread.
		if (createTime == null) {
		    To("请检查网络连接");
		    return;
		}
		name.setText(name_str);
		// Both a missing and an empty singer are shown as the unknown-singer label.
		if (singer_str == null || singer_str.equals("")) {
		    singer_str = "未知歌手";
		}
		singer.setText("歌手：" + singer_str);
		// The value is formatted as milliseconds since the epoch in the device time zone. For
		// example, 86400000 gives 1970-01-02 in a UTC zone.
		time.setText("时间：" + getStringDate(createTime));
		keyword.setText("标签：" + key_str);
		// The count is the number of songs actually parsed, so an element that failed to parse
		// leaves the count lower.
		gqs.setText("歌曲数：" + data.size());
		stl.setText("收听量：" + browse);
		cartoon.setText("动漫：" + name_str);
		MiMiImageView mimiView = (MiMiImageView) findViewById(R.id.ic);
		// The 110 by 130 dp target size is converted to pixels for this screen's density.
		mimiView.setUrl(img_path, Global.dip2px(MiMiManyueAlbumDetailActivity.this, 110),
			Global.dip2px(MiMiManyueAlbumDetailActivity.this, 130));
		if (data.size() > 0) {
		    for (int i = 0; i < data.size(); i++) {
			ll_content.addView(getItemViewList(i, data.get(i)));
		    }
		}
	    }
	});
	abTask.execute(item);
    }

    /**
     * 循环添加条目
     */
    private View getItemViewList(final int pos, final Mp3Info info) {
	View view = lay.inflate(R.layout.mimi_manyue_square_item, null);
	RelativeLayout rl_view = (RelativeLayout) view.findViewById(R.id.rl_view);
	final LinearLayout ll_op = (LinearLayout) view.findViewById(R.id.op);
	rl_view.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		// Tapping a row opens its action panel if it is closed, and closes it otherwise.
		int visible = ll_op.getVisibility();
		if (visible == View.GONE) {
		    ll_op.setVisibility(View.VISIBLE);
		} else {
		    ll_op.setVisibility(View.GONE);
		}
	    }
	});
	RelativeLayout rl_add = (RelativeLayout) view.findViewById(R.id.rl_add);
	rl_add.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		Mp3Info mp3Info = data.get(pos);
		String yid = mp3Info.getYid();
		// Songs already recorded in the player list database only get a notice. All others are
		// handed to PlayControl's list.
		if (dbHelper.isExsit(yid)) {
		    AbToastUtil.showToast(MiMiManyueAlbumDetailActivity.this, "已加入播放列表");
		} else {
		    PlayControl.getInstance(MiMiManyueAlbumDetailActivity.this).addList(mp3Info);
		}
	    }
	});

	RelativeLayout rl_listen = (RelativeLayout) view.findViewById(R.id.rl_listen);
	rl_listen.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		Mp3Info mp3Info = data.get(pos);
		// Plays this song right away through the shared PlayControl instance.
		PlayControl.getInstance(MiMiManyueAlbumDetailActivity.this).play_info(mp3Info);
	    }
	});

	RelativeLayout rl_down = (RelativeLayout) view.findViewById(R.id.rl_down);
	rl_down.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		// Passes the full song record, including its server URL, to the downloader.
		DownloadFile.downMp3(MiMiManyueAlbumDetailActivity.this, data.get(pos));
	    }
	});

	TextView nTextView = (TextView) view.findViewById(R.id.name);
	TextView album = (TextView) view.findViewById(R.id.album);
	TextView singer = (TextView) view.findViewById(R.id.singer);
	nTextView.setText(info.getName());
	album.setText(info.getAlbum());
	singer.setText(info.getSinger());
	return view;
    }

    public static String getStringDate(Long date) {
	// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
	// callers.
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	String dateString = formatter.format(date);
	return dateString;
    }
}
