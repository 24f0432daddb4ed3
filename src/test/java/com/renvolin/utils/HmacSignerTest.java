package com.renvolin.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import statsserver.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class HmacSignerTest {

    @Test
    public void signIsHmacSha1WithKeyAndAmpersandInBase64() throws Exception {
        String text = "a1&c9&deviceLaunch&{\"MainOperator\":\"联通\"}";
        // the server side's check, computed on the JDK apart from the library
        assertEquals(StatsServer.sign(text, "s3cret"), HmacSigner.sign(text, "s3cret"));
    }
}
