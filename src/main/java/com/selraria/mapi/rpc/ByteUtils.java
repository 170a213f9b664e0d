/*
 * Static helpers for raw byte buffers: a hex dump printed to standard output, fixed-width integer
 * decoding in either byte order, and reading null-terminated ASCII or UTF-16LE strings. Dump cells
 * come from a table of two-digit hex strings filled once in the static initializer. readString and
 * getStringSize run the same terminator scan, so their sizes agree.
 */
package com.selraria.mapi.rpc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ByteUtils {

	/**
	 * Entry i holds i as two lowercase hex digits, e.g. 10 gives "0a".
	 */
	private static String[] hexStrings = new String[256];
	static {
		String tmp ;
		for (int i = 0; i < 256; i++) {
			tmp = Integer.toHexString(i & 0xff);
			if (tmp.length() == 1) {
				hexStrings[i] = "0" + tmp;
			} else {
				hexStrings[i] = tmp;
			}
		}
	}

	public static void hexDump(byte[] buffer,int start,int max) {
		hexDump(buffer, start, max, false);

	}
	public static void hexDump(byte[] buffer,int start,int max, boolean index) {
 
		// Header labels columns 00 to 0f, with a gap after the eighth, above a dashed rule.
		if(index){
			for(int i = 0; i < 16; i++){
				
				if(i == 8)
					System.out.print(" ");
				
				System.out.print(hexStrings[i]  + " ");
			}
			System.out.println();
			for(int i = 0; i < 16; i++){
				
				if(i == 8)
					System.out.print(" ");
				
				System.out.print("-- ");
			}
			System.out.println();
		}
		
		
		int line = 0;
		for (int i = start; i < max; i++) {
			if(line % 8 == 0 && line != 0)
				System.out.print(" ");
			
			// A row's ASCII column prints only when the next row's first byte arrives; the final
			// row's column is printed after the loop.
			if (line % 16 == 0 && line != 0) {
				System.out.print("  ");
				// Bytes 32 to 126 print as characters, all others as a dot.
				for (int j = i - 16; j < i; j++)
					if (buffer[j] < 127 && buffer[j] > 31)
						System.out.print((char) buffer[j]);
					else
						System.out.print(".");
				System.out.println();
			}
			int n = buffer[i] & 255;
			System.out.print(hexStrings[n] + " ");
			line++;
		}
		// pad is the number of empty cells left in the last row: 20 bytes give pad 12 and rest 4,
		// while an exact multiple of 16 gives pad 0 and rest 16.
		int pad = 16 - line % 16;
		if (pad == 16 && line != 0)
			pad = 0;
		// the last row's bytes, shown in the ASCII column after the padding
		int rest = 16 - pad;
		for(; pad >0 ; pad--){
			System.out.print("   ");
			if(8 == pad)
				System.out.print(" ");
		}
		System.out.print("   ");
		for(int i = max - rest; i < max; i++){
			if (buffer[i] < 127 && buffer[i] > 31)
				System.out.print((char) buffer[i]);
			else
				System.out.print(".");
		}
		
		System.out.println();
	}
	
	/**
	 * Masking stops a negative byte sign-extending over the higher bits; bytes 01 02 03 04 give
	 * 0x01020304 big-endian and 0x04030201 little-endian.
	 */
	public static int readInt(byte[] buffer,int index, boolean bigEndian){
		int result = 0;
		if(bigEndian){
			result |= (buffer[index++] & 0xff) << 24;
			result |= (buffer[index++] & 0xff) << 16;
			result |= (buffer[index++] & 0xff) << 8 ;
			result |= (buffer[index++] & 0xff);
		}else{
			result |= (buffer[index++] & 0xff);
			result |= (buffer[index++] & 0xff) << 8 ;
			result |= (buffer[index++] & 0xff) << 16;
			result |= (buffer[index++] & 0xff) << 24;
			}
		return result;
	}
	public static long readLong(byte[] buffer,int index, boolean bigEndian){
		long result = 0;
		if(bigEndian){
			// Widening to long before shifting is needed because int shift counts wrap modulo 32.
			result |= ((long)(buffer[index++] & 0xff)) << 56;
			result |= ((long)(buffer[index++] & 0xff)) << 48;
			result |= ((long)(buffer[index++] & 0xff)) << 40;
			result |= ((long)(buffer[index++] & 0xff)) << 32;
			result |= ((long)(buffer[index++] & 0xff)) << 24;
			result |= ((long)(buffer[index++] & 0xff)) << 16;
			result |= ((long)(buffer[index++] & 0xff)) << 8 ;
			result |= ((long)(buffer[index++] & 0xff));
		}else{
			result |= (buffer[index++] & 0xffL);
			result |= ((long)(buffer[index++] & 0xff)) << 8 ;
			result |= ((long)(buffer[index++] & 0xff)) << 16;
			result |= ((long)(buffer[index++] & 0xff)) << 24;
			result |= ((long)(buffer[index++] & 0xff)) << 32;
			result |= ((long)(buffer[index++] & 0xff)) << 40;
			result |= ((long)(buffer[index++] & 0xff)) << 48;
			result |= ((long)(buffer[index++] & 0xff)) << 56;
		}
		return result;
	}
	public static short readShort(byte[] buffer, int index, boolean bigEndian) {
		short result = 0;
		if(bigEndian){
			result |= (short)((buffer[index++] & 0xff) << 8 );
			result |= (short)(buffer[index++] & 0xff);
		}else{
			result |= (short)(buffer[index++] & 0xff);
			result |= (short)((buffer[index++] & 0xff) << 8 );
		}
		return (short) result;
	}
	
	/**
	 * Appends the null-terminated string at <code>index</code> to <code>result</code>
	 * and returns the number of bytes it occupies including the terminator, or -1 if appending fails.
	 */
	public static int readString(byte[] buffer, int index, boolean unicode, Appendable result) {
		int start = index;
		int end = start;
		String encoding = unicode ? "UTF-16LE" : "US-ASCII";
		int size = unicode?2:1;
		for (int i = start; i < buffer.length; i+=size) {
			// In ASCII both indices name the same byte; in UTF-16LE both bytes of a two-byte unit
			// must be zero.
			if (buffer[i] == 0 && buffer[i+size-1] == 0) {
				end = i;
				break;
			}
		}
		String string = null;
		try {
			string = new String(buffer, start, end - start, encoding);
		} catch (UnsupportedEncodingException e) {
			// Fallback decodes with the platform default charset.
			string = new String(buffer, start, end - start);
		}
		try {
			result.append(string);
		} catch (IOException e) {
			return -1;
		}
		// E.g. ASCII "AB" followed by a zero byte at index 0 gives end 2 and returns 3.
		return end - start + size ;
	}
	/**
	 * Returns the number of bytes the null-terminated string at <code>index</code> occupies including the terminator.
	 */
	public static int getStringSize(byte[] buffer, int index, boolean unicode) {
		int start = index;
		int end = start;
		int size = unicode?2:1;
		// Same scan as readString, without decoding the bytes.
		for (int i = start; i < buffer.length; i+=size) {
			if (buffer[i] == 0 && buffer[i+size-1] == 0) {
				end = i;
				break;
			}
		}
		return end - start + size ;
	}

}
