/*
 * Reads SIM, carrier, device identifier and connection state through TelephonyManager and
 * ConnectivityManager, and returns display strings instead of throwing for the common failure
 * cases. getOperatorName first calls hasSimCard and then isMobileDataEnabled before it maps the
 * SIM's MCC+MNC code to a carrier label. getNetworkOperatorName checks only for a SIM, then maps
 * the registered network's code the same way. Version checks choose between public getters and
 * reflective calls to hidden ones. No state is kept: each call fetches the system services again.
 */
package com.renvolin.track.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class TelephonyInfo {

	/**
	 * 获取SIM卡运营商名称
	 */
	public static String getOperatorName(Context ctx) {
		// The SIM check comes first, so an empty operator code returns the no-SIM label instead of
		// reaching the code lookup.
		if (!hasSimCard(ctx)) {
			return "无SIM卡";
		}
		// With mobile data off, this status string is returned even though the SIM's code could
		// still be read.
		if (!isMobileDataEnabled(ctx)) {
			return "数据流量未打卡";
		}
		TelephonyManager manager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 运营商代码 (MCC+MNC)
		String simOperator = manager.getSimOperator();
		// The three code groups are tested in order, and each code appears in only one group. For
		// example, "46007" fails the first group and matches the second. Any code not listed, such
		// as one from another country, falls through to the final fallback label.
		if ("46001".equals(simOperator) || "46006".equals(simOperator)
				|| "46009".equals(simOperator)) {
			return "联通";
		}
		if ("46000".equals(simOperator) || "46002".equals(simOperator)
				|| "46004".equals(simOperator) || "46007".equals(simOperator)) {
			return "移动";
		}
		if ("46003".equals(simOperator) || "46005".equals(simOperator)
				|| "46011".equals(simOperator)) {
			return "电信";
		}
		return "其他";
	}

	/**
	 * 使用Android Telephony API获取IMEI作为device id
	 */
	public static String getImei(Context ctx,int index) {
		String imei = "UnKnown";
		// Without READ_PHONE_STATE this returns a sentinel string before TelephonyManager is
		// touched.
		if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "PermissionDenied";
		}
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Below API 23, getImei(int) is reached by reflection, and any failure leaves "Unknown".
		// From API 23 on, getDeviceId(int) is called with the slot index.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			imei = "Unknown";
			try {
				Method method = tm.getClass().getMethod("getImei", int.class);
				imei = (String) method.invoke(tm, index);
			} catch(Exception e) {
			}
		}
		else {
			imei = tm.getDeviceId(index);
		}
		// A null from either path is replaced, so callers get a string rather than null from this
		// step.
		if(imei==null)
			imei = "UnKnown";
		return imei;
	}

	/**
	 * 判断当前是否有SIM卡
	 */
	private static boolean hasSimCard(Context ctx) {
		TelephonyManager manager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A SIM counts as present only if its operator code is non-empty; both null and "" mean no
		// SIM.
		return !TextUtils.isEmpty(manager.getSimOperator());
	}
	
	/**
	 * 判断数据流量是否打开
	 */
	 private   static boolean isMobileDataEnabled (Context ctx) {
		    boolean mobileDataEnabled = false; // Assume disabled
		    try {
		       // From API 26 the public TelephonyManager getter is used, as newer systems block the
		       // hidden one.
		       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		           return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
		       }
		       // Before that getMobileDataEnabled is not public, so it is reached by reflection. Any
		       // failure, including a missing method, leaves the result false.
		       Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
		       method.setAccessible(true); // Make the method callable
		       ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		       // get the setting for "mobile data"
		       mobileDataEnabled = (Boolean)method.invoke(cm);
		    } catch (Throwable e) {
		        // Some problem accessible private API
		    }
		    return mobileDataEnabled;
		}
	 
	public static String getNetworkTypeName(Context context) {
		String strNetworkType = "";    
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each known TelephonyManager network-type constant maps to a short label; IWLAN is
		// reported as "WLAN". Any value without a case gets the default label, and
		// NETWORK_TYPE_UNKNOWN has its own label.
		int networkType = manager.getNetworkType();
		 switch (networkType) {
		 case TelephonyManager.NETWORK_TYPE_EDGE:
		 strNetworkType = "EDGE";
		 break;
		 case TelephonyManager.NETWORK_TYPE_EVDO_0:
		 strNetworkType = "EVDO rev. 0";
		 break;
		 case TelephonyManager.NETWORK_TYPE_EVDO_A:
		 strNetworkType = "EVDO rev. A";
		 break;
		 case TelephonyManager.NETWORK_TYPE_EVDO_B:
		 strNetworkType = "EVDO rev. B";
		 break;
		 case TelephonyManager.NETWORK_TYPE_GPRS:
		 strNetworkType = "GPRS";
		 break;
		 case TelephonyManager.NETWORK_TYPE_HSDPA:
		 strNetworkType = "HSDPA";
		 break;
		 case TelephonyManager.NETWORK_TYPE_HSPA:
		 strNetworkType = "HSPA";
		 break;
		 case TelephonyManager.NETWORK_TYPE_HSUPA:
		 strNetworkType = "HSUPA";
		 break;
		 case TelephonyManager.NETWORK_TYPE_LTE:
		 strNetworkType = "LTE";
		 break;
		 case  TelephonyManager.NETWORK_TYPE_HSPAP:
		 strNetworkType = "HSPA+";
		 break;
		 case  TelephonyManager.NETWORK_TYPE_GSM:
		 strNetworkType = "GSM";
		 break;
		 case  TelephonyManager.NETWORK_TYPE_TD_SCDMA:
		 strNetworkType = "TD SCDMA";
		 break;
		 case  TelephonyManager.NETWORK_TYPE_IWLAN:
		 strNetworkType = "WLAN";
		 break;
		 case TelephonyManager.NETWORK_TYPE_UMTS:
		 strNetworkType = "UMTS";
		 break;
		 case TelephonyManager.NETWORK_TYPE_CDMA:
		 strNetworkType = "CDMA";
		 break;
		 case TelephonyManager.NETWORK_TYPE_1xRTT:
		 strNetworkType = "1xRTT";
		 break;
		 case TelephonyManager.NETWORK_TYPE_EHRPD:
		 strNetworkType = "eHRPD";
		 break;
		 case TelephonyManager.NETWORK_TYPE_IDEN:
		 strNetworkType = "iDen";
		 break;
		 case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		 strNetworkType = "Unknown";
		 break;
		 default:
		 strNetworkType = "Unsupported New Type";
		 }
		return strNetworkType;
	}
	
		/**
		 * 获取当前连接的网络运营商名称
		 */
	public static String getNetworkOperatorName(Context ctx) {
		if (!hasSimCard(ctx)) {
			return "无SIM卡";
		}
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike getOperatorName, this uses the operator of the network the device is registered
		// on, not the SIM's own code, and it skips the mobile-data check.
		String operator = tm.getNetworkOperator();

		if ("46001".equals(operator) || "46006".equals(operator)
				|| "46009".equals(operator)) {
			return "联通";
		}

		if ("46000".equals(operator) || "46002".equals(operator)
				|| "46004".equals(operator) || "46007".equals(operator)) {
			return "移动";
		}

		if ("46003".equals(operator) || "46005".equals(operator)
				|| "46011".equals(operator)) {
			return "电信";
		}

		return "其他";

	}


	/**
	 * 是否连接WiFi
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// Returns true only when there is an active network and its type is Wi-Fi; no active
		// network gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

}
