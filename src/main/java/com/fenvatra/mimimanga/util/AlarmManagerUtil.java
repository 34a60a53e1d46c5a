/*
 * Schedules and cancels a repeating alarm that starts WallAutoChangeService. An interval index
 * chosen elsewhere selects the period. The alarm uses elapsed realtime with wakeup, so it is
 * unaffected by wall-clock changes and wakes the device.
 */
package com.fenvatra.mimimanga.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class AlarmManagerUtil {

	public static AlarmManager getAlarmManager(Context ctx) {
		return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	}

	public static void setWallRepeating(Context ctx, int index) {
		Intent intent = new Intent(ctx, WallAutoChangeService.class);
		// Same Intent and request code 100 as in cancelWallRepeating, so the two PendingIntents
		// match and cancel removes the alarm set here.
		PendingIntent sender = PendingIntent.getService(ctx, 100, intent, 200);
		// The first trigger is the current elapsed time, so the service runs once straight away.
		long firstime = SystemClock.elapsedRealtime();
		long time = 5 * 60 * 1000;
		// Index 2 means 5 min, 3 means 30 min, 4 means 1 h, 5 means 12 h, 6 means 24 h and 7 means
		// 7 days; any other index keeps the 5-minute default. The largest value, 604800000 ms,
		// still fits in an int.
		switch (index) {
		case 2:
			time = 5 * 60 * 1000;
			break;
		case 3:
			time = 30 * 60 * 1000;
			break;
		case 4:
			time = 60 * 60 * 1000;
			break;
		case 5:
			time = 12 * 60 * 60 * 1000;
			break;
		case 6:
			time = 24 * 60 * 60 * 1000;
			break;
		case 7:
			time = 7 * 24 * 60 * 60 * 1000;
			break;
		default:
			break;
		}
		Log.e("tag", "--->time = " + time);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, time, sender);
	}

	public static void cancelWallRepeating(Context ctx) {
		Intent intent = new Intent(ctx, WallAutoChangeService.class);
		PendingIntent sender = PendingIntent.getService(ctx, 100, intent, 200);
		AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}

}
