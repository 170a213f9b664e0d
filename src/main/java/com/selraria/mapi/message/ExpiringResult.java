package com.selraria.mapi.message;

import com.selraria.mapi.rpc.ByteUtils;

/**
 * Internal class for parsing result codes along with an expiry value.
 * <p/>
 */

class ExpiringResult extends ResultCode
  {
  private long expiry = -1;

  @Override
  public int process(int index, int length, byte[] bytes)
    {
    // Reads int result.
    super.process(index, length, bytes);

    // The first two bytes of the record are skipped.
    int pos = index + 2;

    pos += 2;

    int error = ByteUtils.readInt(bytes, pos, false);
    pos += 4;

    // On a negative error the expiry is never read and keeps its last value, which is -1 on a
    // fresh object.
    if(error < 0)
      return error;

    // The expiry is read only after a non-negative error and follows it directly.
    expiry = ByteUtils.readLong(bytes, pos, false);
    pos += 8;

    return error;
    }

  long getExpiry()
    {
    return expiry;
    }
  }
