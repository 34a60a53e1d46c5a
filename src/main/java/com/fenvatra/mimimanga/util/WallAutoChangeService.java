/*
 * Service that sets the next saved wallpaper each time it is started, with AlarmManagerUtil firing
 * it on a schedule. On each start it reloads the saved wallpaper rows and moves a stored position
 * forward with wrap-around. It saves that position, downloads the row's "img" URL and sets the
 * image as the system wallpaper. It then calls stopSelf, so each start handles exactly one change.
 */
package com.fenvatra.mimimanga.util;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.fenvatra.mimimanga.db.AutoWallDBHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 定时轮换本地保存的壁纸列表
 */
public class WallAutoChangeService extends Service {

	/**
	 * Filled anew on each start; each row's "img" value is a wallpaper URL.
	 */
	private List<HashMap<String, String>> datas;

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	private AutoWallDBHelper dbHelper;
	private SharedPreferences sp;

	@Override
	public void onCreate() {
		datas = new ArrayList<HashMap<String, String>>();
		dbHelper = new AutoWallDBHelper(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The position is kept under "in" in the "auto" preferences, so it survives between
		// starts.
		sp = getSharedPreferences("auto", Context.MODE_PRIVATE);
		int index = sp.getInt("in", 0);
		// Cleared so rows from an earlier start are not kept before the list goes to queryAll.
		datas.clear();
		dbHelper.queryAll(datas);
		Log.e("tag", "===index=" + index);

		int size = datas.size();
		if (size > 0) {
			// With 3 rows, a stored 0 becomes 1, 1 becomes 2 and 2 wraps to 0. A stored value past
			// the end, after rows were removed, also resets to 0. With no rows the stored value is
			// saved back unchanged.
			if (index >= size - 1) {
				index = 0;
			} else {
				index++;
			}

			String url = datas.get(index).get("img");
			loadWall(url);

		}

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("in", index);
		editor.commit();

		// Runs before the download has finished; the wallpaper is applied later in the download
		// callback.
		stopSelf();

		return super.onStartCommand(intent, flags, startId);
	}

	private void loadWall(String url) {
		// Start, failure and finish are ignored, so a failed download simply leaves the current
		// wallpaper in place.
		AbHttpUtil.getInstance(this).get(url, new AbFileHttpResponseListener() {

			@Override
			public void onStart() {
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(int statusCode, File file) {
				super.onSuccess(statusCode, file);

				setWall(file.getPath());
			}

		});
	}

	/**
	 * 将指定路径的图片设为壁纸，成功返回true
	 */
	private boolean setWall(String path) {
		boolean result = false;
		try {
			Bitmap bitmap = Global.decodeFile(path);
			if (bitmap != null) {
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				// The suggested size is the screen size in pixels; the result is true only when
				// the file decodes and setBitmap completes without an IOException.
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int desiredMinimumWidth = dm.widthPixels;
				int desiredMinimumHeight = dm.heightPixels;
				wallpaperManager.suggestDesiredDimensions(desiredMinimumWidth, desiredMinimumHeight);
				wallpaperManager.setBitmap(bitmap);
				result = true;

			}

		} catch (IOException e) {

		}
		return result;
	}

}
