/*
 * Loads timed lyrics for a song and converts their time tags to milliseconds. readLRC runs an
 * AbTask. Its get() reuses a lyric file cached in the download directory, or fetches one with
 * HttpTools and saves it, then parses each non-empty line into an LrcContent added to the caller's
 * list. Its update() then calls the IDataUpdate callback. str2Time turns the text inside a tag
 * into milliseconds.
 */
package com.fenvatra.mimimanga.lrc;

import android.content.Context;
import android.util.Log;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbFileUtil;
import com.fenvatra.mimimanga.imgload.FileHelper;
import com.fenvatra.mimimanga.tool.HttpTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 解析歌词内容
 */
public class LrcProcess
{
	/**
	 * 读取lrc歌词文件的内容并放入<LrcContent>中
	 */
	public void readLRC(final Context context, final String lrc,
			final List<LrcContent> lrcList, final IDataUpdate data)
	{
		Log.e("tag", "===>lrc = " + lrc);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem(new AbTaskListener() {

			@Override
			public void get() {
				// 本地没有歌词文件时从网络读取并保存
				String fileName = lrc.substring(lrc.lastIndexOf("/"));
				String path = AbFileUtil.getFileDownloadDir(context) + fileName;
				Log.e("tag", "===path = " + path);
				File file = new File(path);
				boolean isSuc = true;
				if (!file.exists()) {
					String result = HttpTools.getLrc(lrc);
					// If saving fails, parsing is skipped and lrcList is left untouched.
					isSuc = FileHelper.writeFile(path, result);
					Log.e("tag", "=111==isSuc = " + isSuc);
				}
				if (isSuc) {
					// 定义Lrc歌词相关内容
					LrcContent mLrcContent;
					// 用来保存获取的歌词信息
					StringBuilder stringBuilder = new StringBuilder();
					FileInputStream fis = null;
					try {
						// 定义文件输入流
						fis = new FileInputStream(file);
						// 将字节流转换为字符流
						InputStreamReader isr = new InputStreamReader(fis,
								"utf-8");
						// 为字符输入流添加缓冲
						BufferedReader br = new BufferedReader(isr);
						// 用来保存每行读取的内容
						String str = "";
						// 读取第一行
						str = br.readLine();
						while (str != null) {
							if (str != null && !str.equals("")) {
								// Example: "[00:03.43]line" becomes "00:03.43@line", which splits
								// into the time "00:03.43" and the text "line".
								str = str.replace("[", "");
								str = str.replace("]", "@");
								// 分离"@"，生成数组
								mLrcContent = new LrcContent();
								String splitLrcData[] = str.split("@");
								// A tag with no text after it, such as "[00:03.43]", splits into
								// one element and is dropped.
								if (splitLrcData.length>1) {
									mLrcContent.setLrcStr(splitLrcData[1]);
									// 处理歌词时间
									int lrcTime = str2Time(splitLrcData[0]);
									mLrcContent.setLrcTime(lrcTime);
									// Entries are only appended, never cleared here, so pass an
									// empty list to hold one song's lyrics.
									lrcList.add(mLrcContent);
								}
							}
							str = br.readLine();
						}
						br.close();
					} catch (FileNotFoundException e) {
						stringBuilder.append("未找到歌词哟...");
					} catch (IOException e) {
						stringBuilder.append("未找到歌词哟");
					} finally {
						try {
							if (fis != null) {
								fis.close();
							}
						} catch (IOException e) {
						}
					}
					super.get();
				}
			}

			@Override
			public void update() {
				data.onUpdate();
				super.update();
			}
		});
		mAbTask.execute(item);

	}

	/**
	 * 解析歌词时间
	 * 
	 * <pre>
	 * LrcProcess:
	 * 歌词内容格式如下：
	 * [00:02.32]歌名
	 * [00:03.43]第一句歌词
	 * </pre>
	 * 
	 * @param timeStr
	 * @return 毫秒
	 */
	public int str2Time(String timeStr)
	{
		int rtn = 0;
		// Both separators become "@": "00:03.43" splits into 00, 03 and 43 and gives (0*60+3)*1000
		// + 43*10 = 3430 ms.
		timeStr = timeStr.replace(":", ".");
		timeStr = timeStr.replace(".", "@");
		String timeData[] = timeStr.split("@");// 将时间以@为格式分开转为数组：分，秒，10毫秒
		// Any non-numeric field throws NumberFormatException to the caller.
		switch (timeData.length)
		{
		case 0:
			break;
		case 1:
			// A single field is read as minutes: "2" gives 120000 ms.
			rtn = Integer.parseInt(timeData[0]) * 60;
			rtn *= 1000;
			break;
		case 2:
			// Two fields are minutes and seconds: "01:05" gives 65000 ms.
			rtn = Integer.parseInt(timeData[0]) * 60
					+ Integer.parseInt(timeData[1]);
			rtn *= 1000;
			break;
		case 3:
		{
			rtn = Integer.parseInt(timeData[0]) * 60
					+ Integer.parseInt(timeData[1]);
			rtn *= 1000;
			// The third field counts hundredths of a second.
			rtn += Integer.parseInt(timeData[2]) * 10;
		}
			break;
		}
		return rtn;
	}
}
