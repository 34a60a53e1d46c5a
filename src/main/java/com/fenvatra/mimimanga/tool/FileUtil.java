/*
 * Returns the path of a fixed-named folder in external storage, creating it on first call with a
 * single mkdir.
 */
package com.fenvatra.mimimanga.tool;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	public static final String imgFileFolder() {
		File sdDir = Environment.getExternalStorageDirectory();
		File f = new File(sdDir, "MIMI动漫壁纸");
		if (!f.exists()) {
			f.mkdir();
		}
		return f.getPath();
	}
}
