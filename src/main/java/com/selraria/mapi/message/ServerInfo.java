package com.selraria.mapi.message;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;

/**
 * Parses a logon-style reply. Code 0x478 carries a server DN; other non-negative codes carry 13
 * longs and two 16-byte ids.
 */
public class ServerInfo implements ByteProcessor
{

    private static final String SERVER_PREFIX = "/cn=Servers/cn=";
    private String serverName = null;
    private byte[] firstId    = new byte[16];
    private byte[] secondId   = new byte[16];
    private int    logonHandle = 0;
    private long[] entries    = new long[13];

    public ServerInfo()
    {
    }

    public int process( int messageId, int length, byte[] bytes )
    {
        // messageId is used as the offset of this reply inside bytes.
        int index = messageId;
        index += 2; // skip
        index += 2; // skip
        int errorCode = ByteUtils.readInt( bytes, index, false );
        index += 4;
        // Negative codes return before any field is updated.
        if ( errorCode < 0 )
        {
            return errorCode;
        }
        index += 1;
        byte stringLength;
        if ( errorCode != 0x478 )
        {
            for ( int x = 0; x < entries.length; x++ )
            {
                entries[x] = ByteUtils.readLong( bytes, index, false );
                index += 8;
            }
            index += 1;
            System.arraycopy(
                    bytes,
                    index,
                    firstId,
                    0,
                    firstId.length );
            index += firstId.length;
            index += 2; // skip
            System.arraycopy(
                    bytes,
                    index,
                    secondId,
                    0,
                    secondId.length );
            index += secondId.length;
            // The logon handle is read from the handle table in the last 4 bytes of the reply,
            // not at the current offset.
            logonHandle = ByteUtils.readInt(
                    bytes,
                    messageId + length - 4, false );
        } else
        {
            stringLength = bytes[index++];
            // The string is decoded with the platform default charset. If the DN contains
            // /cn=Servers/cn=, only the text after its last occurrence is kept. The size is
            // unsigned and counts the terminator.
            String s = new String( bytes, index, ( stringLength & 0xFF ) - 1 );
            int serverStart = s.lastIndexOf(SERVER_PREFIX);
            if (-1 != serverStart)
            {
                s = s.substring( serverStart+SERVER_PREFIX.length());
            }
            serverName = s;
        }
        return errorCode;
    }

    public String getServerName()
    {
        return serverName;
    }

    public long[] getFolderIds()
    {
        return entries;
    }

    public byte[] getMailboxGuid()
    {
        return firstId;
    }

    public byte[] getReplicaGuid()
    {
        return secondId;
    }

    public int getLogonHandle()
    {
        return logonHandle;
    }
}
