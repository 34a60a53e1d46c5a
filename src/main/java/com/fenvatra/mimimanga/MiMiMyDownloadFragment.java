/*
 * Lists the files in the app's download directory as finished downloads. onCreateView inflates the
 * layout once and caches it. init binds a MusicDownloadListAdapter to the files list.
 * initDownFileList then fills that list from disk and tells the adapter to redraw.
 * DownloadFile.releaseThread is called when the fragment itself is destroyed, not when only its
 * view is.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.download.DownFile;
import com.ab.util.AbFileUtil;
import com.fenvatra.mimimanga.adapter.MusicDownloadListAdapter;
import com.fenvatra.mimimanga.lrc.DownloadFile;

import java.io.File;
import java.util.ArrayList;

/**
 * 我的下载
 *
 */
public class MiMiMyDownloadFragment extends Fragment{
	
	/*声明使用变量*/
	private Activity mActivity;
	/*视图变量*/
	private View rootView = null;

	/**
	 * This is the same list object the adapter is built with, so entries added to it appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<DownFile> files = null;
	private MusicDownloadListAdapter mListAdapter = null;
	
	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			mActivity = getActivity();
			rootView = inflater.inflate(R.layout.mimi_download_list, container, false);
			
			init(rootView);
		}
	
		// A cached view may still be attached to the container from an earlier onCreateView.
		// Android throws if a view that already has a parent is added again, so it is detached
		// first.
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * @Title: init(初始化参数)
	 * @param view
	 */
	private void init(View view){
		
		files = new ArrayList<>();
		
		ListView mListView = (ListView) view.findViewById(R.id.mlist);
		mListAdapter = new MusicDownloadListAdapter(mActivity, files);
		mListView.setAdapter(mListAdapter);
		
		
		// Must run after the adapter exists, because initDownFileList calls notifyDataSetChanged
		// on it.
		initDownFileList();
			
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		DownloadFile.releaseThread();
	}
	
	private void initDownFileList() {
		// 下载目录里的歌(LrcProcess 存在这里的歌词不算), 已下载完
		File[] songs = new File(AbFileUtil.getFileDownloadDir(mActivity)).listFiles();
		for (File song : songs) {
			String name = song.getName();
			if (!name.endsWith(".lrc")) {
				DownFile file = new DownFile();
				// Drops everything from the last dot onward, e.g. "track.01.mp3" becomes
				// "track.01".
				file.setName(name.substring(0, name.lastIndexOf(".")));
				// Total and downloaded length are both set to the file size, so a 4,000,000-byte
				// file shows 4,000,000 of 4,000,000 bytes, i.e. complete.
				file.setTotalLength(song.length());
				file.setDownLength(song.length());
				files.add(file);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
}
