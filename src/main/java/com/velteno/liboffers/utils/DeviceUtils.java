/*
 * Static helpers that read device facts: API level, orientation, screen size, density, tablet
 * size, and the app's name and version. The package helpers fall back on lookup failure: the name
 * to the package name, the version to null. Screen bounds are cached in a static field until
 * clearCacheData resets it.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceUtils {

	private DeviceUtils() {}

	public static boolean isRunningOnDeviceWithMinimumAPILevel(int apiLevel) {
		return (Build.VERSION.SDK_INT >= apiLevel);
	}

	public static boolean UIInterfaceOrientationIsLandscape(int orientation) {
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Rotations of 90 and 270 degrees count as landscape; 0 and 180 count as portrait, whatever
	 * the device's natural orientation.
	 */
	public static int screenOrientation(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (manager.getDefaultDisplay().getRotation() != Surface.ROTATION_90
				&& manager.getDefaultDisplay().getRotation() != Surface.ROTATION_270) {
			return Configuration.ORIENTATION_PORTRAIT;
		} else {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
	}
	
	/**
	 * Shared by all callers; it is filled on the first screenbounds call and cleared only by
	 * clearCacheData.
	 */
	private static RectF cachedScreenBounds = null;

	public static RectF screenbounds(Context context) {
		
		// Once cached, the bounds are returned without rereading the display, so later rotation or
		// another context's display is not reflected.
		if (cachedScreenBounds != null) {
			return cachedScreenBounds;
		}

		WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		Point bounds = new Point();
		// Before API level 13 the older getWidth and getHeight calls are used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(bounds);
		} else {
			bounds.x = display.getWidth();
			bounds.y = display.getHeight();
		}

		float height = bounds.y;
		float width = bounds.x;

		cachedScreenBounds = new RectF(0, 0, width, height);
		
		return cachedScreenBounds;
	}

	public static String screenBoundsString(Context context) {
		RectF bounds = screenbounds(context);
		// For example, a cached 720 by 1280 rect gives "720x1280".
		return String.format("%dx%d", (int) bounds.width(), (int)bounds.height());
	}

	public static String deviceUname(Context context) {
		return "android;manufacturer=" + Build.MANUFACTURER + ";model=" + Build.MODEL + ";api=" + Build.VERSION.SDK_INT;
	}

	/**
	 * Returns the package name unless the lookup succeeds and yields a non-empty name; failures
	 * are logged, not thrown.
	 */
	public static String getApplicationName(Context context) {
        final PackageManager pm = context.getPackageManager();
        String name = context.getPackageName();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if(info.name != null && !info.name.isEmpty()) {
                name = info.name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            OffersLog.e("Offers", "Unable to get app name from package - " + e.getLocalizedMessage());
        }
        return name;
    }

    /**
     * Returns null when the package lookup fails, and also when the package has no versionName.
     */
    public static String getApplicationVersion(Context context) {
        final PackageManager pm = context.getPackageManager();
        String version = null;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            OffersLog.e("Offers", "Unable to get app version from package - " + e.getLocalizedMessage());
        }
        return version;
    }

	public static Boolean isRetinaDisplay(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// True only for a density of 2.0 within 0.001, so a density of 3.0 gives false.
		return Math.abs(metrics.density - 2.0f) < 0.001f;
	}

	public static Boolean isRunningOnTabletDevice(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Pixels are converted to density-independent units, with the density floored at 0.5. For
		// example, 1280x800 at density 1.0 gives a landscape 1280 by 800, above both 640 and 480,
		// so it is a tablet; 1920x1080 at 3.0 gives 640 by 360, and a width of exactly 640 fails
		// the check.
		float scale = (metrics.density < 0.5f) ? 0.5f : metrics.density;
		float width = metrics.widthPixels / scale;
		float height = metrics.heightPixels / scale;
		if (width > height) {
			if (width > 640 && height > 480) return true;
		} else {
			if (width > 480 && height > 640) return true;
		}
		return false;
	}

	public static float contentScaleFactor(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		return metrics.density;
	}

	public static boolean deviceSupportsWebP(Context context) {
		// WebP support is decided by API level 14 alone; the context is not used.
		return isRunningOnDeviceWithMinimumAPILevel(14);
	}
	
	public static void clearCacheData() {
		cachedScreenBounds = null;
	}
}
