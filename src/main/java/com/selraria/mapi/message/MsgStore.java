/*
 * Wraps one logged-on mailbox store. Each operation builds a rop and sends it through the shared
 * RpcSession against objectHandle, then wraps the handle the server returns in a MapiFolder or
 * MapiMessage. Well-known folders are opened by indexing folderIds, which setFolderIds must fill
 * before getRootFolder, getReceiveFolder or resolveRootFolder run. Sinks registered by advise are
 * kept so that close can return their pooled sockets before it closes the session.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.AdrList;
import com.selraria.mapi.AdviseSink;
import com.selraria.mapi.CustomErrorInfo;
import com.selraria.mapi.IMapiFolder;
import com.selraria.mapi.IMapiProp;
import com.selraria.mapi.IMsgStore;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.OpenModeFlag;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.RootFolder;
import com.selraria.mapi.advise.AdviseKey;
import com.selraria.mapi.advise.AdviseSocket;
import com.selraria.mapi.advise.AdviseSocketPool;
import com.selraria.mapi.attr.RopIdFromLongTermId;
import com.selraria.mapi.attr.RopLongTermIdFromId;
import com.selraria.mapi.attr.RopOpenFolder;
import com.selraria.mapi.attr.RopOpenMessage;
import com.selraria.mapi.attr.RopReadRecipients;
import com.selraria.mapi.attr.RopRegisterNotification;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Store object for one logon. Every rop it sends is addressed to objectHandle, and the handle a rop
 * returns is read back through getHandle().
 */
public class MsgStore extends MapiObject implements IMsgStore
{
    /**
     * Indexed by RootFolder.getIndex(). It stays null until setFolderIds is called, so any
     * root-folder lookup made before then fails.
     */
    private long[] folderIds;
    
    // Properties fetched when getProps is called with a null tag array.
    private static final int[] DEFAULT_PROPS = {0x66190102,0x661A001E,0x661B0102,0x661B0102,0x661C001E,0x0E080003,0x669B0014,0x669C0014,0x669D0014,0x36020003,0x36170003,0x66400003,0x66430003,0x661D000B,0x0FFF0102,0x0FF90102,0x300B0102,0x0FFB0102,0x0FFA0102,0x3001001E,0x3004001E,0x0FFE0003,0x340D0003,0x35DF0003,0x0FF70003,0x34140102,0x35E00102,0x66C30003,0x66A10003,0x67050003,0x35E70102,0x35E50102,0x66300102,0x661F0102,0x340E0003,0x35E20102,0x35E40102,0x35E30102,0x35E60102,0x661E0102,0x6632000B,0x65E40003};

    private String dn = null;
    /**
     * Sinks registered by advise and not yet removed by unadvise. close walks this list to free
     * their pooled sockets.
     */
    private List<AdviseSink> sinks = new ArrayList<AdviseSink>();

    public MsgStore(RpcSession s, String dn)
    {
        super(s);
        this.dn = dn;
    }
    
    public String getDN()
    {
        return dn;
    }
    
    /**
     * A null id opens the ROOT entry of folderIds. Any non-null id returns null without contacting
     * the server.
     */
    public IMapiProp resolveRootFolder(byte[] id) throws MapiException
    {
        if(id == null)
            return getRootFolder(RootFolder.ROOT);

        return null;
    }

    /**
     * Opens the folder under the store's root handle. The handle for the new folder comes back in
     * op.getHandle(), so it must be read only after the rop has run.
     */
    public IMapiFolder openFolder(long fid) throws MapiException
    {
        RopOpenFolder op = new RopOpenFolder();
        op.setFolderId(fid);
        
        // objectHandle fills the input slot, and -1 leaves the second slot for the folder handle
        // the server returns.
        rpc.executeRopWithHandles(op,new int[]{objectHandle,-1});

        MapiFolder f = new MapiFolder(rpc);
        f.setObjectHandle(op.getHandle());
        f.setFolderId(fid);

        return f;
    }

    /**
     * Delegates with fetchRecipients false, so the returned message has no recipient list
     * attached.
     */
    public MapiMessage openMessage(long fid, long mid, OpenModeFlag mode) throws MapiException
    {
        return openMessage(fid, mid, mode, false);
    }

    public MapiMessage openMessage(long fid, long mid, OpenModeFlag mode, boolean fetchRecipients) throws MapiException
    {
        // One AdrList is handed to the open rop, attached to the message and, when needed, handed
        // to the read rop as well.
        AdrList lst = new AdrList();

        RopOpenMessage op = new RopOpenMessage();        
        op.setValues(fid, mid, mode.getCode(), lst);

        rpc.executeRopWithHandles(op,new int[]{objectHandle,-1});
        
        MapiMessage m = new MapiMessage(rpc);
        m.setObjectHandle(op.getHandle());
        m.setMid(mid);

        if(fetchRecipients)
        {
            m.setRecipients(lst);

            // A row read is sent only when there are recipients and getRowCount() is below
            // getRecipientCount(). Otherwise the recipients stay empty.
            if(op.getRecipientCount()>0 && op.getRowCount()<op.getRecipientCount())
            {
                RopReadRecipients rt = new RopReadRecipients();
                // Passes the open rop's row count and columns. For example, with 5 recipients and
                // 2 rows the read is sent and given 2; with 2 recipients and 2 rows no read is
                // sent.
                rt.setValues(op.getRowCount(),op.getColumns(),lst);

                // The read runs against the new message's handle, not the store's.
                rpc.executeRop(rt,op.getHandle());
            }
        }

        return m;
    }

    public IMapiFolder getReceiveFolder() throws MapiException
    {
        // The receive folder is the INBOX entry of folderIds, opened with a fresh server handle on
        // each call.
        return getRootFolder(RootFolder.INBOX);
    }

    public IMapiFolder getRootFolder(RootFolder id) throws MapiException
    {
        // Each call sends a new open rop, so repeated calls yield separate folder objects with
        // separate handles.
        return openFolder(folderIds[id.getIndex()]);
    }

    public void setFolderIds(long[] ids)
    {
        folderIds = ids;
    }

    public void reserveBytes(byte[] bb)
    {
    }

    public void clearBytes(byte[] bb)
    {
    }

    @Override
    public int getProps(int[] tags, PropValue vals) throws MapiException
    {
        // A null tags array fetches the fixed DEFAULT_PROPS set. Any explicit array, even an empty
        // one, is passed through unchanged.
        return super.getProps(tags == null ? DEFAULT_PROPS : tags, vals);
    }

    public void close()
    {
        // Sinks still registered go back to the socket pool first. rpc.close then releases the
        // session's tracked handles and logs off.
        if(sinks.size()>0)
        {
            for(AdviseSink s : sinks)
                AdviseSocketPool.getInstance().releaseSink(s.getContext());
        }
        
        rpc.close();
    }
    
    public void advise(AdviseSink sink) throws MapiException
    {
        AdviseSocket l = null;
        
        try
        {
            // The pool supplies the socket whose port is registered below. A SocketException is
            // rethrown as MapiException with the original as its cause.
            l = AdviseSocketPool.getInstance().getSocket(sink);
        }
        catch(SocketException e)
        {
            throw new MapiException(new CustomErrorInfo(e.getMessage()),e);
        }
        
        // The socket's address is registered with the server before the notification rop is sent.
        rpc.subscribe(l,sink.getContext());

        RopRegisterNotification op = new RopRegisterNotification();
        // Both folder ids are zero, and the third value is the sink type's code.
        op.setFolderIds(0L,0L,sink.getType().getCode());
        rpc.executeRopWithHandles(op,new int[]{objectHandle,-1});

        // Keep the returned handle so the notification can be cancelled.
        AdviseKey key = sink.getContext();
        key.setContextId(op.getHandle());
        
        // keep the sink
        sinks.add(sink);
    }
    
    public void unadvise(AdviseSink sink)
    {
        // Once removed, the sink is no longer freed by close. releaseAdviseKey queues its
        // notification handle for release on the session's next RPC and also returns it to the
        // pool.
        sinks.remove(sink);

        rpc.releaseAdviseKey(sink.getContext());
    }

    public long getIdFromBinary(byte[] guid, byte[] puid) throws MapiException
    {
        RopIdFromLongTermId op = new RopIdFromLongTermId();
        op.setBytes(guid,puid);
        // Runs on the store handle. The numeric id is read from the rop only after the call
        // returns.
        rpc.executeRop(op,objectHandle);
        return op.getId();
    }
    
    public byte[] getBinaryFromId(long cn) throws MapiException
    {
        RopLongTermIdFromId op = new RopLongTermIdFromId();
        op.setId(cn);
        rpc.executeRop(op,objectHandle);
        // The reverse of getIdFromBinary: it maps an id back to its long-term id bytes on the
        // store handle.
        return op.getLongTermId();
    }
}
