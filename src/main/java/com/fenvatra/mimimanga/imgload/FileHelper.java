/*
 * Writes a string to a path as UTF-8 bytes, replacing any earlier contents, and reports success as
 * a boolean instead of throwing.
 */
package com.fenvatra.mimimanga.imgload;

import java.io.FileOutputStream;

public class FileHelper {

	/**
	 * 以UTF-8写入文本, text为null或写入失败时返回false
	 */
	public static boolean writeFile(String path, String text) {
		if (text == null) {
			return false;
		}
		try {
			FileOutputStream os = new FileOutputStream(path);
			os.write(text.getBytes("utf-8"));
			os.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
