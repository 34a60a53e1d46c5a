package com.fenvatra.mimimanga.testing;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Robolectric 4.18.1's ShadowWallpaperManager, which cannot load on SDK 35 (its
 * methods name SDK 36's android.app.wallpaper.WallpaperDescription): keeps the bitmap the app sets.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
	public static Bitmap bitmap;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		bitmap = fullImage;
		return 1;
	}

	@Implementation
	protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
	}
}
