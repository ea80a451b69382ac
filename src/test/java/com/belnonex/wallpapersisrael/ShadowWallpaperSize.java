package com.belnonex.wallpapersisrael;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for the host's wallpaper service: answers the desired wallpaper size that a
 * launcher would suggest on a device. Robolectric's own shadow fails at sdk 35 and answers 0.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperSize {

    @Implementation
    protected int getDesiredMinimumWidth() {
        return 960;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return 480;
    }
}
