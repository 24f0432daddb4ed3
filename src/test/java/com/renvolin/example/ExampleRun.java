/*
 * Runs ExampleActivity end to end: StatsServer is started on a free local port, LdTrack is pointed
 * at it through the ldtrack.server property, its permissions are granted so init can report at
 * once, and the activity is launched with every extra it reads.
 */
package com.renvolin.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renvolin.track.LdTrack;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import statsserver.StatsServer;

/**
 * Runs the example host app under Robolectric against the stats-server stand-in, which prints a
 * line a report. No part of the test suite: mvn -q test -Dtest=ExampleRun [-Dexample.secret=...]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the probe is closed again so StatsServer can
        // bind that same port.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        // The server answers and counts a report even when its sign is bad, so an example.secret
        // other than demo-secret prints "sign bad" but still lets the test pass.
        StatsServer.main(new String[]{String.valueOf(port), "demo-app=demo-secret"});
        System.setProperty("ldtrack.server", "http://127.0.0.1:" + port);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LdTrack.PERMISSIONS);
        Intent intent = new Intent(app, ExampleActivity.class)
                .putExtra("appId", "demo-app")
                .putExtra("secretKey", System.getProperty("example.secret", "demo-secret"))
                .putExtra("channelId", "demo-channel")
                .putExtra("uid", "user-42")
                .putExtra("productNo", "vip-30d")
                .putExtra("productName", "VIP 30 days")
                .putExtra("productPrice", 18.0f)
                .putExtra("userName", "Lin")
                .putExtra("telephoneNo", "13800000000")
                .putExtra("gender", LdTrack.USER_GENDER_FEMALE)
                .putExtra("idNo", "110101199001011234")
                .putExtra("qq", "10001");
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        // Waits up to 30 seconds for three releases: the launch report from init and the purchase
        // and login reports from onCreate.
        assertTrue("three reports answered", StatsServer.REPORTS.tryAcquire(3, 30, TimeUnit.SECONDS));
    }
}
