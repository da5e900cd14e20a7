// Stand-in for the hot-fix SDK's Base64 codec (not served): standard Base64 (RFC 4648) over java.util.Base64.
package com.taltevel.qao.hotfix.upgrade;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Coder {
    /** The Base64 text of data as ASCII bytes, without line breaks. */
    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text.getBytes(StandardCharsets.US_ASCII));
    }
}
