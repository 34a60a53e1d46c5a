/*
 * Holds the shared playback state enum, integer download-state codes and a helper that turns a
 * millisecond count into a clock string. formatTime truncates to whole seconds and chooses between
 * mm:ss and hh:mm:ss by whether the minutes reach 60.
 */
package com.fenvatra.mimimanga.lrc;

public class Util {
	public static enum PLAY_STATUS {
	 PLAY_STOP, // 停止
	 PLAY_PLAYING, // 播放
	 PLAY_PAUSE, // 暂停
	 /**
	  * Set by PlayerService.resume after a pause, as opposed to PLAY_PLAYING, which is set when a
	  * track starts.
	  */
	 RLAY_REPLAY, // 暂停后继续播放
	
	 MUSIC_UPDATE,
	 UPDATE_STATUS
	}
	 //歌曲下载状态标识
	 public static final int undownLoad = 0;//0表示未下载
	 public static final int downloadComplete = 1;//1表示下载完毕
	 public static final int downInProgress = 2;//2表示正在下载
	
	 public static final int downLoadPause = 3;//3表示暂停下载
	 
	 //格式化毫秒显示时间 为 时分秒：long l 为毫秒数
	 public static String formatTime(long l) {
	        String time = "";
	        if (l == 0) {
	            time = "00:00";
	        } else {
	            l = l / 1000;
	            if (l == 0) {
	                time = "00:00";
	            } else {
	                long m = l / 60;
	                if (m == 0) {
	                    String ds = "";
	                    if (l >= 10) {
	                        ds = l + "";
	                    } else {
	                        ds = "0" + l;
	                    }
	                    time = "00:" + ds;
	                } else if (m < 60) {
	                    String ms = "";
	                    long miao = l - m * 60;
	                    if (m >= 10) {
	                        ms = m + "";
	                    } else {
	                        ms = "0" + m;
	                    }
	                    String ss = "";
	                    if (miao >= 10) {
	                        ss = miao + "";
	                    } else {
	                        ss = "0" + miao;
	                    }
	                    time = ms + ":" + ss;
	                } else {
	                    // For example, 3725000 ms gives l=3725 and m=62, so h=1 and hf=2, and the
	                    // seconds are 3725-3600-120=5, giving "01:02:05".
	                    long h = m / 60;
	                    long hf = m - h * 60;
	                    String hs = "";
	                    if (h >= 10) {
	                        hs = h + "";
	                    } else {
	                        hs = "0" + h;
	                    }
	                    String hfs = "";
	                    if (hf >= 10) {
	                        hfs = hf + "";
	                    } else {
	                        hfs = "0" + hf;
	                    }
	                    String ss = "";
	                    long miao = l - h * 3600 - hf * 60;
	                    if (miao >= 10) {
	                        ss = miao + "";
	                    } else {
	                        ss = "0" + miao;
	                    }
	                    time = hs + ":" + hfs + ":" + ss;
	                }
	            }
	        }
	        return time;
	}
}
