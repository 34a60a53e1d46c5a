// Stand-in for com.jcodecraeer.imageloader.SystemUtils (jcodecraeer's image loader library): the device's API level.
package com.jcodecraeer.imageloader;

import android.os.Build;

public class SystemUtils {
	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}
}
