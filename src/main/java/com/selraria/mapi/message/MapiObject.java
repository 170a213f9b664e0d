/*
 * Base for server objects reached through one handle on an RpcSession. Property reads, copies,
 * name-to-id lookups and deletes are each sent as a request against objectHandle, while setProps
 * only stages values that subclasses encode with serializeProps when they save. release hands the
 * handle back to the session and zeroes it, and any later call then targets handle 0. When the
 * selraria.track_release system property is set at construction, finalize prints the creating
 * stack if the object is collected before release.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.CopyFlag;
import com.selraria.mapi.CustomErrorInfo;
import com.selraria.mapi.IMapiProp;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.NameId;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.attr.RopDeleteProperties;
import com.selraria.mapi.attr.RopGetPropertiesSpecific;
import com.selraria.mapi.attr.RopGetPropertyIdsFromNames;
import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.shared.IComplexConverter;
import com.selraria.util.ByteBuffer;
import com.selraria.util.StringUtility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class MapiObject implements IMapiProp
{

    /**
     * 0 means no handle; release uses that value to decide whether there is anything to hand back.
     */
    int         objectHandle = 0;
    RpcSession rpc          = null;
    /**
     * Staged values for the next save; nothing in this class clears them.
     */
    private PropValue props;

    private static final int[] EMPTY_IDS ={};
    private              String trace    = null;

    MapiObject( RpcSession rpcSession )
    {
        rpc = rpcSession;
        // When the system property selraria.track_release is set, the creating stack is captured so
        // that a finalized but unreleased object can be reported.
        String s = System.getProperty( "selraria.track_release" );
        if ( s != null )
        {
            StringWriter w = new StringWriter();
            Throwable t = new Throwable();
            PrintWriter p = new PrintWriter( w );
            t.printStackTrace( p );
            trace = w.toString();
        }
    }

    public void setObjectHandle( int index )
    {
        objectHandle = index;
    }

    public int getProps( int[] ids, PropValue props )
            throws MapiException
    {
        // A null id list returns 0 without contacting the server. Otherwise the request gets the
        // ids and the caller's props, and its return value is passed through.
        if ( ids == null )
        {
            return 0;
        }
        RopGetPropertiesSpecific request = new RopGetPropertiesSpecific();
        request.configure( ids, props );
        rpc.executeRop( request, objectHandle );
        return request.getReturnValue();
    }

    public int copyProps( int[] tags,
            IMapiProp iface,
            CopyFlag flags )
            throws MapiException
    {
        // The empty check runs before the type check, so an empty list returns 0 even for a target
        // that is not a MapiObject. The reply callback ignores its bytes.
        if ( tags == null || tags.length == 0 )
        {
            return 0;
        }
        ByteProcessor processor = new ByteProcessor()
        {
            public int process( int messageId,
                    int length,
                    byte[] bytes )
            {
                return 0;
            }
        };
        if ( !(iface instanceof MapiObject) )
        {
            throw new MapiException(
                    new CustomErrorInfo(
                            "Do not support copying properties to this type." ) );
        }
        MapiObject in = ( MapiObject ) iface;
        return rpc.copyProperties( tags, objectHandle,
                in.objectHandle, flags.getCode(),
                processor );
    }

    public int copyTo( int[] tags, IMapiProp iface, CopyFlag flags )
            throws MapiException
    {
        // Unlike copyProps, a null list becomes an empty array that is still sent, and the target
        // must have exactly this runtime class, not just share the base class.
        if ( tags == null )
        {
            tags = EMPTY_IDS;
        }
        if ( !getClass().equals( iface.getClass() ) )
        {
            throw new MapiException(
                    new CustomErrorInfo(
                            "Do not support copying properties to this type." ) );
        }
        ResultParser results = new ResultParser();
        MapiObject object = ( MapiObject ) iface;
        return rpc.copyTo( tags, objectHandle, object.objectHandle,
                flags.getCode(), results );
    }

    public void setProps( PropValue props )
    {
        this.props = props;
    }

    byte[] serializeProps()
    {
        // A null result tells subclasses to skip the property request when saving.
        if ( props == null )
        {
            return null;
        }
        PropValueWriter writer = new PropValueWriter();
        return props.convert( writer );
    }

    public int[] getIdsFromNames( NameId[] namedProps,
            boolean create )
            throws MapiException
    {
        IComplexConverter<byte[], NameId> converter = new IComplexConverter<byte[], NameId>()
        {
            public byte[] write( NameId id )
            {
                // Each name becomes a kind byte and the 16 GUID bytes, then either the int id for
                // kind 0, or a length byte, the getUTFBytes output and two zero bytes.
                ByteBuffer buffer = new ByteBuffer( true );
                buffer.writeByte( id.getKind() );
                UUID uuid = id.getUuid();
                long mostBits = uuid.getMostSignificantBits();
                long leastBits = uuid.getLeastSignificantBits();
                buffer.writeInt( ( int ) ( mostBits >> 32 ) );
                buffer.writeShort( ( short ) ( ( mostBits & 0xFFFF0000L ) >> 16 ) );
                buffer.writeShort( ( short ) ( mostBits & 0xFFFFL ) );
                // The last eight GUID bytes come from leastBits most significant first. Shifting
                // left by 8·k, masking the top byte and shifting down 56 yields byte k, so
                // 0x0102030405060708 writes 01 through 08. The byte cast drops the sign carried by
                // >>.
                buffer.writeByte( ( byte ) (( leastBits      & 0xFF00000000000000L ) >> 56) );
                buffer.writeByte( ( byte ) (( leastBits << 8 & 0xFF00000000000000L ) >> 56) );
                buffer.writeByte( ( byte ) (( leastBits << 16 & 0xFF00000000000000L ) >> 56) );
                buffer.writeByte( ( byte ) (( leastBits << 24 & 0xFF00000000000000L ) >> 56) );
                buffer.writeByte( ( byte ) (( leastBits << 32 & 0xFF00000000000000L ) >> 56) );
                buffer.writeByte( ( byte ) (( leastBits << 40 & 0xFF00000000000000L ) >> 56) );
                buffer.writeByte( ( byte ) (( leastBits << 48 & 0xFF00000000000000L ) >> 56) );
                buffer.writeByte( ( byte ) ((leastBits << 56 & 0xFF00000000000000L ) >> 56) );
                if ( id.getKind() == 0 )
                {
                    buffer.writeInt( id.getIntId() );
                } else
                {
                    String name = id.getStringId();
                    buffer.writeByte(
                            ( byte ) ( StringUtility.getUTFBytes( name ).length + 2 ) );
                    buffer.writeBytes( StringUtility.getUTFBytes( name ) );
                    buffer.writeByte( ( byte ) 0 );
                    buffer.writeByte( ( byte ) 0 );
                }
                return buffer.pack();
            }
        };
        byte[][] converted = new byte[namedProps.length][];
        for ( int x = 0; x < namedProps.length; x++ )
        {
            converted[x] = converter.write( namedProps[x] );
        }
        // create sends flag 2, otherwise 0.
        int flags = create ? 2 : 0;
        RopGetPropertyIdsFromNames attr = new RopGetPropertyIdsFromNames();
        attr.setNames( converted, ( byte ) flags );
        rpc.executeRop( attr, objectHandle );
        int[] ids = attr.getIds();
        // Ids are written back by position, so the reply must not hold more ids than names were
        // given.
        for ( int x = 0; x < ids.length; x++ )
        {
            namedProps[x].setTag( ids[x] );
        }
        return ids;
    }

    public void deleteProps( int[] arrayIndex )
            throws MapiException
    {
        RopDeleteProperties request = new RopDeleteProperties();
        request.setIndices( arrayIndex );
        rpc.executeRop( request, objectHandle );
    }

    public void release()
    {
        // The zero check makes a second release a no-op, and clearing trace keeps finalize from
        // reporting a released object.
        if ( objectHandle != 0 )
        {
            rpc.markHandleReleased( objectHandle );
            this.objectHandle = 0;
            trace = null;
        }
    }

    protected void finalize()
            throws Throwable
    {
        super.finalize();
        if ( trace != null )
        {
            System.out.println( "LEAKED! " + trace );
        }
    }
}
