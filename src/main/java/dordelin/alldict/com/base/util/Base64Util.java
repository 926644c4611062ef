/*
 * Decodes Base64 bytes with the default flags into a string using the platform charset.
 */
package dordelin.alldict.com.base.util;

import android.util.Base64;

/**
 * Decode Base64
 */

public class Base64Util {

    public static String decodeBase64(byte[] encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT));
    }
}
