/*
 * Hands out one lazily created shared instance; the Context passed to getInstance is not used.
 */
package com.fenvatra.mimimanga.util;

import android.content.Context;

public class ManMiHttpTool {
	private static ManMiHttpTool manMiHttpTool;

	public static ManMiHttpTool getInstance(Context context) {
		if (null == manMiHttpTool) {
			manMiHttpTool = new ManMiHttpTool();
		}
		return manMiHttpTool;
	}
	public void get(String url){
		
		
		
	}
}
