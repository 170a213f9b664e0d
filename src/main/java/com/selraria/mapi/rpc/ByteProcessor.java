/*
 * Callback interface that handles a byte range and returns an int.
 */
package com.selraria.mapi.rpc;

public interface ByteProcessor {
	int process(int start, int length, byte[] value);
}
