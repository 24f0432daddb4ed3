/*
 * Reads the host app's package name and version; both version getters look up the app's own
 * PackageInfo through getPackageInfo and fall back when that lookup fails.
 */
package com.renvolin.track.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's package name and version, from PackageManager. An unknown package gives 0 and "".
 */
public class AppInfo {

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		// A package can have no versionName in its manifest, so a null name also gives "" and
		// callers never get null.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
