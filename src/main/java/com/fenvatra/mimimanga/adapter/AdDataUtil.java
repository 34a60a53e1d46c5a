/*
 * Fetches banner entries of one type on a worker thread, turns each element of the JSON array
 * reply into a map holding its img value, appends those maps to the caller's list and then posts
 * LOAD_OK to the caller's handler.
 */
package com.fenvatra.mimimanga.adapter;

import android.os.Handler;

import com.fenvatra.mimimanga.tool.HttpTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDataUtil {
	public static final int LOAD_OK = 110;

	public static void loadData(final Handler mHandler,
			final List<Map<String, String>> datas, final String type) {
		datas.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.comics.example/?c=info&m=banner&type=" + type;
				String result = HttpTools.getUrl(url);
				try {
					JSONArray data = new JSONArray(result);
					int len = data.length();
					for (int index = 0; index < len; index++) {
						JSONObject obj = data.getJSONObject(index);
						Map<String, String> m = new HashMap<String, String>();
						m.put("img", obj.getString("img"));
						datas.add(m);
					}
				} catch (Exception e) {
				}
				// This is reached even when parsing fails, and the list then holds only the
				// entries added before the error.
				mHandler.sendEmptyMessage(LOAD_OK);
			}
		}).start();
	}
}
