/*
 * Runs the ROPs that save an attachment, open its property streams and open a message embedded in
 * it. The handle comes from objectHandle in MapiObject and the calls go through its rpc.
 * setMessageHandle must be called before saveChanges, which sends that value as the second handle.
 * Each stream and the embedded message is built on the handle its open request returns.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.AccessFlag;
import com.selraria.mapi.AdrList;
import com.selraria.mapi.IAttach;
import com.selraria.mapi.IMessage;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.SaveFlag;
import com.selraria.mapi.attr.Rop;
import com.selraria.mapi.attr.RopSaveChangesAttachment;
import com.selraria.mapi.attr.RopSetProperties;
import com.selraria.mapi.message.attr.OpenEmbeddedRequest;
import com.selraria.mapi.message.attr.OpenStreamRequest;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Allows access to an attachment, part of a MAPI mailbox. Essentially this class
 * offers input and output streams.
 * <p/>
 */

public class MapiAttachment extends MapiObject implements IAttach
  {
  private int index = 0;
  private int messageHandle = 0;

  MapiAttachment(RpcSession session)
    {
    super(session);
    }

  public int getIndex()
    {
    return index;
    }

  void setIndex(int i)
    {
    index = i;
    }

  void setMessageHandle(int i)
    {
    messageHandle = i;
    }

  /**
   * Calls {@link #saveChanges(SaveFlag)} with {@link SaveFlag#NONE}.
   */
  public void saveChanges() throws MapiException
    {
    saveChanges(SaveFlag.NONE);
    }

  public void saveChanges(SaveFlag mode) throws MapiException
    {
    byte[] config = serializeProps();

    RopSetProperties cfg = null;

    // When serializeProps gives null, only the save ROP is sent. Otherwise the set-properties ROP
    // is placed ahead of it in the same call.
    if(config != null)
      {
      cfg = new RopSetProperties();
      cfg.configure(config, (byte) 0);
      }

    RopSaveChangesAttachment op = new RopSaveChangesAttachment();

    op.setMode(mode.getCode());

    // Both paths pass the attachment handle together with messageHandle.
    if(cfg != null)
      rpc.executeRops(new Rop[] { cfg, op },
        new int[] { objectHandle, messageHandle });
    else
      rpc.executeRopWithHandles(op, new int[] { objectHandle, messageHandle });
    }

  public OutputStream getOutputStream(int propTag) throws MapiException
    {
    OpenStreamRequest op = new OpenStreamRequest();

    // Mode byte 2 is used for writing here, against 0 in getInputStream.
    op.setValues(propTag, (byte) 2);

    // The second handle slot is -1, and the new stream's handle is read from op.getHandle() after
    // the call.
    rpc.executeRopWithHandles(op, new int[] { objectHandle, -1 });

    return new SessionOutputStream(rpc, op.getHandle());
    }

  public InputStream getInputStream(int propTag) throws MapiException
    {
    OpenStreamRequest op = new OpenStreamRequest();

    op.setValues(propTag, (byte) 0);

    rpc.executeRopWithHandles(op, new int[] { objectHandle, -1 });

    return new MapiInputStream(rpc, op.getHandle());
    }

  public IMessage getEmbedded(AccessFlag flags) throws MapiException
    {
    // The same AdrList instance given to setList later becomes the new message's recipient list.
    AdrList list = new AdrList();

    OpenEmbeddedRequest op = new OpenEmbeddedRequest();

    op.setList(flags.getCode(), list);

    rpc.executeRopWithHandles(op, new int[] { objectHandle, -1 });


    MapiMessage msg = new MapiMessage(rpc);

    msg.setRecipients(list);

    // The open request gives the new message's handle. The attachment handle is given to it as
    // its folder handle.
    msg.setObjectHandle(op.getHandle());

    msg.setFolderHandle(objectHandle);

    return msg;
    }
  }
