// Stand-in for the ad SDK's payload encoder (not served): Base64 without line breaks.
package com.taltevel.ads.internal.util;

import android.util.Base64;

public class DataEncoder {
    public static byte[] encode(byte[] input) {
        return Base64.encode(input, Base64.NO_WRAP);
    }
}
