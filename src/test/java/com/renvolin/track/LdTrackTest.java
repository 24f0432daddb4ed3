/*
 * Tests LdTrack against a MockWebServer whose fail-fast dispatcher answers every request with code
 * 0 whenever its queue is empty, so no test enqueues anything. Each test resets LdTrack's static
 * fields, points it at the server through the ldtrack.server property and inits it with a fresh
 * Robolectric activity. takeReport then reads the next request, decodes its form, checks appID,
 * channelId and the sign against StatsServer.sign, and hands back the ext JSON. The tests cover
 * the launch report's fields, inits that must send nothing, the permission round trip through
 * BlankFragmentActivityForPermissionGrant, and the parts signed in purchase and profile reports.
 */
package com.renvolin.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static statsserver.StatsServer.sign;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Formatter;

import com.bun.miitmdid.core.MdidSdk;
import com.renvolin.track.device.SystemCapacity;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LdTrackTest {
    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    /**
     * Form of the last report taken, kept so tests can check fields outside ext, such as type and
     * uid.
     */
    private Map<String, String> form;

    @Before
    public void setUp() throws Exception {
        // LdTrack keeps its settings in static fields: each test starts from no init
        ReflectionHelpers.setStaticField(LdTrack.class, "ins", null);
        ReflectionHelpers.setStaticField(LdTrack.class, "appId", "");
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse().setBody("{\"code\":0}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("ldtrack.server", "http://127.0.0.1:" + server.getPort());
        // setup() takes the activity through resume, so init gets a running activity that can
        // start the permission activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that a later test class does not send to this closed server.
        System.clearProperty("ldtrack.server");
        server.shutdown();
    }

    private void grantPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(LdTrack.PERMISSIONS);
    }

    /** Takes the next report, checks its path and sign, and returns its ext. */
    private JSONObject takeReport(String path, String... signedBeforeExt) throws Exception {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        form = new HashMap<>();
        // The limit of 2 keeps any '=' in a value, such as the padding of a Base64 sign, inside
        // that value.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        assertEquals("a1", form.get("appID"));
        assertEquals("c9", form.get("channelId"));
        String ext = form.get("ext");
        // The sign covers the given parts and ext joined by "&", e.g. "a1&c9&deviceLaunch&"
        // followed by the ext JSON, keyed with the secret s3cret.
        assertEquals(sign(String.join("&", signedBeforeExt) + "&" + ext, "s3cret"), form.get("sign"));
        return new JSONObject(ext);
    }

    private JSONObject takeLaunchReport() throws Exception {
        JSONObject ext = takeReport("/statistics/device.do", "a1", "c9", "deviceLaunch");
        assertEquals("deviceLaunch", form.get("type"));
        return ext;
    }

    @Test
    public void initWithPermissionsSendsTheLaunchReport() throws Exception {
        grantPermissions();
        LdTrack.getInstance().init(activity, "a1", "s3cret", "c9");
        JSONObject ext = takeLaunchReport();

        final String[] oaid = new String[1];
        // The MdidSdk here keeps each id in the app's SharedPreferences, so asking again gives the
        // same OAID that the launch report should carry.
        new MdidSdk().InitSdk(activity, (canSupport, ids) -> oaid[0] = ids.getOAID());
        assertEquals(oaid[0], ext.getString("OAID"));
        assertEquals("", ext.getString("IMEI1"));
        assertEquals("com.talvonix.csby.ksshb", ext.getString("packageName"));
        assertEquals(104, ext.getInt("packageVersionCode"));
        assertEquals("1.0.4", ext.getString("packageVersionName"));
        assertEquals("1.0.4", ext.getString("sdkVersion"));
        assertEquals(Build.MODEL, ext.getString("model"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ext.getInt("width"));
        assertEquals(Locale.getDefault().getLanguage(), ext.getString("language"));
        // No SIM operator is set in this test, so the operator field holds the no-SIM text.
        assertEquals("无SIM卡", ext.getString("MainOperator"));
        // the activity itself is not kept for the process lifetime
        assertSame(activity.getApplicationContext(), ReflectionHelpers.getStaticField(LdTrack.class, "appContext"));
    }

    @Test
    public void ramBeforeApi16IsMemTotalInBytes() throws Exception {
        // The first line of /proc/meminfo reads "MemTotal:", a number and "kB"; splitting on
        // whitespace puts the number at index 1, so the test needs a host that has /proc.
        String kB = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 15 sends getTotalMemory down its path for levels below 16; the
        // finally block puts the real level back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
        try {
            assertEquals(Formatter.formatFileSize(activity, Long.parseLong(kB) * 1024), SystemCapacity.getTotalMemory(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void nothingIsSentWithoutASuccessfulInit() throws Exception {
        grantPermissions();
        LdTrack track = LdTrack.getInstance();
        // A report before init, four inits that each have one argument empty or null, and a report
        // after them; none of these may reach the server.
        track.reportUserPayComplete("u7", "p1", "Gold", 9.99f);
        track.init(activity, "", "s3cret", "c9");
        track.init(activity, "a1", null, "c9");
        track.init(activity, "a1", "s3cret", "");
        track.init(null, "a1", "s3cret", "c9");
        track.reportUserLogin("u7", "Li", "13800000000", LdTrack.USER_GENDER_MALE, "110101", "12345");
        // A full second with no request shows that not even a launch report went out.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void initWithoutPermissionsReportsAfterThePermissionResult() throws Exception {
        // Without the permissions, init starts the grant activity instead of reporting.
        LdTrack.getInstance().init(activity, "a1", "s3cret", "c9");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlankFragmentActivityForPermissionGrant.class.getName(), started.getComponent().getClassName());

        ActivityController<BlankFragmentActivityForPermissionGrant> controller =
                Robolectric.buildActivity(BlankFragmentActivityForPermissionGrant.class, started).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(1215, asked.requestCode);
        // Permissions are granted in the shadow before the result arrives, and the result gives
        // GRANTED for two permissions.
        grantPermissions();
        controller.get().onRequestPermissionsResult(1215, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        takeLaunchReport();
        // Once the result is handled, the launch report goes out and the grant activity finishes
        // itself.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void purchaseReportIsSignedOverFiveParts() throws Exception {
        grantPermissions();
        LdTrack.getInstance().init(activity, "a1", "s3cret", "c9");
        // The launch report is taken first so that the next request taken is the purchase report.
        takeLaunchReport();
        LdTrack.getInstance().reportUserPayComplete("u7", "p1", "Gold", 9.99f);

        JSONObject ext = takeReport("/statistics/action.do", "a1", "c9", "u7", "payComplete");
        assertEquals("u7", form.get("uid"));
        assertEquals("payComplete", form.get("type"));
        assertEquals("p1", ext.getString("productNo"));
        assertEquals("Gold", ext.getString("productName"));
        // 9.99f widens to the double 9.989999771118164, so with a delta of 0 the ext must carry
        // the float's exact value.
        assertEquals(9.99f, ext.getDouble("productPrice"), 0);
    }

    @Test
    public void profileReportIsSignedOverFiveParts() throws Exception {
        grantPermissions();
        LdTrack.getInstance().init(activity, "a1", "s3cret", "c9");
        takeLaunchReport();
        LdTrack.getInstance().reportUserRegister("u7", "Li", "13800000000", LdTrack.USER_GENDER_FEMALE, "110101", "12345");

        JSONObject ext = takeReport("/statistics/action.do", "a1", "c9", "u7", "register");
        assertEquals("register", form.get("type"));
        assertEquals("Li", ext.getString("userName"));
        assertEquals("13800000000", ext.getString("telephoneNo"));
        assertEquals(LdTrack.USER_GENDER_FEMALE, ext.getInt("gender"));
        assertEquals("110101", ext.getString("idNo"));
        assertEquals("12345", ext.getString("qq"));
    }
}
