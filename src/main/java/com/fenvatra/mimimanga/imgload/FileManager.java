/*
 * Returns CommonUtil's root file path as the base directory for saved files.
 */
package com.fenvatra.mimimanga.imgload;

public class FileManager {
	/**
	 * 获取保存文件的根路径
	 */
	public static String getSaveFilePath() {
		return CommonUtil.getRootFilePath();
	}

}
