/*
 * Decodes Base64 text and hands the bytes to the base library's AES/CBC decrypt, turning the plain
 * bytes into UTF-8 text.
 */
package com.obterex.sdk.fpx.core.utils;

import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.nio.charset.StandardCharsets;

public final class FunEncrypt {

    private FunEncrypt() {
    }

    /**
     * AES/CBC of Base64 text; null on failure.
     */
    public static String aesCBCDecrypt(String key, byte[] iv, String base64Cipher) {
        try {
            byte[] plain = com.milavia.sdk.base.utils.FunEncrypt.aesCBCDecryptToBytes(key, iv,
                    Base64.decode(base64Cipher, Base64.DEFAULT));
            // A null result from the library stays null instead of becoming text.
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            FunLog.e("FunEncrypt.aesCBCDecrypt failed", e);
            return null;
        }
    }
}
