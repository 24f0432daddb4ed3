/*
 * Signs a string with HMAC-SHA1 and returns the MAC as Base64 with no line breaks. An "&" is
 * appended to the key before use, so sign(c, "k") uses the key bytes "k&".
 */
package com.renvolin.utils;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    private static String toBase64(byte[] b) {
        // NO_WRAP keeps the encoded signature on a single line.
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    private static byte[] hmacSha1(String value, String key) {
        byte[] rawHmac = null;
        try {
            // Removing the "&" would change every signature produced. On any exception, rawHmac
            // stays null.
            byte[] keyBytes = (key + "&").getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawBytes = value.getBytes("UTF-8");
            rawHmac = mac.doFinal(rawBytes);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return rawHmac;
    }

    public static String sign(String content, String key) {
        return toBase64(hmacSha1(content, key));
    }
}
