/*
 * Parses a reply starting at offset messageId. After skipping 4 bytes it reads an error code, and
 * only when that is 0 reads a count and that many 2-byte ids. On error, ids stays null.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;

class PropTagList implements ByteProcessor
{
    private int[] ids = null;

    PropTagList()
    {
    }

    public int process( int messageId, int length, byte[] bytes )
    {
        int index = messageId;
        index += 2;
        index += 2;
        int errorCode = ByteUtils.readInt( bytes, index, false );
        index += 4;
        if ( errorCode != 0 )
        {
            return errorCode;
        }
        int size = ByteUtils.readShort( bytes, index, false );
        index += 2;
        ids = new int[size];
        for ( int x = 0; x < ids.length; x++ )
        {
            int id = ByteUtils.readShort( bytes, index, false );
            index += 2;
            // Each id becomes the upper half of a tag, so 0x8001 gives 0x80010000.
            ids[x] = id << 16;
        }

        return errorCode;
    }

    int[] getIds()
    {
        return ids;
    }
}
