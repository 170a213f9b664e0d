package com.selraria.util;

import java.nio.charset.StandardCharsets;

public class StringUtility
{
	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/** @return the string in UTF-16LE, without a terminator */
	public static byte[] getUTFBytes(String value)
	{
		// Two bytes per character, so "ab" gives 4 bytes.
		return value.getBytes(StandardCharsets.UTF_16LE);
	}

	/** @return the string in an 8-bit encoding, without a terminator */
	public static byte[] getStringBytes(String value)
	{
		// Characters above U+00FF become '?'.
		return value.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String bytesToHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		// Uppercase, two digits per byte: {0x0A, 0xFF} gives "0AFF".
		for (byte b : bytes)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}
}
