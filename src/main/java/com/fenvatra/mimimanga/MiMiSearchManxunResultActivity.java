/*
 * Runs a keyword news search and lists the results. initActivity sets up the list with an adapter
 * over datas, then starts a worker thread that posts the keyword and parses the reply as a JSON
 * array of objects with id, image, title and describe. The worker then posts back to the main
 * thread to swap the results into datas or show the empty text. A tap opens
 * MiMiManxunDetailActivity with the entry's id and title.
 */
package com.fenvatra.mimimanga;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatra.mimimanga.adapter.ManXunListAdapter;
import com.fenvatra.mimimanga.tool.HttpTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiSearchManxunResultActivity extends MiMiBaseActivity implements
		AdapterView.OnItemClickListener {

	private ProgressBar pb;
	private ListView mListView;
	private TextView tvEmpty;
	private List<Map<String, String>> datas;
	private String keyword = "";
	private ManXunListAdapter adapter;

	@Override
	public void initActivity() {
		setContentView(R.layout.mimi_manxu_search_result);
		pb = (ProgressBar) findViewById(R.id.pb);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		keyword = getIntent().getStringExtra("keyword");
		setMyTitle("搜索"+keyword);
		mListView = (ListView) findViewById(R.id.mlist);
		datas = new ArrayList<Map<String, String>>();
		adapter = new ManXunListAdapter(this, datas);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// Started last, so the list, the adapter and the views the posted callback uses already
		// exist.
		new Thread(runnable).start();

	}

	private Handler mHandler = new Handler();

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			List<BasicNameValuePair> pa = new ArrayList<BasicNameValuePair>();
			pa.add(new BasicNameValuePair("keyword", keyword));
			pa.add(new BasicNameValuePair("type", "news"));
			String result = HttpTools.post("http://www.comic-site.example/?c=info&m=search", pa);
			try {
				// The reply must be a top-level JSON array. An object, a bad entry or a missing
				// key throws and goes to the catch, which shows a network-error message.
				JSONArray dataArray = new JSONArray(result);
				final int len = dataArray.length();
				// Filled here and handed to the adapter's list on the UI thread, which lays the
				// list out from it meanwhile.
				final List<Map<String, String>> found = new ArrayList<Map<String, String>>();
				for (int i = 0; i < len; i++) {
					JSONObject obj = dataArray.getJSONObject(i);
					Map<String, String> m = new HashMap<String, String>();
					m.put("id", obj.getString("id"));
					m.put("image", obj.getString("image"));
					m.put("title", obj.getString("title"));
					m.put("describe", obj.getString("describe"));
					found.add(m);
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						pb.setVisibility(View.GONE);
						// Zero results show only the empty text and leave datas untouched.
						if (len == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							// datas is the list given to the adapter's constructor. It is replaced
							// in place and the adapter is notified, rather than the adapter being
							// handed a new list.
							datas.clear();
							datas.addAll(found);
							adapter.notifyDataSetChanged();
						}
					}
				});
			} catch (Exception e) {
				Log.e("tag", "===>error = " +e.getMessage());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						pb.setVisibility(View.GONE);
						tvEmpty.setVisibility(View.VISIBLE);
						tvEmpty.setText("网络异常,请检查网络");
					}
				});
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped position, used directly as an index into datas.
		String id = datas.get(arg2).get("id");
		Intent intent = new Intent(MiMiSearchManxunResultActivity.this,
				MiMiManxunDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("titleStr", datas.get(arg2).get("title"));
		startActivity(intent);
	}

}
