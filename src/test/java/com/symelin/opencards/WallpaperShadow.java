/*
 * Robolectric shadow whose getDrawable reports, as the device wallpaper, the system-wallpaper
 * bitmap recorded by setBitmap.
 */
package com.symelin.opencards;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The host's part: the device's wallpaper is the bitmap given to setBitmap.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow extends ShadowWallpaperManager {

	@Implementation
	protected Drawable getDrawable() {
		Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
		// Returns null when no bitmap has been set, otherwise wraps the stored bitmap as a
		// BitmapDrawable.
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
