package com.renvolin.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HmacSignerTest {

    /** HMAC-SHA1 over the text with key secret + "&", in Base64, computed apart from the library. */
    public static String expectedSign(String text, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void signIsHmacSha1WithKeyAndAmpersandInBase64() throws Exception {
        String text = "a1&c9&deviceLaunch&{\"MainOperator\":\"联通\"}";
        assertEquals(expectedSign(text, "s3cret"), HmacSigner.sign(text, "s3cret"));
    }
}
