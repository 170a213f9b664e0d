package com.selraria.mapi.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.EnumSet;

import org.junit.Test;

import com.selraria.mapi.AndRestriction;
import com.selraria.mapi.BitmaskRestriction;
import com.selraria.mapi.Bmr;
import com.selraria.mapi.ClientVersion;
import com.selraria.mapi.ContentRestriction;
import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.FuzzyLevel;
import com.selraria.mapi.IErrorInfo;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.NotRestriction;
import com.selraria.mapi.OrRestriction;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.PropertyRestriction;
import com.selraria.mapi.Relop;
import com.selraria.mapi.RestrictionType;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.attr.RopReadRecipients;
import com.selraria.mapi.rpc.ByteProcessor;
import com.selraria.mapi.rpc.EmsmdbSession;
import com.selraria.util.ByteBuffer;
import com.selraria.util.DateUtility;
import com.selraria.util.StringUtility;

/**
 * The rules the ROP layer rests on, fed with replies laid out as MS-OXCROPS and MS-OXCDATA give
 * them: the error mapping of RpcSession.doRpc, the restriction bytes, the recipient rows, and a
 * RopReadRecipients reply.
 */
public class RopRepliesTest
{
	/**
	 * An EMSMDB connection whose EcDoRpcExt2 gives the reply, or, with none, fails with the code.
	 */
	private static RpcSession session(byte[] reply, int code) throws Exception
	{
		// No openSession is called on this connection; fetchBuffer is overridden to give the reply
		// or fail with the code.
		RpcSession rpc = new RpcSession(ClientVersion.DEFAULT);
		Field f = RpcSession.class.getDeclaredField("rpc");
		f.setAccessible(true);
		f.set(rpc, new EmsmdbSession()
		{
			public int fetchBuffer(byte[] ropBuffer, int maxOut, ByteProcessor processor)
			{
				// With a reply, the processor gets all of it from offset 0; without one, the
				// processor is not called and the code is the result.
				return reply == null ? code : processor.process(0, reply.length, reply);
			}
		});
		return rpc;
	}

	private static IErrorInfo logonError(byte[] reply, int code) throws Exception
	{
		try
		{
			session(reply, code).loadServerInfo("/o=Selraria/cn=bob", new ServerInfo());
		}
		catch (MapiException e)
		{
			return e.getErrorInfo();
		}
		// Reaching this line means loadServerInfo accepted the reply, which counts as a failure;
		// the return only satisfies the compiler.
		fail("no error");
		return null;
	}

	/** A RopLogon reply: RopSize, RopId, handle index, ReturnValue, the rest, one handle. */
	private static byte[] logonReply(int returnValue, byte[] rest)
	{
		ByteBuffer bb = new ByteBuffer(true);
		// The size counts itself, the RopId, the handle index and the ReturnValue (2+1+1+4 = 8),
		// plus the rest, so an empty rest gives 8. The handle after it is not counted.
		bb.writeShort((short)(8 + rest.length));
		bb.writeByte((byte)0xFE);
		bb.writeByte((byte)0);
		bb.writeInt(returnValue);
		bb.writeBytes(rest);
		bb.writeInt(0);
		return bb.pack();
	}

	@Test
	public void doRpcMapsReplyAndCallErrors() throws Exception
	{
		// ecWrongServer: LogonFlags, ServerNameSize counting the terminator, the server DN
		// (the size is one unsigned byte; this DN takes more than 127)
		String dn = "/o=Selraria Exchange Organisation/ou=Exchange Administrative Group (FYDIBOHF23SPDLT)/cn=Configuration/cn=Servers/cn=EXCH2-MBX01";
		ByteBuffer rest = new ByteBuffer(true);
		rest.writeByte((byte)1);
		// The size counts the terminator written after the DN, hence the plus one.
		rest.writeByte((byte)(dn.length() + 1));
		rest.writeBytes(StringUtility.getStringBytes(dn));
		rest.writeByte((byte)0);
		IErrorInfo redirect = logonError(logonReply(0x478, rest.pack()), 0);
		assertEquals(0x478, redirect.getCode());
		// The reason names only the last cn of the DN.
		assertEquals("Server redirect response.  Redirect server is 'EXCH2-MBX01'", redirect.getReason());

		// a failing ROP's code that ErrorInfo knows, and an RPC-level code that it does not
		assertSame(ErrorInfo.LogonFailed, logonError(logonReply(0x80040111, new byte[0]), 0));
		// With no reply, fetchBuffer itself returns 1726, and the result keeps that code with a
		// generic reason.
		IErrorInfo rpcFault = logonError(null, 1726);
		assertEquals(1726, rpcFault.getCode());
		assertEquals("Error executing RPC", rpcFault.getReason());
	}

	@Test
	public void restrictionsAreWrittenAsMsOxcdata()
	{
		ContentRestriction subject = new ContentRestriction(0x0037001F, "Ab");
		subject.setFuzzy(EnumSet.of(FuzzyLevel.FL_SUBSTRING, FuzzyLevel.FL_IGNORECASE));
		AndRestriction and = new AndRestriction(
				new OrRestriction(subject, new PropertyRestriction(0x0E070003, Relop.GREATER_EQUAL, 5)),
				new NotRestriction(new BitmaskRestriction(0x0E070003, Bmr.NOT_EQUALS, 1)),
				new PropertyRestriction(0x0037001E, Relop.EQUAL, "x"),
				new ContentRestriction(0x0FFF0102, new byte[] { 1, 2 }));
		// The bytes are compared as lowercase hex, so the case bytesToHex produces does not
		// matter.
		assertEquals("000400"
				+ "010200" + "03" + "01000100" + "1f003700" + "1f003700" + "410062000000"
				+ "0403" + "0300070e" + "0300070e" + "05000000"
				+ "02" + "0601" + "0300070e" + "01000000"
				+ "0404" + "1e003700" + "1e003700" + "7800"
				+ "03" + "00000000" + "0201ff0f" + "0201ff0f" + "02000102",
				StringUtility.bytesToHex(RestrictionConverters.converterFor(RestrictionType.AND).write(and)).toLowerCase());
	}

	/** A recipient row's start: PR_ROWID, PR_RECIPIENT_TYPE, six bytes the reader skips, the flags. */
	private static void rowStart(ByteBuffer bb, int rowId, int type, int flags)
	{
		// Four bytes of row id, one of type, six skipped (the int and short below), then two of
		// flags.
		bb.writeInt(rowId);
		bb.writeByte((byte)type);
		bb.writeInt(0);
		bb.writeShort((short)0);
		bb.writeShort((short)flags);
	}

	@Test
	public void recipientRowsOfEveryKindAreReadInOrder()
	{
		ByteBuffer bb = new ByteBuffer(true);
		// an X500 row: Type 1, D, S, U; prefix used, display type, the DN, the display name
		rowStart(bb, 7, 1, 0x0251);
		bb.writeByte((byte)0);
		bb.writeByte((byte)0);
		bb.writeBytes(StringUtility.getStringBytes("/o=S/cn=bob"));
		bb.writeByte((byte)0);
		bb.writeBytes(StringUtility.getUTFBytes("Bob"));
		bb.writeShort((short)0);
		bb.writeShort((short)1);
		bb.writeByte((byte)0);
		bb.writeInt(0);
		// an SMTP row: Type 3, E, D, T, U; then a flagged row with an error value
		rowStart(bb, 8, 2, 0x023B);
		for (String s : new String[] { "carol@x", "Carol", "C." })
		{
			bb.writeBytes(StringUtility.getUTFBytes(s));
			bb.writeShort((short)0);
		}
		bb.writeShort((short)1);
		bb.writeByte((byte)1);
		bb.writeByte((byte)0x0A);
		// The error value is read under the column's tag with its type part set to 0x000A:
		// 0x5FDF0003 becomes 0x5FDF000A.
		bb.writeInt(0x8004010F);
		// a third row that has to be found after them
		rowStart(bb, 9, 3, 0x0210);
		bb.writeBytes(StringUtility.getUTFBytes("Dan"));
		bb.writeShort((short)0);
		bb.writeShort((short)1);
		bb.writeByte((byte)0);
		bb.writeInt(3);
		byte[] data = bb.pack();

		SRowSet rows = new SRowSet();
		int order = 0x5FDF0003;
		// The return is the number of bytes consumed; matching data.length means the third row was
		// reached and nothing was left over.
		assertEquals(data.length, RopReadRecipients.parseRows(3, new int[] { order }, true, 0, data, rows));
		PropValue x500 = rows.getValue(0), smtp = rows.getValue(1), plain = rows.getValue(2);
		assertEquals(7, x500.getInt(0x30000003));
		assertEquals(1, x500.getInt(0x0C150003));
		assertEquals("/o=S/cn=bob", x500.getString(0x3003001F));
		assertEquals("Bob", x500.getString(0x3001001F));
		// The one display name written fills both tags; the SMTP row has a second name of its own,
		// "C.".
		assertEquals("Bob", x500.getString(0x3A20001F));
		assertEquals(0, x500.getInt(order, -1));
		// "SMTP" is not in the bytes; it follows from the row's type.
		assertEquals("SMTP", smtp.getString(0x3002001F));
		assertEquals("carol@x", smtp.getString(0x39FE001F));
		assertEquals("Carol", smtp.getString(0x3001001F));
		assertEquals("C.", smtp.getString(0x3A20001F));
		assertEquals(0x8004010F, smtp.getInt(0x5FDF000A));
		assertEquals("Dan", plain.getString(0x3001001F));
		assertEquals(3, plain.getInt(order));
	}

	@Test
	public void readRecipientsReadsEveryRowOfItsCount()
	{
		// RopReadRecipients: RopId, handle index, ReturnValue, RowCount (one unsigned byte), the rows
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeByte((byte)0x0F);
		bb.writeByte((byte)0);
		bb.writeInt(0);
		// 130 does not fit in a signed byte, so the count has to be read unsigned.
		bb.writeByte((byte)130);
		// a personal distribution list row: Type 6, U; EntryId and SearchKey with their sizes, no
		// strings, no columns; its RecipientRowSize, the short before the flags, is 15
		bb.writeInt(0);
		bb.writeByte((byte)1);
		bb.writeInt(0);
		// 15 counts the bytes from the flags to the row's end: 2+2+4+2+2+2+1.
		bb.writeShort((short)15);
		bb.writeShort((short)0x0206);
		bb.writeShort((short)4);
		bb.writeInt(0x01020304);
		bb.writeShort((short)2);
		bb.writeShort((short)0x0506);
		bb.writeShort((short)0);
		bb.writeByte((byte)0);
		// then 129 rows, each with a display name and a time column
		int time = 0x5FFB0040;
		long ft = DateUtility.dateToFileTime(new Date(1700000000000L));
		for (int i = 1; i < 130; i++)
		{
			rowStart(bb, i, 1, 0x0210);
			bb.writeBytes(StringUtility.getUTFBytes("R" + i));
			bb.writeShort((short)0);
			bb.writeShort((short)1);
			bb.writeByte((byte)0);
			// FILETIME counts in 100 ns units, so 10000 is one millisecond. Row i gets ft plus i
			// ms, and the last row gets ft + 1290000.
			bb.writeLong(ft + i * 10000L);
		}
		byte[] data = bb.pack();

		SRowSet rows = new SRowSet();
		RopReadRecipients read = new RopReadRecipients();
		read.setValues(0, new int[] { time }, rows);
		// All 130 rows are consumed.
		assertEquals(data.length, read.parse(0, data.length, data));
		// Only the 129 rows after the list row land in the set; row id 129 sits at index 128.
		assertEquals(129, rows.count());
		PropValue last = rows.getValue(128);
		assertEquals(129, last.getInt(0x30000003));
		assertEquals("R129", last.getString(0x3001001F));
		// The time column comes back as the FILETIME value written, not as a Date.
		assertEquals(Long.valueOf(ft + 129 * 10000L), last.getDateAsLong(time));
	}
}
