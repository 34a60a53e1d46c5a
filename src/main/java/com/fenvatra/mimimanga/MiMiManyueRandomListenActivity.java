/*
 * Fetches one batch of songs from music_rand and shows them in the list. get() builds Mp3Info
 * entries into datas, and update() hands them to the adapter. Tapping a row opens or closes its
 * action panel.
 */
package com.fenvatra.mimimanga;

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
import com.fenvatra.mimimanga.tool.HttpTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随便听听
 */
public class MiMiManyueRandomListenActivity extends MiMiBaseActivity implements AdapterView.OnItemClickListener {

    private MusicListAdapter adapter;
    /**
     * Filled by get() in the background step and read by update() once it finishes.
     */
    private List<Mp3Info> datas;
    private ProgressBar pb;

    @Override
    public void initActivity() {
	setContentView(R.layout.mimi_my_list);
	setMyTitle("随便听听");
	ListView mListView = (ListView) findViewById(R.id.mlist);
	pb = (ProgressBar) findViewById(R.id.pb);
	datas = new ArrayList<Mp3Info>();
	adapter = new MusicListAdapter(this, false);
	mListView.setAdapter(adapter);
	mListView.setOnItemClickListener(this);
	loadTask();
    }

    private void loadTask() {
	AbTask mAbTask = new AbTask();
	AbTaskItem item = new AbTaskItem();
	item.setListener(new AbTaskListener() {

	    @Override
	    public void update() {
		pb.setVisibility(View.GONE);
		if (datas.size() > 0) {
		    adapter.addAll(datas);
		}
	    }

	    @Override
	    public void get() {
		String url = "http://app.comicsound.example/appinfo/music_rand";
		String result = HttpTools.getUrl(url);
		try {
		    // The endpoint answers with a bare JSON array, with no page count or wrapper object.
		    JSONArray dataArray = new JSONArray(result);
		    int len = dataArray.length();
		    for (int i = 0; i < len; i++) {
			JSONObject obj = dataArray.getJSONObject(i);
			Mp3Info info = new Mp3Info();
			info.setYid(obj.getString("id"));
			info.setName(obj.getString("name"));
			info.setAlbum(obj.getString("album"));
			info.setTime(obj.getString("time"));
			info.setSinger(obj.getString("singer"));
			info.setPath("http://app.comicsound.example"+obj.getString("file"));
			info.setLyrics1(obj.getString("lyrics1"));
			// Each song is inserted at the front, so the server order A, B, C is shown as C, B, A.
			datas.add(0, info);
		    }
		} catch (Exception e) {
		    // Songs parsed before the failure stay in datas, and update() still shows them.
		    To("请检查网络连接");
		}
	    }
	});
	mAbTask.execute(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	LinearLayout ll_operateLayout = (LinearLayout) view.findViewById(R.id.op);
	// Tapping a row opens its action panel if it is closed, and closes it otherwise.
	int visible = ll_operateLayout.getVisibility();
	if (visible == View.GONE) {
	    ll_operateLayout.setVisibility(View.VISIBLE);
	} else {
	    ll_operateLayout.setVisibility(View.GONE);
	}
    }
}
