package android.app.wallpaper;

/**
 * Empty class of a later SDK that Robolectric's ShadowWallpaperManager names; without it that
 * shadow fails to load on SDK 35.
 */
public final class WallpaperDescription {
}
