/*
 * Encrypts UTF-8 text with AES/ECB/PKCS5Padding, keyed by the key string's UTF-8 bytes, and
 * returns the ciphertext as hex.
 */
package com.tallano.location.toolkit.device;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * AES加密，结果为十六进制字符串
     */
    public static String encryptIntoHexString(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key must encode to 16, 24 or 32 bytes, or init throws; every failure is logged
            // and yields "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Md5Util.toHex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
            return "";
        }
    }
}
