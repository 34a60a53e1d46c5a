/*
 * Copies a file byte for byte into the folder that FileUtil.imgFileFolder returns, under the given
 * name; any exception gives false.
 */
package com.fenvatra.mimimanga.imgload;

import com.fenvatra.mimimanga.tool.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageLoader {

	/**
	 * 复制到 SD卡/MIMI动漫壁纸/name, 成功返回true
	 */
	public static boolean copyFile(String fromPath, String name) {
		try {
			InputStream is = new FileInputStream(fromPath);
			OutputStream os = new FileOutputStream(new File(FileUtil.imgFileFolder(), name));
			byte[] buffer = new byte[2048];
			int len;
			// Copies in 2 KB chunks until read returns -1 at the end of the file, writing only the
			// len bytes read each time.
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			is.close();
			os.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
