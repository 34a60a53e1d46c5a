/*
 * A serializable record of one song that travels between components as the "info" extra of
 * broadcasts. The listening fragment matches songs by yid and passes lyrics1 to LrcProcess as the
 * lyrics source; a null or empty lyrics1 means the song has no lyrics.
 */
package com.fenvatra.mimimanga.lrc;

import java.io.Serializable;

/**
 * 歌曲信息, 通过广播的 "info" extra 传递
 */
public class Mp3Info implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String yid;
	private String name;
	private String path;
	private String singer;
	private String album;
	private String time;
	private int duation;
	private String lyrics1;
	private boolean play;

	public String getYid() {
		return yid;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getDuation() {
		return duation;
	}

	public void setDuation(int duation) {
		this.duation = duation;
	}

	public String getLyrics1() {
		return lyrics1;
	}

	public void setLyrics1(String lyrics1) {
		this.lyrics1 = lyrics1;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}
}
