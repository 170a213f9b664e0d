/*
 * Represents an open message and turns its actions into remote requests on the shared RpcSession.
 * A message needs both its own handle and the handle of its folder, set by its creator before it
 * is saved or marked read. Recipient changes from modifyRecipients and property changes from
 * setProps are held locally, and saveChanges batches them ahead of the save request. Attachments,
 * the attachment table and property streams are opened as new objects around handles returned by
 * the session.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.AdrList;
import com.selraria.mapi.IAttach;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.IMessage;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.ReadFlag;
import com.selraria.mapi.SaveFlag;
import com.selraria.mapi.attr.Rop;
import com.selraria.mapi.attr.RopCreateAttachment;
import com.selraria.mapi.attr.RopModifyRecipients;
import com.selraria.mapi.attr.RopSaveChangesMessage;
import com.selraria.mapi.attr.RopSetMessageReadFlag;
import com.selraria.mapi.attr.RopSetProperties;
import com.selraria.mapi.message.attr.OpenStreamRequest;
import com.selraria.mapi.rpc.ByteProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class MapiMessage extends MapiObject implements IMessage
{
    /**
     * Used where the reply needs no parsing: it reads nothing and reports 0.
     */
    private static final ByteProcessor NO_OP_CALLBACK = new ByteProcessor()
    {
        public int process( int keyId, int length, byte[] data )
        {
            return 0;
        }
    };
    private int  folderHandle;
    /**
     * Stays 0 until saveChanges copies the message id from the save reply.
     */
    private long mid         = 0;
    /**
     * Encoded recipient changes pending for the next saveChanges; the recipients field below is
     * separate, and modifyRecipients does not update it.
     */
    private byte[] recipientBytes = null;
    private AdrList recipients = null;

    MapiMessage( RpcSession rpcSession )
    {
        super( rpcSession );
    }

    void setFolderHandle( int index )
    {
        folderHandle = index;
    }

    public void saveChanges()
            throws MapiException
    {
        saveChanges( SaveFlag.NONE );
    }

    public void saveChanges( SaveFlag saveFlag )
            throws MapiException
    {
        RopSaveChangesMessage request = new RopSaveChangesMessage();
        request.setFlags( saveFlag.getCode(), ( byte ) 0, ( byte ) 1 );
        byte[] bytes = serializeProps();
        // With nothing pending, only the save request is sent, with the folder handle first.
        // Otherwise the save request's last two flag bytes switch from (0, 1) to (1, 0), and
        // recipients, then properties, then the save go out in one batch with the message handle
        // first.
        if ( recipientBytes == null &&
             bytes == null )
        {
            rpc.executeRopWithHandles( request,
                    new int[]{folderHandle, objectHandle} );
        } else
        {
            request.setFlags( saveFlag.getCode(), ( byte ) 1, ( byte ) 0 );
            List<Rop> list = new LinkedList<Rop>();
            if ( recipientBytes != null )
            {
                RopModifyRecipients attr = new RopModifyRecipients();
                attr.setData( recipientBytes, ( byte ) 0 );
                list.add( attr );
            }
            if ( bytes != null )
            {
                RopSetProperties valueAttr = new RopSetProperties();
                valueAttr.configure( bytes, ( byte ) 0 );
                list.add( valueAttr );
            }
            list.add( request );
            rpc.executeRops( list.toArray( new Rop[0] ),
                    new int[]{objectHandle, folderHandle} );
        }
        // The id is read from the request after either path. Only the recipient bytes are cleared,
        // so staged properties are sent again on the next save.
        setMid( request.getMessageId() );
        recipientBytes = null;

    }

    public void setReadFlag( ReadFlag flag )
            throws MapiException
    {
        RopSetMessageReadFlag attr = new RopSetMessageReadFlag();
        attr.setFlag( flag.getCode() );
        rpc.executeRopWithHandles( attr,
                new int[]{folderHandle, objectHandle} );
    }

    void setMid( long mid )
    {
        this.mid = mid;
    }

    public void submitMessage()
            throws MapiException
    {
        rpc.submitMessage( objectHandle, NO_OP_CALLBACK );
    }

    public void modifyRecipients( AdrList list )
    {
        // Replaces any earlier pending change rather than merging with it; a null list throws
        // NullPointerException.
        recipientBytes = list.convert( new AdrListWriter() );
    }

    public AdrList getRecipients()
    {
        // Returns what setRecipients stored, which may be null and does not reflect
        // modifyRecipients.
        return recipients;
    }

    void setRecipients( AdrList recipients )
    {
        this.recipients = recipients;
    }

    public IAttach createAttachment()
            throws MapiException
    {
        RopCreateAttachment response = new RopCreateAttachment();
        rpc.executeRopWithHandles( response, new int[]{objectHandle, 0xFFFFFFFF} );
        MapiAttachment attachment = new MapiAttachment( rpc );
        // The new handle from the handle table is the new object's handle, and the reply's
        // attachment id its index.
        attachment.setObjectHandle( response.getHandle() );
        attachment.setIndex( response.getAttachmentId() );
        attachment.setMessageHandle( objectHandle );
        return attachment;
    }

    public IAttach openAttachment( int attachmentId )
            throws MapiException
    {
        HandleResult code = new HandleResult();
        rpc.openAttachment( attachmentId, objectHandle, code );
        MapiAttachment attachment = new MapiAttachment( rpc );
        attachment.setObjectHandle( code.getHandle() );
        // The index comes from the caller's id here, whereas createAttachment takes it from the
        // reply.
        attachment.setIndex( attachmentId );
        attachment.setMessageHandle( objectHandle );
        return attachment;
    }

    public void deleteAttachment( int attachmentId )
            throws MapiException
    {
        rpc.deleteAttachment( objectHandle, attachmentId, NO_OP_CALLBACK );
    }

    public IMapiTable getAttachmentTable()
            throws MapiException
    {
        HandleResult code = new HandleResult();
        rpc.getAttachmentTable( objectHandle, code );
        RestrictableTable table = new RestrictableTable(
                rpc,
                RestrictableTable.TableType.ATTACHMENTS );
        table.setHandle( code.getHandle() );
        return table;
    }

    public OutputStream getOutputStream( int propTag )
            throws MapiException
    {
        OpenStreamRequest attr = new OpenStreamRequest();
        // getOutputStream and getInputStream differ only in this mode byte (2 here, 0 for reading)
        // and in the stream class that wraps the handle the request returns.
        attr.setValues( propTag, ( byte ) 2 );
        rpc.executeRopWithHandles(
                attr, new int[]{objectHandle, 0xFFFFFFFF} );
        return new SessionOutputStream(
                rpc, attr.getHandle() );
    }

    public InputStream getInputStream( int propTag )
            throws MapiException
    {
        OpenStreamRequest attr = new OpenStreamRequest();
        attr.setValues( propTag, ( byte ) 0 );
        rpc.executeRopWithHandles(
                attr, new int[]{objectHandle, 0xFFFFFFFF} );
        return new MapiInputStream( rpc, attr.getHandle() );
    }

    public long getMid()
    {
        return mid;
    }
}
