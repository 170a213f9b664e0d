package com.selraria.mapi.message;

import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.ByteUtils;

/**
 * Class which holds the 'result code' setting only.
 * <p/>
 */

class ResultCode implements ByteProcessor
  {
  private int resultCode = 0;

  /**
   * Reads the result code and returns zero.
   */
  public int process(int i, int i1, byte[] bytes)
    {
    // The code is read from the last four bytes of the given range. With index 10 and length 20 it
    // comes from bytes 26 to 29.
    int i2 = i + i1 - 4;
    resultCode = ByteUtils.readInt(bytes, i2, false);

    // The caller always gets zero. Any failure is seen only through getResultCode.
    return 0;
    }

  public int getResultCode()
    {
    return resultCode;
    }
  }
