/*
 * Static getters over android.os.Build, the given context's display metrics and the default
 * Locale; nothing is cached, so each call reads the value current at that moment.
 */
package com.renvolin.track.device;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The device's maker, model and build, its screen size in pixels and the default language.
 */
public class DeviceInfo {

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getFingerprint() {
		return Build.FINGERPRINT;
	}

	public static String getSdkRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Gives the language code alone, without a country, so a default of en_US gives "en".
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
