/*
 * Stores and reads one integer, the start count, in a private SharedPreferences file under a fixed
 * key; getStartCount returns 0 until a count has been set.
 */
package com.fenvatra.mimimanga.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesService {
	SharedPreferences preferences;
	/** STARTCOUNT */
	public final static String START_COUNT = "START_COUNT";

	public PreferencesService(Context context) {
		preferences = context.getSharedPreferences("tianqiyidiantong", Context.MODE_PRIVATE);

	}

	public void setStartCount(int count) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(START_COUNT, count);
		// commit writes synchronously, so the value is saved before the method returns.
		editor.commit();
	}

	public int getStartCount() {
		int count = preferences.getInt(START_COUNT, 0);
		return count;
	}
}
