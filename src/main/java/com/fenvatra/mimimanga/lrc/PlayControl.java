/*
 * Turns player commands into broadcasts. Each method except the empty loadLrc builds an Intent
 * with one of the action strings below. Where a command takes an argument, it is added as the
 * "info", "index", "progress" or "mode" extra, and the Intent is sent through the Context stored
 * when the shared instance was made. Callers get that instance from getInstance.
 * PlayerNotification reuses ACTION_NEXT and ACTION_NOTIPLAY for its buttons.
 */
package com.fenvatra.mimimanga.lrc;

import android.content.Context;
import android.content.Intent;

public class PlayControl
{

	/**
	 * These strings must match what the receiving code filters on; renaming one here silently
	 * breaks that command.
	 */
	public static final String ACTION_UPDATE = "com.manyue.update";
	public static final String ACTION_PLAY_NOW = "com.manyue.play_now";
	public static final String ACTION_PLAY_INFO = "com.manyue.play_info";
	public static final String ACTION_PLAY_INDEX = "com.manyue.play_index";
	public static final String ACTION_REM = "com.manyue.rem";
	public static final String ACTION_PAUSE = "com.manyue.pause";
	public static final String ACTION_STOP = "com.manyue.stop";
	public static final String ACTION_NEXT = "com.manyue.next";
	public static final String ACTION_PRE = "com.manyue.pre";
	public static final String ACTION_SEEKTO = "com.manyue.seekto";
	public static final String ACTION_MODE = "com.manyue.mode";
	public static final String ACTION_ADD = "com.manyue.add";
	public static final String ACTION_UPDATE_STATUS = "com.manyue.update.status";
	public static final String ACTION_UPDATE_BUFFER = "com.manyue.update.buffer";
	public static final String ACTION_UPDATE_STATUS_BG = "com.manyue.update.status.bg";
	public static final String ACTION_LOADATA = "com.manyue.loaddata";
	public static final String ACTION_NOTIPLAY = "com.manyue.notiplay";

	private static PlayControl control = null;
	private static Context mContext = null;

	/**
	 * The enum is package-private, so only code in this package can name a mode to pass to
	 * setMode.
	 */
	enum PlayMode
	{
		STATUS_SINGE_CYCLE, // 单曲循环
		STATUS_ALL_CYCLE, // 全部循环
		STATUS_ORDER_CYCLE, // 顺序播放
		STATUS_RAND_CYCLE // 随机播放
	}

	public static PlayControl getInstance(Context aContext)
	{
		if (control == null)
		{
			// Only the first caller's Context is kept, and every later broadcast goes through it.
			mContext = aContext;
			control = new PlayControl();
		}
		return control;
	}

	public PlayControl()
	{

	}

	public void addList(Mp3Info info)
	{
		Intent intent = new Intent(ACTION_ADD);
		intent.putExtra("info", info);
		mContext.sendBroadcast(intent);
	}

	public void play_now()
	{
		Intent intent = new Intent(ACTION_PLAY_NOW);
		mContext.sendBroadcast(intent);
	}

	public void play_info(Mp3Info info)
	{
		Intent intent = new Intent(ACTION_PLAY_INFO);
		intent.putExtra("info", info);
		mContext.sendBroadcast(intent);
	}

	public void remove_index(int index)
	{
		Intent intent = new Intent(ACTION_REM);
		intent.putExtra("index", index);
		mContext.sendBroadcast(intent);
	}

	public void play_index(int index)
	{
		Intent intent = new Intent(ACTION_PLAY_INDEX);
		intent.putExtra("index", index);
		mContext.sendBroadcast(intent);
	}

	public void pause()
	{
		Intent intent = new Intent(ACTION_PAUSE);
		mContext.sendBroadcast(intent);
	}

	public void next()
	{
		Intent intent = new Intent(ACTION_NEXT);
		mContext.sendBroadcast(intent);
	}

	public void pre()
	{
		Intent intent = new Intent(ACTION_PRE);
		mContext.sendBroadcast(intent);
	}

	public void seekTo(int progress)
	{
		Intent intent = new Intent(ACTION_SEEKTO);
		intent.putExtra("progress", progress);
		mContext.sendBroadcast(intent);
	}

	public void setMode(PlayMode mode)
	{
		Intent intent = new Intent(ACTION_MODE);
		// Sent as a Serializable extra, since Java enums are Serializable.
		intent.putExtra("mode", mode);
		mContext.sendBroadcast(intent);
	}


	public void loadLrc(Mp3Info info)
	{

	}
}
