package com.milavia.sdk.base.utils;

import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding (key = UTF-8 bytes of the key text), HMAC-SHA256 and MD5.
 */
public final class FunEncrypt {

	private static final String AES_CBC = "AES/CBC/PKCS5Padding";

	private FunEncrypt() { }

	/** Encrypts the UTF-8 bytes of {@code plain}; the result is Base64 (NO_WRAP), null on error. */
	public static String aesCBCEncrypt(String key, byte[] iv, String plain) {
		try {
			Cipher cipher = aesCipher(Cipher.ENCRYPT_MODE, key, iv);
			byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			FunLog.e("[FunEncrypt|aesCBCEncrypt] failed", e);
			return null;
		}
	}

	/**
	 * Decrypts raw cipher bytes (already Base64-decoded).
	 *
	 * @throws IllegalStateException if decryption fails
	 */
	public static byte[] aesCBCDecryptToBytes(String key, byte[] iv, byte[] cipherBytes) {
		try {
			return aesCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(cipherBytes);
		} catch (Exception e) {
			throw new IllegalStateException("aesCBCDecrypt failed", e);
		}
	}

	/** HMAC-SHA256 of the UTF-8 content, lowercase hex; null on error. */
	public static String hmacSHA256Encrypt(String secret, String content) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return hex(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			FunLog.e("[FunEncrypt|hmacSHA256Encrypt] failed", e);
			return null;
		}
	}

	/** MD5 of the UTF-8 text, lowercase hex; null on error. */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			FunLog.e("[FunEncrypt|md5] failed", e);
			return null;
		}
	}

	private static Cipher aesCipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(AES_CBC);
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
		cipher.init(mode, keySpec, new IvParameterSpec(iv));
		return cipher;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
