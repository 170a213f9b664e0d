/*
 * Wraps a server-side folder handle and turns each folder operation into a remote request through
 * the shared RpcSession. Single-handle requests go through executeRop with this folder's
 * objectHandle. Message and folder copies go through executeRopWithHandles with this folder's
 * handle first and the destination's second. createFolder and createMessage build new MapiFolder
 * and MapiMessage objects around the handles the session writes into result holders, so a folder
 * needs a handle before its methods are used. Property edits staged with setProps are only sent
 * when saveChanges runs.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.CopyFolderFlag;
import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.FolderType;
import com.selraria.mapi.IMapiFolder;
import com.selraria.mapi.IMessage;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.ReadFlag;
import com.selraria.mapi.attr.RopBase;
import com.selraria.mapi.attr.RopCopyFolder;
import com.selraria.mapi.attr.RopDeleteFolder;
import com.selraria.mapi.attr.RopDeleteMessages;
import com.selraria.mapi.attr.RopEmptyFolder;
import com.selraria.mapi.attr.RopMoveCopyMessages;
import com.selraria.mapi.attr.RopMoveFolder;
import com.selraria.mapi.attr.RopSetProperties;
import com.selraria.mapi.attr.RopSetReadFlags;
import com.selraria.util.StringUtility;

import java.util.EnumSet;

public class MapiFolder
        extends AbstractMapiContainer
        implements IMapiFolder
{
    /**
     * Set only by createFolder on the folders it builds; createMessage passes it to the session
     * together with the handle.
     */
    private long folderId;

    MapiFolder( RpcSession rpcSession )
    {
        super( rpcSession );
    }


    public IMessage createMessage( boolean associated )
            throws MapiException
    {
        // The session fills this holder with the new message's handle, and the message also keeps
        // this folder's handle, which its own save and read-flag requests need.
        HandleResult code = new HandleResult();
        rpc.createMessage( folderId, objectHandle,
                associated, code );
        MapiMessage message = new MapiMessage( rpc );
        message.setObjectHandle( code.getHandle() );
        message.setFolderHandle( objectHandle );
        return message;
    }

    void setFolderId( long folderId )
    {
        this.folderId = folderId;
    }


    public IMapiFolder createFolder( FolderType folderType,
            String name, String desc, boolean unicode, boolean openExisting )
            throws MapiException
    {
        byte[] nameBytes = null;
        if ( name == null )
        {
            // A null name is rejected before any bytes are built, while a null description is sent
            // as null bytes.
            throw new MapiException( ErrorInfo.InvalidParameter );
        }
        nameBytes = unicode ?
                    StringUtility.getUTFBytes( name ) :
                    StringUtility.getStringBytes( name );
        byte[] descBytes = null;
        if ( desc != null )
        {
            descBytes = unicode ?
                        StringUtility.getUTFBytes( desc ) :
                        StringUtility.getStringBytes( desc );
        }
        CreateFolderResult result = new CreateFolderResult();
        rpc.createFolder( objectHandle, folderType.getCode(),
                nameBytes, descBytes, unicode, openExisting, result );
        MapiFolder folder2 = new MapiFolder( rpc );
        folder2.setObjectHandle( result.getHandle() );
        folder2.setFolderId( result.getFolderId() );
        return folder2;
    }


    public void deleteFolder( long entryId,
            boolean deleteSubfolders,
            boolean permanently )
            throws MapiException
    {
        byte deleteFlags = ( byte ) 0;
        if ( deleteSubfolders )
        {
            // Each option adds one bit, so deleteSubfolders and permanently both true give flags
            // 5, and both false send 0.
            deleteFlags |= 4;
        }
        if ( permanently )
        {
            deleteFlags |= 1;
        }
        RopDeleteFolder attr = new RopDeleteFolder();
        attr.setValues( entryId, deleteFlags );
        rpc.executeRop( attr, objectHandle );
    }


    public void deleteMessages( long[] msgIds )
            throws MapiException
    {
        RopDeleteMessages attr = new RopDeleteMessages();
        attr.setMessageIds( msgIds );
        rpc.executeRop( attr, objectHandle );
    }


    public void empty( boolean folders )
            throws MapiException
    {
        // The flag is inverted relative to the argument: folders true sends 0 and false sends 1.
        int folderFlag = ( folders ? 0 : 1 );
        RopEmptyFolder attr = new RopEmptyFolder();
        attr.setFlag( ( byte ) folderFlag );
        rpc.executeRop( attr, objectHandle );
    }


    public void copyMessages( long[] msgIds, IMapiFolder destination, boolean copy )
            throws MapiException
    {
        RopMoveCopyMessages attr = new RopMoveCopyMessages();
        attr.setValues( msgIds, copy );
        // The destination must be a MapiFolder, since its handle is read after a cast; any other
        // IMapiFolder fails with ClassCastException.
        int[] handles = new int[]{objectHandle, ( ( MapiFolder ) destination ).objectHandle};
        rpc.executeRopWithHandles( attr, handles );
    }


    public void copyFolder( long msgId, IMapiFolder destination,
            String name, EnumSet<CopyFolderFlag> flags )
            throws MapiException
    {
        boolean unicode = flags.contains( CopyFolderFlag.UNICODE );
        RopBase namedRequest;
        // MOVE picks a move request that carries no subfolder choice; otherwise a copy request is
        // built, and only that request consults SUBFOLDERS. UNICODE applies to the name in both
        // cases.
        if ( flags.contains( CopyFolderFlag.MOVE ) )
        {
            namedRequest = new RopMoveFolder();
            ( ( RopMoveFolder ) namedRequest ).setValues( msgId, name, unicode );
        } else
        {
            namedRequest = new RopCopyFolder();
            ( ( RopCopyFolder ) namedRequest ).setValues( msgId, name, unicode, flags.contains( CopyFolderFlag.SUBFOLDERS ) );
        }
        int[] handles = new int[]{objectHandle, ( ( MapiFolder ) destination ).objectHandle};
        rpc.executeRopWithHandles( namedRequest, handles );
    }


    public void saveChanges()
            throws MapiException
    {
        byte[] bytes = serializeProps();
        // Nothing is sent when no properties were staged. The staged values are not cleared, so a
        // later call sends them again.
        if ( bytes != null )
        {
            RopSetProperties attr = new RopSetProperties();
            attr.configure( bytes, ( byte ) 0 );
            rpc.executeRop( attr, objectHandle );
        }
    }


    public void setReadFlags( long[] msgIds, ReadFlag readFlag )
            throws MapiException
    {
        RopSetReadFlags attr = new RopSetReadFlags();
        attr.setValues( readFlag.getCode(), msgIds );
        rpc.executeRopWithHandles( attr, new int[]{objectHandle} );
    }
}
