/*
 * Starts and stops file downloads, one DownloadFile per DownFile. down() starts a download when
 * the state is 0 or the failed state 3, setting it to 2, and stops it when the state is 2, setting
 * it to 0. Starting runs an AbTask whose get() reads the remote length, builds an AbFileDownloader
 * and records it in a static map keyed by download URL. Stopping one, or releaseThread() for every
 * entry, looks downloaders up there and clears their flag and their thread's flag. downMp3 builds
 * the DownFile from an Mp3Info and then calls down().
 */
package com.fenvatra.mimimanga.lrc;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ab.download.AbDownloadProgressListener;
import com.ab.download.AbDownloadThread;
import com.ab.download.AbFileDownloader;
import com.ab.download.DownFile;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载数据
 */
public class DownloadFile {
	
	/**
	 * Shared by all instances and by the task body, hence the concurrent map; a second download of
	 * the same URL replaces the earlier entry.
	 */
	private static Map<String, AbFileDownloader> mFileDownloaders = new ConcurrentHashMap<String, AbFileDownloader>();
	
	private DownFile mDownFile = null;
	
	private Context mContext = null;
	
	private AbDownloadProgressListener mDownloadProgressListener = new AbDownloadProgressListener() {
		
		@Override
		public void onDownloadSize(long size) {
			  // Only logs the size that the downloader reports; no state or UI is updated here.
			  Log.e("tag", "=="+mDownFile.get_ID()+"=size = "+size);
		}
	};
	
	/**
	 * 退出所有下载线程
	 */
	public static void releaseThread(){
		// Only clears the run flags of each registered downloader and its thread; no DownFile
		// state is changed.
		Iterator<Map.Entry<String, AbFileDownloader>> it = mFileDownloaders.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, AbFileDownloader> e = it.next();
			AbFileDownloader mFileDownloader = e.getValue();
			if(mFileDownloader!=null){
				mFileDownloader.setFlag(false);
				AbDownloadThread mDownloadThread = mFileDownloader.getThreads();
				if(mDownloadThread!=null){
					mDownloadThread.setFlag(false);
				}
			}
		}
	}
	
	/**
	 * 构造下载
	 * @param context
	 */
	public DownloadFile(Context context,DownFile downFile){
		mDownFile = downFile;
		mContext = context;
	}
	
	/**
	 * 下载一首歌: 以歌名存进下载目录(我的下载列出的就是这些文件)
	 */
	public static void downMp3(Context context, Mp3Info info) {
		DownFile downFile = new DownFile();
		downFile.setName(info.getName());
		downFile.setDownUrl(info.getPath());
		// For a song named "Song" the target is the download directory plus "/Song.mp3".
		downFile.setDownPath(AbFileUtil.getFileDownloadDir(context) + "/" + info.getName() + ".mp3");
		new DownloadFile(context, downFile).down();
	}
	
	/**
	 * 构造开始下载
	 */
	public void down() {
		// Without mounted external storage nothing else runs, so the DownFile state is left
		// unchanged.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			AbToastUtil.showToast(mContext, "没找到存储卡");
			return;
		}
		if (mDownFile.getState() == 0 || mDownFile.getState() == 3) {
			// 选中(开始下载),更新按钮状态为正在下载
			mDownFile.setState(2);
			AbTask mAbTask = new AbTask();
			AbTaskItem item = new AbTaskItem();
			item.setListener(new AbTaskListener() {

				@Override
				public void get() {
					try {
						// 获取要下载的文件的大小
						int length = AbFileUtil.getContentLengthFromUrl(mDownFile.getDownUrl());
						mDownFile.setTotalLength(length);
						
						// 下载线程
						AbFileDownloader mFileDownloader = new AbFileDownloader(
								mContext, mDownFile, 1);
						// Registered before download starts, so a stop call to down() can find
						// this downloader by URL and clear its flags.
						mFileDownloaders.put(mDownFile.getDownUrl(),mFileDownloader);
						// A stop made before the downloader was registered has set the state to 0.
						if (mDownFile.getState() == 2) {
							mFileDownloader.download(mDownloadProgressListener);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// State 3 makes update() show the network toast, and lets the next down()
						// call start over.
						mDownFile.setState(3);
					}
				}

				@Override
				public void update() {
					// 3: the download failed
					if (mDownFile.getState() == 3) {
						AbToastUtil.showToast(mContext, "请检查网络连接");
					}
				}

			});
			mAbTask.execute(item);

		} else if (mDownFile.getState() == 2) {
			// Set before looking up the downloader, so a task still inside get() sees the new
			// state and skips download().
			mDownFile.setState(0);
			AbFileDownloader mFileDownloader = mFileDownloaders.get(mDownFile.getDownUrl());
			if(mFileDownloader!=null){
				mFileDownloader.setFlag(false);
				AbDownloadThread mDownloadThread = mFileDownloader.getThreads();
				if(mDownloadThread!=null){
					mDownloadThread.setFlag(false);
					mFileDownloaders.remove(mDownFile.getDownUrl());
				}
			}
		}
		
	}
}
