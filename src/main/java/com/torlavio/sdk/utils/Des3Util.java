package com.torlavio.sdk.utils;

import android.util.Base64;

import com.torlavio.sdk.log.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES as the tracking server reads it: DESede/ECB/PKCS5Padding with the 24-character key's
 * bytes, output Base64 without line breaks.
 */
public class Des3Util {
    /** "" when the key is unusable. */
    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            // DESedeKeySpec takes the first 24 bytes of the UTF-8 key. A shorter key throws and
            // gives "". Non-ASCII characters count as several bytes.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                    .generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            // Padding rounds the output up to a multiple of 8 bytes. For example, 10 bytes become
            // 16, which is 24 Base64 characters. An empty text still gives 8 bytes. A null text
            // also gives "".
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d("Des3Util", "encrypt failed: " + e);
            return "";
        }
    }
}
