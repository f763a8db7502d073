package com.velteno.beetlebreaker.helpers;

import com.velteno.beetlebreaker.GdxGame;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the game's stored strings. The same text and key always give the same
 * upper-case hex text, so encrypted names can serve as map keys, ini keys and SQL arguments.
 * dynamicKey selects GdxGame.getKey(true), the device key, over the static one.
 */
public class Crypto {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String encrypt(String text, boolean dynamicKey) {
		// Each byte becomes two hex digits, high nibble first. The & 0xF drops the sign extension
		// of negative bytes, so -1 (0xFF) gives "FF", not a negative index.
		byte[] data = run(Cipher.ENCRYPT_MODE, text.getBytes(UTF8), dynamicKey);
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = HEX[(data[i] >> 4) & 0xF];
			out[i * 2 + 1] = HEX[data[i] & 0xF];
		}
		return new String(out);
	}

	public static String decrypt(String hex, boolean dynamicKey) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Two digits per byte. An odd trailing digit is dropped, and lower-case digits parse
			// too.
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(run(Cipher.DECRYPT_MODE, data, dynamicKey), UTF8);
	}

	private static byte[] run(int mode, byte[] data, boolean dynamicKey) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(GdxGame.getKey(dynamicKey), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// A wrong key length, bad padding or a wrong block length all arrive as this one
			// unchecked exception.
			throw new IllegalArgumentException("crypto failed", e);
		}
	}
}
