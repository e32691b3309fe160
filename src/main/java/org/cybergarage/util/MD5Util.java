/*
 * Hashes bytes or a string with MD5 into lowercase hex, joins two byte arrays and compares two
 * digests ignoring case. getMD5Str feeds getMd5, whose hex output is the form isSameMd5 compares.
 */
package org.cybergarage.util;

import java.security.MessageDigest;

public class MD5Util {
	public static final String getMd5(byte[] pData, int pLen) {
		char[] lHexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			MessageDigest l_messageDigest = MessageDigest.getInstance("MD5");
			l_messageDigest.update(pData, 0, pLen);

			byte[] lDigest = l_messageDigest.digest();
			int ll = lDigest.length;
			char[] lChar = new char[ll * 2];
			int k = 0;
			for (int i = 0; i < ll; i++) {
				byte byte0 = lDigest[i];
				// Writes the high nibble, then the low one. Masking with 0xf keeps the index in
				// 0..15 even for negative bytes, so byte 0xAB gives 'a','b'.
				lChar[k++] = lHexDigits[byte0 >>> 4 & 0xf];
				lChar[k++] = lHexDigits[byte0 & 0xf];
			}
			return new String(lChar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the digest throws, so callers get null instead of hex.
		return null;
	}

	public static final String getMD5Str(String str) {
		byte[] data = str.getBytes();
		return getMd5(data, data.length);
	}

	public static byte[] byteMerger(byte[] pByte1, byte[] pByte2) {
		byte[] result = new byte[pByte1.length + pByte2.length];
		System.arraycopy(pByte1, 0, result, 0, pByte1.length);
		System.arraycopy(pByte2, 0, result, pByte1.length, pByte2.length);
		return result;
	}

	public static final boolean isSameMd5(String pMd5, String pMd52) {
		if (pMd5 == null && pMd52 == null) {
			return true;
		} else if (pMd5 == null || pMd52 == null) {
			return false;
		}
		// Lowercasing both sides lets an uppercase digest match getMd5 output.
		return 0 == pMd5.toLowerCase().compareTo(pMd52.toLowerCase());
	}
}
