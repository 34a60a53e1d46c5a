// Stand-in for the umeng analytics SDK's MobclickAgent (an analytics service that reports to Umeng's servers): records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
