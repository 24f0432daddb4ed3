/*
 * Tests TelephonyInfo's string answers by setting state on Robolectric's shadow TelephonyManager
 * and ConnectivityManager and comparing the exact text each static getter returns. It covers
 * operator names from SIM and network operator codes, the no-SIM and data-off texts, network type
 * names, the Wi-Fi check, and IMEI reading with and without the phone-state permission.
 */
package com.renvolin.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renvolin.track.device.TelephonyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TelephonyInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final ShadowTelephonyManager telephony = shadowOf(manager);

    @Test
    public void operatorNamesFollowTheCodeLists() {
        // A fresh shadow has no SIM operator, so both getters give the no-SIM text.
        assertEquals("无SIM卡", TelephonyInfo.getOperatorName(app));
        assertEquals("无SIM卡", TelephonyInfo.getNetworkOperatorName(app));

        // With a SIM present but mobile data off, the SIM-based getter gives its data-off text
        // instead of an operator; data is turned back on before the name checks.
        telephony.setSimOperator("46001");
        telephony.setDataEnabled(false);
        assertEquals("数据流量未打卡", TelephonyInfo.getOperatorName(app));
        telephony.setDataEnabled(true);
        // SIM code, network code (read apart from the SIM's), the name both give
        String[][] cases = {{"46001", "46009", "联通"}, {"46007", "46002", "移动"}, {"46011", "46005", "电信"}, {"31026", "46020", "其他"}};
        // A code in none of the lists, as 31026 with 46020 here, gives the catch-all name.
        for (String[] codes : cases) {
            telephony.setSimOperator(codes[0]);
            telephony.setNetworkOperator(codes[1]);
            assertEquals(codes[2], TelephonyInfo.getOperatorName(app));
            assertEquals(codes[2], TelephonyInfo.getNetworkOperatorName(app));
        }
    }

    @Test
    public void networkTypeNamesAndWifi() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("LTE", TelephonyInfo.getNetworkTypeName(app));
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertEquals("Unknown", TelephonyInfo.getNetworkTypeName(app));
        // NR has no name of its own here, so it falls to the text for unlisted types, not to
        // Unknown.
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("Unsupported New Type", TelephonyInfo.getNetworkTypeName(app));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(TelephonyInfo.isWifiConnected(app));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(TelephonyInfo.isWifiConnected(app));
        // No active network gives false, not an exception.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(TelephonyInfo.isWifiConnected(app));
    }

    @Test
    public void imeiNeedsThePhoneStatePermission() {
        telephony.setDeviceId(0, "860000000000001");
        // Without READ_PHONE_STATE the IMEI is the text PermissionDenied, even though the shadow
        // holds an id.
        assertEquals("PermissionDenied", TelephonyInfo.getImei(app, 0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", TelephonyInfo.getImei(app, 0));
        // Slot 1 has no id set and gives UnKnown, spelled unlike the Unknown network type name.
        assertEquals("UnKnown", TelephonyInfo.getImei(app, 1));
    }
}
