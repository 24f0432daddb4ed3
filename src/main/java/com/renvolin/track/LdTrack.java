/*
 * Reports device launches and user events to a stats server as signed form posts. init stores the
 * app credentials and package info in static fields and starts the identifier library. It then
 * either opens BlankFragmentActivityForPermissionGrant or calls requestDeviceIds directly; that
 * method gathers OAID, VAID and AAID on Android 10 and up, or the IMEI slots otherwise, and then
 * sends one deviceLaunch report. The event methods reuse the same static state: each builds an ext
 * JSON of identifiers, package data and event fields, signs it with HMAC under secretKey, and
 * posts it asynchronously. Events sent before the IDs arrive carry the empty defaults.
 */
package com.renvolin.track;

import lib.util.Logger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.renvolin.track.device.AppInfo;
import com.renvolin.track.device.DeviceInfo;
import com.renvolin.track.device.SystemCapacity;
import com.renvolin.track.device.TelephonyInfo;
import com.renvolin.utils.HTTPUtils;
import com.renvolin.utils.HmacSigner;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LdTrack {
    public static final int USER_GENDER_MALE = 1;
    public static final int USER_GENDER_FEMALE = 0;
    public static final int USER_GENDER_OTHER = 2;
    /**
     * Checked by hasPermissions and requested by the blank activity; init skips that extra screen
     * only when both are already granted.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * Created lazily; every other field but initialized is static, so the instance carries only
     * that flag.
     */
    private static LdTrack ins;
    private static Context appContext;
    /**
     * Stays empty until init gets all four arguments; the event reporters treat an empty appId as
     * not initialized and send nothing.
     */
    private static String appId = "";
    private static String secretKey = "";
    private static String channelId = "";
    /**
     * Filled only by the else branch of requestDeviceIds; on the OAID path both stay empty.
     */
    private static String imei1 = "";
    private static String imei2 = "";
    /**
     * Set from the identifier callback; a result whose valid flag is false resets all three to
     * empty.
     */
    private static String oaid = "";
    private static String vaid = "";
    private static String aaid = "";
    private static String packageName = "";
    private static int packageVersionCode = 0;
    private static String packageVersionName = "";

    private static final String SdkVersion = "1.0.4";

    /**
     * True only when JLibrary.InitEntry returned without throwing; while false, requestDeviceIds
     * never starts the OAID fetch.
     */
    private boolean initialized = false;

    /**
     * Returns the same instance after the first call.
     */
    public static LdTrack getInstance() {
        if (ins == null) {
            ins = new LdTrack();
        }
        return ins;
    }

    /**
     * Package-private so the permission screen can call it after its request ends. Example: on API
     * 29 with initialized true, the report waits for the asynchronous onIdsAvailable; on API 28,
     * or on API 29 after InitEntry threw, IMEI slots 0 and 1 are read and the report is sent at
     * once.
     */
    void requestDeviceIds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.initialized) {
            // only request for oaid if device SDK >= 29
            OaidFetcher fetcher = new OaidFetcher(new OaidFetcher.IdsCallback() {
                @Override
                public void onIdsAvailable(@NonNull OaidFetcher.IdsResult result) {
                    // 获取到oaid
                    oaid = result.valid ? result.oaid : "";
                    vaid = result.valid ? result.vaid : "";
                    aaid = result.valid ? result.aaid : "";

                    // report device info
                    Logger.debug("on ids avalid");
                    // Reporting from the callback means the device report goes out only if the
                    // library delivers an IdSupplier to OnSupport.
                    reportDeviceLaunch();
                }
            });
            // Its boolean result is not used here; if the library never calls back, this path
            // sends no deviceLaunch report.
            fetcher.initMiit(appContext);
        } else {
            // get imei and report directly
            imei1 = TelephonyInfo.getImei(appContext, 0);
            imei2 = TelephonyInfo.getImei(appContext, 1);
            reportDeviceLaunch();
        }
    }

    /**
     * 初始化上报服务
     *
     * @param activity  当前应用主activity实例
     * @param appId     分配的appId
     * @param secretKey 约定的秘钥
     * @param channelId 渠道号
     */
    public void init(Activity activity, String appId, String secretKey, String channelId) {
        // Any missing argument returns before any static state changes, so later event calls still
        // see an empty appId and log not initialized.
        if (TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(secretKey) ||
                TextUtils.isEmpty(channelId) ||
                activity == null) {
            Logger.error("trace init failed: missing parameters");
            return;
        }
        // Keeping the application context rather than the activity lets this static reference
        // outlive the calling screen.
        appContext = activity.getApplicationContext();
        // The HTTP helper must be ready before any report, since the device report may be posted
        // later in this same call.
        HTTPUtils.init(appContext);

        // set sdk init params
        LdTrack.appId = appId;
        LdTrack.secretKey = secretKey;
        LdTrack.channelId = channelId;
        packageName = AppInfo.getPackageName(appContext);
        packageVersionCode = AppInfo.getVersionCode(appContext);
        packageVersionName = AppInfo.getVersionName(appContext);

        // init miit entry
        try {
            // A failure is logged but does not stop init; it only leaves initialized false, which
            // sends requestDeviceIds down the IMEI path.
            JLibrary.InitEntry(appContext);
            this.initialized = true;
        } catch (Exception e) {
            Logger.error("init entry failed " + e.getMessage());
            e.printStackTrace();
        }

        // Without both permissions, the ID request waits until the permission screen gets an
        // answer; with them, it runs now on the caller's thread.
        if (!hasPermissions()) {
            // 需要额外请求权限,开辟一个新界面跳转过去
            activity.startActivity(new Intent(activity, BlankFragmentActivityForPermissionGrant.class));
        } else {
            requestDeviceIds();
        }
    }

    /**
     * Returns false at the first permission not granted, and true only if every entry in
     * PERMISSIONS is granted.
     */
    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the form fields appID, channelId, type, ext and sign; the signed text is
     * appId&channelId&deviceLaunch&ext, with no uid part, unlike the action reports.
     */
    private void reportDeviceLaunch() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appID", appId);
            params.put("channelId", channelId);
            params.put("type", "deviceLaunch");
            JSONObject json = new JSONObject();
            json.put("IMEI1", imei1);
            json.put("IMEI2", imei2);
            json.put("OAID", oaid);
            json.put("VAID", vaid);
            json.put("AAID", aaid);
            json.put("RAM", SystemCapacity.getTotalMemory(appContext));
            json.put("ROM", SystemCapacity.getTotalStorage(appContext));
            json.put("manufacturer", DeviceInfo.getManufacturer());
            json.put("brand", DeviceInfo.getBrand());
            json.put("model", DeviceInfo.getModel());
            json.put("width", DeviceInfo.getScreenWidth(appContext));
            json.put("height", DeviceInfo.getScreenHeight(appContext));
            json.put("networkType", TelephonyInfo.getNetworkTypeName(appContext));
            json.put("networkByWiFi", TelephonyInfo.isWifiConnected(appContext));
            json.put("fingerprint", DeviceInfo.getFingerprint());
            json.put("sdkRelease", DeviceInfo.getSdkRelease());
            json.put("language", DeviceInfo.getLanguage());
            json.put("MainOperator", TelephonyInfo.getOperatorName(appContext));
            json.put("NetOperator", TelephonyInfo.getNetworkOperatorName(appContext));
            json.put("sdkVersion", SdkVersion);
            json.put("packageName", packageName);
            json.put("packageVersionCode", packageVersionCode);
            json.put("packageVersionName", packageVersionName);
            String jsonStr = json.toString();
            params.put("ext", jsonStr);
            // The signed string reuses the exact jsonStr placed in ext, so the server can check
            // the signature over the same characters it receives.
            String[] srcs = {appId, channelId, "deviceLaunch", jsonStr};
            params.put("sign", HmacSigner.sign(TextUtils.join("&", srcs), secretKey));
            postToServer("/statistics/device.do", params);
        } catch (JSONException e) {
            Logger.error("report device launch failed");
            Logger.debug(e.getMessage());
        }
    }

    /**
     * Checkout shown, pay button click and pay complete differ only in the type string that is
     * sent and signed.
     */
    public void reportUserCheckOutShow(String uid, String productNo, String productName, float productPrice) {
        reportWithPrice("checkOutShow", uid, productNo, productName, productPrice);
    }

    public void reportUserPayBtnClick(String uid, String productNo, String productName, float productPrice) {
        reportWithPrice("payBtnClick", uid, productNo, productName, productPrice);
    }

    public void reportUserPayComplete(String uid, String productNo, String productName, float productPrice) {
        reportWithPrice("payComplete", uid, productNo, productName, productPrice);
    }

    /**
     * Returns early when init never stored an appId. The float price is widened to double by
     * JSONObject.put, so 9.99f is written as 9.989999771118164.
     */
    private void reportWithPrice(String actionType, String uid, String productNo, String productName, float productPrice) {
        if (appId == "") {
            Logger.error("LdTrace not initialized");
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appID", appId);
            params.put("channelId", channelId);
            params.put("type", actionType);
            params.put("uid", uid);
            JSONObject json = new JSONObject();
            json.put("IMEI1", imei1);
            json.put("IMEI2", imei2);
            json.put("OAID", oaid);
            json.put("VAID", vaid);
            json.put("AAID", aaid);
            json.put("sdkVersion", SdkVersion);
            json.put("packageName", packageName);
            json.put("packageVersionCode", packageVersionCode);
            json.put("packageVersionName", packageVersionName);

            json.put("productNo", productNo);
            json.put("productName", productName);
            json.put("productPrice", productPrice);
            String jsonStr = json.toString();
            params.put("ext", jsonStr);
            // Five parts, with uid third, e.g. "a1&c9&u7&payComplete&{...}". A null uid is joined
            // as the text "null", while the form post leaves it out.
            String[] srcs = {appId, channelId, uid, actionType, jsonStr};
            params.put("sign", HmacSigner.sign(TextUtils.join("&", srcs), secretKey));
            postToServer("/statistics/action.do", params);
        } catch (JSONException e) {
            Logger.error( "report user action failed");
            Logger.debug(e.getMessage());
        }
    }

    /**
     * Fire-and-forget. The response is only logged, with no retry or status handling. The server
     * is the system property ldtrack.server, read at each post, else the stats host.
     */
    private void postToServer(String path, Map<String, String> params) {
        HTTPUtils.post(System.getProperty("ldtrack.server", "https://user.stats-host.example") + path, params, new HTTPUtils.ResponseCallback() {
            @Override
            public void onResponse(@Nullable Response response) {
                JSONObject jsonObject = HTTPUtils.ParseJSONResponse(response);
                Logger.debug("response body: " + jsonObject);
            }
        });
    }

    /**
     * Register, login and info update differ only in the type string that is sent and signed.
     */
    public void reportUserRegister(String uid, String userName, String telephoneNo, int gender, String idNo, String qq) {
        reportWithProfile("register", uid, userName, telephoneNo, gender, idNo, qq);
    }

    public void reportUserLogin(String uid, String userName, String telephoneNo, int gender, String idNo, String qq) {
        reportWithProfile("login", uid, userName, telephoneNo, gender, idNo, qq);
    }

    public void reportUserInfoUpdate(String uid, String userName, String telephoneNo, int gender, String idNo, String qq) {
        reportWithProfile("infoUpdate", uid, userName, telephoneNo, gender, idNo, qq);
    }

    /**
     * Uses the same envelope and signature layout as reportWithPrice, with profile fields in ext
     * instead of product fields.
     */
    private void reportWithProfile(String actionType, String uid, String userName, String telephoneNo, int gender, String idNo, String qq) {

        if (appId == "") {
            Logger.error("LdTrace not initialized");
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appID", appId);
            params.put("channelId", channelId);
            params.put("type", actionType);
            params.put("uid", uid);
            JSONObject json = new JSONObject();
            json.put("IMEI1", imei1);
            json.put("IMEI2", imei2);
            json.put("OAID", oaid);
            json.put("VAID", vaid);
            json.put("AAID", aaid);
            json.put("sdkVersion", SdkVersion);
            json.put("packageName", packageName);
            json.put("packageVersionCode", packageVersionCode);
            json.put("packageVersionName", packageVersionName);

            json.put("userName", userName);
            json.put("telephoneNo", telephoneNo);
            // Sent as the raw int; the USER_GENDER constants give 1, 0 and 2, but any other value
            // passes through unchanged.
            json.put("gender", gender);
            json.put("idNo", idNo);
            json.put("qq", qq);
            String jsonStr = json.toString();
            params.put("ext", jsonStr);
            String[] srcs = {appId, channelId, uid, actionType, jsonStr};
            params.put("sign", HmacSigner.sign(TextUtils.join("&", srcs), secretKey));
            postToServer("/statistics/action.do", params);
        } catch (JSONException e) {
            Logger.error("report user action failed");
            Logger.debug(e.getMessage());
        }
    }

}
