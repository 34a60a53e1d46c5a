/*
 * Shows each DownFile in the given list as a row with its name and a percentage bar. The list is
 * read again on every getView, so a caller that updates the lengths and calls notifyDataSetChanged
 * sees the bars move.
 */
package com.fenvatra.mimimanga.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.download.DownFile;
import com.fenvatra.mimimanga.R;

import java.util.ArrayList;

/**
 * 下载列表: 名称和进度
 */
public class MusicDownloadListAdapter extends BaseAdapter {
	private ArrayList<DownFile> files;
	private LayoutInflater lay;

	public MusicDownloadListAdapter(Activity context, ArrayList<DownFile> files) {
		this.files = files;
		lay = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; the name and bar are set again for every position,
		// so no old values remain.
		if (convertView == null) {
			convertView = lay.inflate(R.layout.mimi_download_item, null);
		}
		DownFile file = files.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(file.getName());
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
		long total = file.getTotalLength();
		progress.setMax(100);
		// Percentage downloaded: 3000 of 12000 bytes gives 25. A total of zero or less, as when
		// the length is not yet known, shows 0 and avoids dividing by zero.
		progress.setProgress(total > 0 ? (int) (file.getDownLength() * 100 / total) : 0);
		return convertView;
	}
}
