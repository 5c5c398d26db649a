/*
 * Saves a Serializable by Java-serialising it to bytes and storing them as one line of Base64 text
 * under a FunSPref key. Reading reverses both steps. Failures in either direction are logged and
 * never thrown.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores Serializable objects in {@link FunSPref} (Java serialisation, Base64 text), so
 * {@code FunSPref.remove(context, key)} deletes them.
 */
public final class FunTools {

	private FunTools() { }

	public static void saveObject(Context context, String key, Serializable obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// try-with-resources closes the stream before toByteArray is read, which flushes any
			// buffered block data into the byte array.
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(obj);
			}
			// NO_WRAP keeps the text on one line, and it must match the flag used by Base64.decode
			// in readObject.
			FunSPref.putStr(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			FunLog.w("[FunTools|saveObject] key: {0}", key, e);
		}
	}

	/** The stored object, null if absent or unreadable. */
	public static Object readObject(Context context, String key) {
		// The null default separates an absent key from a stored value; an empty string is treated
		// as absent too.
		String text = FunSPref.getStr(context, key, null);
		if (text == null || text.isEmpty()) return null;
		try (ObjectInputStream in = new ObjectInputStream(
				new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
			return in.readObject();
		} catch (Exception e) {
			FunLog.w("[FunTools|readObject] key: {0}", key, e);
			return null;
		}
	}
}
