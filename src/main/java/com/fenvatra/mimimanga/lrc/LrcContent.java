/*
 * Holds one lyric line; the listening fragment compares getLrcTime with the playback position to
 * choose the line to highlight.
 */
package com.fenvatra.mimimanga.lrc;

/**
 * 一行歌词: 文字和开始时间(毫秒)
 */
public class LrcContent {
	private String lrcStr;
	private int lrcTime;

	public String getLrcStr() {
		return lrcStr;
	}

	public void setLrcStr(String lrcStr) {
		this.lrcStr = lrcStr;
	}

	public int getLrcTime() {
		return lrcTime;
	}

	public void setLrcTime(int lrcTime) {
		this.lrcTime = lrcTime;
	}
}
