/*
 * Binds a list of string maps, one per search result, to rows that show a title, a description and
 * a cover image loaded by AbImageLoader. Rows are recycled through a ViewHolder kept in each
 * view's tag. The list passed to the constructor is stored as given, so later changes to it show
 * after notifyDataSetChanged.
 */
package com.fenvatra.mimimanga.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.fenvatra.mimimanga.R;

import java.util.List;
import java.util.Map;

/**
 * 漫讯搜索结果: 每行 "image", "title", "describe"
 */
public class ManXunListAdapter extends BaseAdapter {
	private List<Map<String, String>> datas;
	private LayoutInflater lay;
	private AbImageLoader abImageLoader;

	public ManXunListAdapter(Context context, List<Map<String, String>> datas) {
		this.datas = datas;
		lay = LayoutInflater.from(context);
		abImageLoader = AbImageLoader.newInstance(context);
	}

	@Override
	public int getCount() {
		return datas.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; its child views are looked up
		// once and kept in the holder.
		if (convertView == null) {
			convertView = lay.inflate(R.layout.mimi_manxun_search_result_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(datas.get(position).get("title"));
		holder.content.setText(datas.get(position).get("describe"));
		String url = datas.get(position).get("image");
		// A relative image path gets the site prefix; an empty path, or one already starting with
		// http, is left as it is.
		if (!url.equals("") && !url.startsWith("http")) {
			url = "http://www.comics.example/" + url;
		}
		// The loading view is set before every display call because one loader is shared by all
		// rows.
		abImageLoader.setLoadingView(holder.pb);
		abImageLoader.display(holder.img, url);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ProgressBar pb;
		TextView name, content;
	}
}
