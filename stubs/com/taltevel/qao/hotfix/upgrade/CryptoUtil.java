// Stand-in for the hot-fix SDK's block cipher (not served): AES-128 in ECB mode without padding, over javax.crypto.
package com.taltevel.qao.hotfix.upgrade;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/ECB/NoPadding";
    private SecretKeySpec key;

    /** The key text's 16 characters (NetworkHelper's 16 hex digits), one byte each: an AES-128 key. */
    public static byte[] parseKey(String text) {
        byte[] key = new byte[16];
        byte[] chars = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(chars, 0, key, 0, Math.min(chars.length, 16));
        return key;
    }

    public void setKey(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    /** Encrypts data, first padded with zero bytes to a whole number of 16-byte blocks. */
    public byte[] encrypt(byte[] data) {
        byte[] padded = new byte[(data.length + 15) / 16 * 16];
        System.arraycopy(data, 0, padded, 0, data.length);
        return run(Cipher.ENCRYPT_MODE, padded);
    }

    /** Decrypts one 16-byte block. */
    public byte[] decryptBlock(byte[] block) {
        return run(Cipher.DECRYPT_MODE, block);
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
