/*
 * Encodes base64 without line breaks; decodes with the MIME decoder, which skips line breaks and
 * characters outside the alphabet.
 */
package com.selraria.util;

/**
 * Standard base64 without line breaks.
 */
public class Base64
{
	public static byte[] encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data)
	{
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
