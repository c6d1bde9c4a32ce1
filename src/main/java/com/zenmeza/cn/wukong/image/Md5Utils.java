/*
 * Hashes strings to uppercase hexadecimal MD5 digests; AvatarLoader uses them as cache file names.
 */
package com.zenmeza.cn.wukong.image;

import android.media.MediaPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	public static boolean enabled = false;
	private static int index = -1;
	private static MessageDigest digest = null;
	static MediaPlayer mediaPlayer = null;
	private static final long[] vibratePattern = new long[] { 300, 200, 300,
			200 };
	private static final long[] shortVibratePattern = new long[] { 300, 200 };

	/**
	 * The MessageDigest is created on first use and shared between calls; digest() resets it each
	 * time. If MD5 is unavailable the result is an empty string.
	 */
	public static String md5(String string) {
		if (digest == null) {
			try {
				digest = java.security.MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		String result = "";
		if (digest != null) {
			digest.update(string.getBytes());
			result = toHex(digest.digest());
		}
		return result;
	}

	public static String toHex(byte[] buffer) {
		String hex = "";
		String byteHex = "";
		for (int i = 0; i < buffer.length; i++) {
			// Masking with 0xff drops sign extension, and single digits are zero-padded: byte -1
			// gives "ff", byte 10 gives "0a", two characters per byte.
			byteHex = Integer.toHexString(0xff & buffer[i]);
			if (byteHex.length() == 1) {
				hex = hex + "0" + byteHex;
			} else {
				hex = hex + byteHex;
			}
			if (i < buffer.length - 1) {
				StringBuffer sb = new StringBuffer(hex).append("");
				hex = sb.toString();
			}
		}
		return hex.toUpperCase();
	}
}
