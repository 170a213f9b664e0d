package com.selraria.mapi.rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Test;

import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.NspiSession;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.util.ByteBuffer;

/**
 * The NSPI row callbacks on the reply stubs of MS-OXNSPI (NDR20): the status in the last four
 * bytes, a warning that still carries the row, and error replies with no rows.
 */
public class NspiRepliesTest
{
	/**
	 * The address book over an NSPI connection whose calls give the reply stub.
	 */
	private static GalAddressBookAdapter book(byte[] reply) throws Exception
	{
		// The session's private nspi field is set by reflection, so the calls below reach this
		// stub instead of a connection.
		RpcSession session = new RpcSession();
		Field f = RpcSession.class.getDeclaredField("nspi");
		f.setAccessible(true);
		f.set(session, new NspiSession()
		{
			public int getProps(byte[] entryId, int[] columns, ByteProcessor callback)
			{
				// Every call hands the whole reply to its callback from offset 0, whatever the
				// arguments.
				return callback.process(0, reply.length, reply);
			}

			public int queryRows(byte[][] keys, int[] columns, int containerId, int position, int count, int limit, ByteProcessor callback)
			{
				return callback.process(0, reply.length, reply);
			}

			public int getSpecialTable(boolean unicode, ByteProcessor callback)
			{
				return callback.process(0, reply.length, reply);
			}
		});
		return new GalAddressBookAdapter(session);
	}

	private static byte[] ints(int... values)
	{
		ByteBuffer bb = new ByteBuffer(true);
		for (int v : values)
			bb.writeInt(v);
		return bb.pack();
	}

	@Test
	public void getPropsWarningKeepsTheRow() throws Exception
	{
		// ppRows, Reserved, cValues, lpProps; the array: a long, an error value; ecWarnWithErrors
		byte[] reply = ints(0x20000, 0, 2, 0x20004, 2, 0x39000003, 0, 3, 6, 0x3001000A, 0, 0x0A, 0x8004010F, 0x00040380);
		PropValue props = new PropValue();
		// A warning status comes back as the return value rather than as an exception, and the row
		// is still read into props.
		assertEquals(0x00040380, book(reply).getUser(new byte[] { (byte)0x87, 0, 0, 0 }).getProps(new int[] { 0x39000003, 0x3001001F }, props));
		assertEquals(6, props.getInt(0x39000003));
		// The string column asked for comes back under its tag with the error type, and its value
		// is the error code.
		assertEquals(0x8004010F, props.getInt(0x3001000A));
	}

	@Test
	public void errorRepliesThrowTheirStatus() throws Exception
	{
		try
		{
			// NspiGetProps: no row, MAPI_E_NOT_FOUND
			book(ints(0, 0x8004010F)).getUser(new byte[] { (byte)0x87, 0, 0, 0 }).getProps(new int[] { 0x3001001F }, new PropValue());
			fail("no error");
		}
		catch (MapiException e)
		{
			assertSame(ErrorInfo.NotFound, e.getErrorInfo());
		}
		try
		{
			// NspiQueryRows: STAT, no rows, MAPI_E_LOGON_FAILED
			book(ints(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x80040111)).queryRows(null, new int[] { 0x3001001F }, new SRowSet());
			fail("no error");
		}
		catch (MapiException e)
		{
			assertSame(ErrorInfo.LogonFailed, e.getErrorInfo());
		}
		try
		{
			// NspiGetSpecialTable: the version, no rows, MAPI_E_LOGON_FAILED
			book(ints(0, 0, 0x80040111)).getRoot();
			fail("no error");
		}
		catch (MapiException e)
		{
			assertSame(ErrorInfo.LogonFailed, e.getErrorInfo());
		}
	}
}
