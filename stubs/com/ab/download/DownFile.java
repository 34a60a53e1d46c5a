// Stand-in for the AndBase library's DownFile (not served by any registry): one file to download and how far it got.
package com.ab.download;

public class DownFile {

	private int _ID;
	private String name;
	private String downUrl;
	private String downPath;
	/** 0 not downloading, 1 done, 2 downloading, 3 failed. */
	private int state;
	private long downLength;
	private long totalLength;

	public int get_ID() {
		return _ID;
	}

	public void set_ID(int _ID) {
		this._ID = _ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getDownPath() {
		return downPath;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getDownLength() {
		return downLength;
	}

	public void setDownLength(long downLength) {
		this.downLength = downLength;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}
}
