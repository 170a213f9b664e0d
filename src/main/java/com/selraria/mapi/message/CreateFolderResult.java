package com.selraria.mapi.message;

import com.selraria.mapi.rpc.ByteUtils;

/**
 * Reads the response of RopCreateFolder: the handle of the new folder and its FolderId.
 * <p/>
 */

class CreateFolderResult extends HandleResult
  {
  private long folderId = -1;

  @Override
  public int process(int index, int length, byte[] bytes)
    {
    // Reads int result.
    super.process(index, length, bytes);

    // The first two bytes of the record are skipped.
    int pos = index + 2;

    pos += 2;

    // The error sits at index + 4.
    int error = ByteUtils.readInt(bytes, pos, false);
    pos += 4;

    // On a negative error the folder id is never read and keeps its last value, which is -1 on a
    // fresh object.
    if(error < 0)
      return error;

    // The folder id is read only after a non-negative error and follows it directly.
    folderId = ByteUtils.readLong(bytes, pos, false);
    pos += 8;

    // The error code is returned, not the number of bytes read.
    return error;
    }

  long getFolderId()
    {
    return folderId;
    }
  }
