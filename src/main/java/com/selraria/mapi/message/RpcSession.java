/*
 * Encodes rop buffers for one EMSMDB session and sends them under a single fair lock, turning
 * nonzero server codes below 0x1000 into MapiException. Each request starts with a two-byte size
 * that is patched after the rop bytes are written, and a table of handles follows it, with -1 in
 * the output slot. Handles returned by opening rops are tracked in handles. markHandleReleased
 * queues a handle, and the queue goes out as release rops just before the next RPC. open must
 * succeed before other calls; close releases the tracked handles, logs off and gives back the
 * mailbox license unit.
 */
package com.selraria.mapi.message;

import com.selraria.license.License;
import com.selraria.license.LicenseSourceException;
import com.selraria.license.Units;
import com.selraria.mapi.ClientVersion;
import com.selraria.mapi.CustomErrorInfo;
import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.IErrorInfo;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.advise.AdviseKey;
import com.selraria.mapi.advise.AdviseSocket;
import com.selraria.mapi.advise.AdviseSocketPool;
import com.selraria.mapi.attr.Rop;
import com.selraria.mapi.rpc.AbstractRpcSession;
import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.EmsmdbSession;
import com.selraria.util.ByteBuffer;

import java.util.concurrent.Semaphore;

public class RpcSession extends AbstractRpcSession
{
    /**
     * The transport, created anew by open and excluded from serialization.
     */
    private transient EmsmdbSession rpc = null;
    /**
     * Server handles this session has opened. A released handle's slot is set to zero and
     * reclaimed when addHandle compacts the table.
     */
    private int[] handles = new int[HANDLE_TABLE_SIZE];
    /**
     * Number of used slots in handles, including zeroed ones until the next compaction.
     */
    private int handleCount = 0;
    /**
     * Handles queued by markHandleReleased. flushPendingReleases sends them and resets
     * pendingCount.
     */
    private int[] pendingReleases = new int[HANDLE_TABLE_SIZE];
    private int pendingCount = 0;
    private ClientVersion clientVersion = null;

    /**
     * Starts at 20, becomes 10 after a successful logon, and returns to 20 in close. close acts
     * only in state 10.
     */
    private int state = 20;

    private static final short OP_LOGON = 0xFE;
    private static final short OP_GET_HIERARCHY_TABLE = 4;
    private static final short OP_GET_CONTENTS_TABLE = 5;
    private static final short OP_CREATE_MESSAGE = 6;
    private static final short OP_RELOAD_CACHED_INFORMATION = 16;
    private static final short OP_CREATE_FOLDER = 28;
    private static final short OP_OPEN_ATTACHMENT = 34;
    private static final short OP_DELETE_ATTACHMENT = 36;
    private static final short OP_SUBMIT_MESSAGE = 50;
    private static final short OP_COPY_TO = 57;
    private static final short OP_COPY_PROPERTIES = 103;

    /**
     * Capacity of both the handles and pendingReleases arrays.
     */
    private static final short HANDLE_TABLE_SIZE = 254;

    /**
     * Counts logged-on mailboxes: checked in open, incremented after logon and decremented in
     * close.
     */
    private static final Units mailboxLicense = new Units("mailboxes",281474976710657L);

    /**
     * A fair single permit, so RPCs on this session go out one at a time in arrival order.
     */
    private Semaphore rpcLock = new Semaphore(1,true);

    public RpcSession(ClientVersion cv)
    {
        clientVersion = cv;
    }

    /**
     * The license check runs before connecting. The license count is incremented only after a
     * successful logon, and a failed logon leaves state at 20 and closes the connection.
     */
    public void open(String Domain, String User, String Password, String Machine, String Server) throws MapiException, LicenseSourceException
    {
        // Runs before any connection is made, so a failed check leaves no session open.
        License.getInstance().check(mailboxLicense);

        rpc = new EmsmdbSession();
        rpc.setDebug(debug);
        // Stays -1 if openSession or logon throws, so the finally block still closes the
        // connection.
        int res = -1;

        try
        {
            rpc.openSession(Domain,User,Password,Machine);
            res = rpc.logon(Server,clientVersion.getMajor(),clientVersion.getMinor(),clientVersion.getRevision());
        }
        catch(Exception e) { throw new MapiException(new CustomErrorInfo(getClass().getName() + ".open"),e); }
        finally
        {
            // close acts only after a logon, so a failed one closes its connection here.
            if(res != 0)
            {
                try
                {
                    rpc.close();
                }
                catch(Exception e) { }
            }
        }

        if(res != 0)
        {
            // Known codes map to their ErrorInfo. Unknown codes become a generic login error that
            // carries the code.
            IErrorInfo err = ErrorInfo.find(res);

            if(err == null)
                err = new CustomErrorInfo(res,"Error during login");

            throw new MapiException(err);
        }

        state = 10;
        mailboxLicense.increment();
    }

    public void close()
    {
        // Does nothing unless the session is logged on with a live context, so repeated close
        // calls release and decrement only once.
        if(state == 10 && rpc.hasContext())
        {
            try
            {
                // Releases every tracked handle in one buffer. Queued pending releases are then
                // dropped without being sent.
                releaseHandles(handles);

                pendingCount = 0;
            }
            catch(Exception e) { }

            try
            {
                rpc.logoff();
            }
            catch(Exception e) { }
            finally
            {
                // The state reset, connection close and license decrement sit in finally, so they
                // happen even when logoff throws.
                state = 20;
                
				try
				{
					rpc.close();
				}
				catch(Exception e) { }

                mailboxLicense.decrement();
            }
        }
    }

    public void loadServerInfo(String Server, ServerInfo sink) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        // open session cmd data
        bb.writeShort(OP_LOGON);
        bb.writeByte((byte)0);
        bb.writeByte((byte)1);
        bb.writeInt(12);
        bb.writeInt(0);

        // server name, null-terminated
        bb.writeShort((short)(Server.length()+1));
        bb.writeBytes(Server.getBytes());
        bb.writeByte((byte)0);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // ordinal
        bb.writeInt(0xFFFFFFFF);

        // Uses a fixed 0x0200 response size and parses into the caller's ServerInfo, which doRpc
        // also reads for the redirect name on WrongServer.
        doRpc(bb.pack(),0x0200,sink);

        // The logon handle is tracked so that close releases it.
        addHandle(sink.getLogonHandle());
    }

    private void addHandle(int handle)
    {
        // Runs only when all 254 slots are used. Non-zero handles move to the front and zeroed
        // slots are dropped, so 254 entries with 3 zeros leave handleCount at 251.
        if(handleCount > handles.length-1)
        {
            // shuffle them down, skip zeros
            int newPos = 0;
            int[] newHandles = new int[handles.length];

            for(int h : handles)
            {
                if (h == 0) continue;
                newHandles[newPos++] = h;
            }

            handles = newHandles;
            handleCount = newPos;
        }

        // A handle that is already tracked is not added twice.
        for(int x=0; x<handleCount; x++)
            if(handles[x]==handle)
                return;

        handles[handleCount++] = handle;
    }

    // Rounds the response size up to a multiple of 1590 that covers the payload.
    private int executeRpc(byte[] payload, ByteProcessor refs) throws MapiException
    {
        int maxSize = 1590;

        // For example, a 1590-byte payload gets 1590, 1591 gets 3180, and 4000 gets 4770.
        while(maxSize < payload.length)
            maxSize += 1590;
        
        return doRpc(payload, maxSize, refs);
    }
    private int doRpc(byte[] payload, int ropSize, ByteProcessor refs) throws MapiException
    {
        // held records whether acquire succeeded, so finally never releases a permit this call
        // does not own. An interrupted acquire is wrapped as MapiException.
        boolean held = false;
        int rpcResult = 0;
        
        try
        {
            // Serialize RPC calls on this session
            rpcLock.acquire();
            held = true;

            // Queued releases are sent inside the lock and before the payload, so they cannot
            // interleave with another thread's RPC.
            flushPendingReleases();

            rpcResult = rpc.fetchBuffer(payload,ropSize,refs);
        }
        catch(Exception e) { throw new MapiException(new CustomErrorInfo(getClass().getName() + ".doRpc"),e); }
        finally
        {
            if(held)
                rpcLock.release();
        }
        
        // Only nonzero codes below 0x1000 throw. Zero and values of 0x1000 and up are returned to
        // the caller.
        if(rpcResult != 0 && rpcResult < 0x1000)
        {
            IErrorInfo err = ErrorInfo.find(rpcResult);

            if(err != null && err.equals(ErrorInfo.WrongServer))
            {
                // The redirect target is read from the ServerInfo the response was parsed into.
                ServerInfo si = (ServerInfo)refs;
                err = new CustomErrorInfo(ErrorInfo.WrongServer.getCode(),"Server redirect response.  Redirect server is '" + si.getServerName() + "'");
            } 
            else
            if(err == null)
                err = new CustomErrorInfo(rpcResult,"Error executing RPC");

            throw new MapiException(err);
        }
        
        return rpcResult;
    }

    private void flushPendingReleases()
    {
        if(pendingCount==0)
            return;

        ByteBuffer bb = new ByteBuffer(true);
        ByteBuffer rr = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        // Indexes count only non-zero entries. For pending {7,0,9}, two release rops are written
        // with indexes 0 and 1, and the handle table holds 7 then 9.
        byte handleRop = 0;
        for(int x=0; x<pendingCount; x++)
        {
            if(pendingReleases[x] == 0)
                continue;

            bb.writeShort((short)1);

            // Index into the handle list
            bb.writeByte(handleRop++);

            // Handle
            rr.writeInt(pendingReleases[x]);
        }

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // Handles
        bb.writeBytes(rr.pack());

        try
        {
            // Send failures are ignored and the queue is cleared anyway, so a failed release is
            // not retried.
            rpc.sendBuffer(bb.pack(),1760);
        }
        catch(Exception e) { }

        pendingCount = 0;
    }

    // Sends the rops as one chain.
    public int executeRops(Rop[] ops, int[] _hsv) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        // Rops are concatenated in order into one request, and the handle table from _hsv follows
        // the size-prefixed block.
        for(Rop op : ops)
            bb.writeBytes(op.getBytes());

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        for(int h:_hsv)
            bb.writeInt(h);
        
        ActionChain rr = new ActionChain(ops);
        // Goes through executeRpc, so the response size grows with the request length.
        int res = executeRpc(bb.pack(),rr);

        // Track the handle of the last rop if it has one.
        Rop oc = ops[ops.length-1];
        // ops must be non-empty; an empty array fails here, after the RPC has already been sent.
        if(oc.hasHandle())
            addHandle(oc.getHandle());

        return res;
    }

    public int executeRop(Rop rop, int hValue) throws MapiException
    {
        // Sends a one-entry handle table holding hValue.
        return executeRopWithHandles(rop,new int[]{hValue});
    }


    // Sends a single rop with an explicit response buffer size.
    public int executeRopWithResponseSize(Rop rop, int hValue, int bytes) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        bb.writeBytes(rop.getBytes());

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        bb.writeInt(hValue);

        ActionChain rr = new ActionChain(new Rop[]{rop});

        // Unlike executeRops, this uses the caller's byte count directly and tracks no returned
        // handle.
        return doRpc(bb.pack(),bytes,rr);
    }

    public int executeRopWithHandles(Rop _rop, int[] _hsv) throws MapiException
    {
        return executeRops(new Rop[]{_rop},_hsv);
    }

    public int getHierarchyTable(boolean depth, int handle, HandleResult res) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        // get hierarchy table cmd data
        bb.writeShort(OP_GET_HIERARCHY_TABLE);
        bb.writeByte((byte)0);
        bb.writeByte((byte)1);

        if(depth)
            bb.writeByte((byte)4);
        else
            bb.writeByte((byte)0);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // ordinal
        bb.writeInt(handle);

        // handle number for result
        bb.writeInt(-1);

        // Fixed 1590-byte response. The handle parsed into res is then tracked so that close
        // releases it.
        int rescode = doRpc(bb.pack(),1590,res);
        addHandle(res.getHandle());

        return rescode;        
    }

    public int createFolder(int handle, byte folderType, byte[] name, byte[] comment, boolean unicode, boolean openExisting, HandleResult res) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        bb.writeShort(OP_CREATE_FOLDER);

        bb.writeByte((byte)0);
        bb.writeByte((byte)1);

        bb.writeByte(folderType);

        if(unicode)
            bb.writeByte((byte)1);
        else
            bb.writeByte((byte)0);

        if(openExisting)
            bb.writeByte((byte)1);
        else
            bb.writeByte((byte)0);

        bb.writeByte((byte)0);

        // A null name or comment writes only its terminator, which is an empty string.
        if(name != null)
            bb.writeBytes(name);

        bb.writeByte((byte)0);

        // When unicode is set, each string gets a second zero byte as its terminator.
        if(unicode)
            bb.writeByte((byte)0);
        
        if(comment != null)
            bb.writeBytes(comment);

        bb.writeByte((byte)0);

        if(unicode)
            bb.writeByte((byte)0);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // ordinal
        bb.writeInt(handle);

        // handle number for result
        bb.writeInt(-1);

        int rescode = doRpc(bb.pack(),1590,res);
        // The new folder's handle is tracked like the table handles.
        addHandle(res.getHandle());

        return rescode;

    }

    public int getContentsTable(boolean intent, int handle, HandleResult res) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        // get contents table cmd
        bb.writeShort(OP_GET_CONTENTS_TABLE);
        bb.writeByte((byte)0);
        bb.writeByte((byte)1);

        if(intent)
            bb.writeByte((byte)2);
        else
            bb.writeByte((byte)0);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // ordinal
        bb.writeInt(handle);

        // handle number out
        bb.writeInt(-1);

        int rescode = doRpc(bb.pack(),1590,res);
        addHandle(res.getHandle());
        
        return rescode;
    }

    public int createMessage(long folderId, int handle, boolean associated, HandleResult res) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        // create message cmd data
        bb.writeShort(OP_CREATE_MESSAGE);

        bb.writeInt(0x0FFF0100);

        bb.writeLong(folderId);
        if(associated)
            bb.writeByte((byte)1);
        else
            bb.writeByte((byte)0);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // ordinal
        bb.writeInt(handle);
        
        // handle number out
        bb.writeInt(-1);

        // The new message's handle is tracked as well.
        int rescode = doRpc(bb.pack(),1590,res);
        addHandle(res.getHandle());
        
        return rescode;        
    }

    public int submitMessage(int handle, ByteProcessor pps) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        bb.writeShort(OP_SUBMIT_MESSAGE);
        bb.writeShort((short)0);

        bb.setShort((short)bb.length(),(short)0);

        // Only an input handle is sent, and nothing is tracked afterward.
        bb.writeInt(handle);
        
        return doRpc(bb.pack(),1590,pps);
    }

    public int getAttachmentTable(int handle, ByteProcessor pps) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        bb.writeShort((short)0);
        bb.writeShort((short)0x2B);

        bb.writeShort((short)0x100);

        bb.writeShort((short)0x1e);

        bb.writeShort((short)0x1000);
        bb.writeShort((short)0x100);

        bb.writeShort((short)0x100);

        bb.writeShort((short)0x21);

        bb.writeByte((byte)0);

        bb.writeShort((short)2);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // The input handle is followed by two -1 entries. The result goes only to pps, and no
        // handle is added to the table.
        bb.writeInt(handle);
        bb.writeInt(0xFFFFFFFF);
        bb.writeInt(0xFFFFFFFF);

        return doRpc(bb.pack(),1590,pps);
    }

    public int openAttachment(int attachmentId, int handle, HandleResult res) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        // open attachment cmd data
        bb.writeShort(OP_OPEN_ATTACHMENT);

        bb.writeShort((short)0x100);
        bb.writeByte((byte)3);

        bb.writeInt(attachmentId);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // ordinal
        bb.writeInt(handle);

        // handle number out
        bb.writeInt(-1);

        int rescode = doRpc(bb.pack(),1590,res);
        // The attachment handle is tracked so that close releases it.
        addHandle(res.getHandle());

        return rescode;
    }

    public int deleteAttachment(int handle, int attachmentId, ByteProcessor pps) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        bb.writeShort((short)0);
        bb.writeShort(OP_DELETE_ATTACHMENT);

        bb.writeByte((byte)0);

        bb.writeInt(attachmentId);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        bb.writeInt(handle);

        return doRpc(bb.pack(),1590,pps);
    }

    public int copyProperties(int[] PropIds, int handle, int handle2, byte copyFlags, ByteProcessor ps) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        bb.writeShort(OP_COPY_PROPERTIES);
        
        bb.writeByte((byte)0);

        bb.writeByte((byte)1);

        bb.writeByte((byte)0);

        bb.writeByte(copyFlags);

        // A short count comes first, then 4 bytes per tag, so 3 tags add 2+12 = 14 bytes.
        bb.writeShort((short)PropIds.length);
        for(int i=0; i<PropIds.length; i++)
            bb.writeInt(PropIds[i]);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // Two handle-table entries: handle, then handle2.
        bb.writeInt(handle);

        bb.writeInt(handle2);

        return doRpc(bb.pack(),1590,ps);
    }

    public int copyTo(int[] PropIds, int handle, int handle2, byte copyFlags, ByteProcessor ps) throws MapiException
    {
        ByteBuffer bb = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        bb.writeShort(OP_COPY_TO);

        bb.writeByte((byte)0);
        bb.writeShort((short)1);
        bb.writeByte((byte)1);
        bb.writeByte(copyFlags);

        bb.writeShort((short)PropIds.length);
        for(int i: PropIds)
            bb.writeInt(i);

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        bb.writeInt(handle);
        bb.writeInt(handle2);
        
        // The copy's result is not returned, but any error code throws here, so the reload runs
        // only after a successful copy.
        doRpc(bb.pack(),1590,ps);

        // The buffer is reused for a second request sent right after the copy.
        bb.reset();
        
        // Rop size, patched below
        bb.writeShort((short)0);
        bb.writeShort(OP_RELOAD_CACHED_INFORMATION);
        bb.writeByte((byte)0);
        bb.writeShort((short)0);
        bb.setShort((short)bb.length(),(short)0);

        // The reload targets handle2, and its result is what copyTo returns.
        bb.writeInt(handle2);

        return doRpc(bb.pack(),1590,ps);

    }

    // This just accumulates handles until a Ropchain is executed.
    public void markHandleReleased(int Handle)
    {
        // The handle is queued here and zeroed in handles so that addHandle can reclaim its slot.
        // The server release goes out at the start of the next doRpc.
        pendingReleases[pendingCount++] = Handle;

        // Only the first matching slot is cleared; addHandle already prevents duplicates.
        for(int x=0; x<handleCount; x++)
        {
            if(handles[x]==Handle)
            {
                handles[x] = 0;
                break;
            }
        }
    }

    private void releaseHandles(int[] Handles)
    {
        ByteBuffer bb = new ByteBuffer(true);
        ByteBuffer rr = new ByteBuffer(true);

        // Rop size, patched below
        bb.writeShort((short)0);

        byte handleRop = 0;
        // Walks from the end, so later handles come first in the release buffer. Unused and
        // released slots hold zero and are skipped.
        for(int x = Handles.length-1; x>=0; x--)
        {
            if(Handles[x] == 0)
                continue;

            bb.writeShort((short)1);

            // Index into the handle list
            bb.writeByte(handleRop++);

            // Handle
            rr.writeInt(Handles[x]);
        }

        // get ropsize
        bb.setShort((short)bb.length(),(short)0);

        // Handles
        bb.writeBytes(rr.pack());

        try
        {
            // Errors are swallowed, so close still goes on to logoff.
            rpc.sendBuffer(bb.pack(),1760);
        }
        catch(Exception e) { }
    }

    public void subscribe(AdviseSocket s, AdviseKey key) throws MapiException
    {
        try
        {
            // Send the port number to the server
            int result = rpc.notifyAddress(key.getBytes(),(short)s.getLocalPort());

            // Negative results are errors
            if(result < 0)
            {
                IErrorInfo err = ErrorInfo.find(result);

                if(err == null)
                    err = new CustomErrorInfo(result,"Could not create a notification.");

                throw new MapiException(err);
            }
        }
        catch(MapiException e)
        {
            // Rethrown as is so the generic catch below does not rewrap it. Other exceptions keep
            // only their message, not their cause.
            throw e;
        }
        catch(Exception e)
        {
            throw new MapiException(new CustomErrorInfo(e.getMessage()));
        }
    }

    public void releaseAdviseKey(AdviseKey key)
    {
        // A null key does nothing.
        if(key != null)
        {
            // contextId holds the handle that advise got from the notification rop, so it joins
            // the pending releases.
            this.markHandleReleased(key.getContextId());
            AdviseSocketPool.getInstance().releaseSink(key);
        }
    }
}
