package com.selraria.mapi.message;

import com.selraria.mapi.PropValue;
import com.selraria.mapi.SRowSet;
import com.selraria.shared.IComplexConverter;
import com.selraria.util.ByteBuffer;
import com.selraria.util.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes recipients as RopModifyRecipients carries them: ColumnCount, RecipientColumns, RowCount
 * and one ModifyRecipientRow (RowId, RecipientType, RecipientRowSize, RecipientRow) per recipient.
 * Display name, address type, e-mail address and transmittable name go in the fixed fields of the
 * RecipientRow: an EX recipient as an X500 DN, an SMTP one (or one with no address type) as SMTP,
 * any other with its address type. Every other property of a recipient is a column.
 */
public class AdrListWriter implements IComplexConverter<byte[], SRowSet>
{
	private static final int PR_ROWID = 0x30000003;
	private static final int PR_RECIPIENT_TYPE = 0x0C150003;
	private static final int PR_DISPLAY_NAME_W = 0x3001001F;
	private static final int PR_ADDRTYPE_W = 0x3002001F;
	private static final int PR_EMAIL_ADDRESS_W = 0x3003001F;
	private static final int PR_TRANSMITTABLE_DISPLAY_NAME_W = 0x3A20001F;
	private static final int PR_SEND_RICH_INFO = 0x3A40000B;
	private static final int[] FIXED = { PR_ROWID, PR_RECIPIENT_TYPE, PR_DISPLAY_NAME_W, PR_ADDRTYPE_W,
			PR_EMAIL_ADDRESS_W, PR_TRANSMITTABLE_DISPLAY_NAME_W, PR_SEND_RICH_INFO };

	public byte[] write(SRowSet list)
	{
		PropValue[] rows = list.getValues();

		List<Integer> columns = new ArrayList<Integer>();
		// Columns are collected in first-seen order across all rows, with no duplicates and no
		// FIXED tags. Every row writes its values in this order.
		for (PropValue row : rows)
			for (int tag : row.getProps())
				if (!isFixed(tag) && !columns.contains(tag))
					columns.add(tag);

		ByteBuffer bb = new ByteBuffer(true);
		bb.writeShort((short) columns.size());
		for (int tag : columns)
			bb.writeInt(tag);
		bb.writeShort((short) rows.length);
		for (int i = 0; i < rows.length; i++)
		{
			PropValue row = rows[i];
			// A row without PR_ROWID takes its position in the set, so the third row gets id 2.
			bb.writeInt(row.get(PR_ROWID) != null ? row.getInt(PR_ROWID) : i);
			// The recipient type defaults to 1 when absent.
			bb.writeByte((byte) row.getInt(PR_RECIPIENT_TYPE, 1));
			// a row with only its id deletes that row
			byte[] recipientRow = row.getProps().length == 1 ? new byte[0] : recipientRow(row, columns);
			// The row size is 16-bit, so a RecipientRow must stay under 32768 bytes.
			bb.writeShort((short) recipientRow.length);
			bb.writeBytes(recipientRow);
		}
		return bb.pack();
	}

	private static byte[] recipientRow(PropValue row, List<Integer> columns)
	{
		String addrType = row.getString(PR_ADDRTYPE_W);
		String email = row.getString(PR_EMAIL_ADDRESS_W);
		String display = row.getString(PR_DISPLAY_NAME_W);
		String transmittable = row.getString(PR_TRANSMITTABLE_DISPLAY_NAME_W);

		// Type in bits 0-2; E 0x08, D 0x10, T 0x20, U 0x200 (strings in UTF-16), O 0x8000
		int flags = 0x0200;
		ByteBuffer bb = new ByteBuffer(true);
		// This is a placeholder for the flags, overwritten at offset 0 once all fields are known.
		bb.writeShort((short) 0);
		if ("EX".equalsIgnoreCase(addrType))
		{
			flags |= 0x01;
			bb.writeByte((byte) 0); // AddressPrefixUsed
			bb.writeByte((byte) 0); // DisplayType
			bb.writeBytes(StringUtility.getStringBytes(email == null ? "" : email));
			bb.writeByte((byte) 0);
			// The address has already gone out as the X500 DN, so clearing it keeps it from also
			// being written as the E field.
			email = null;
		}
		else if (addrType == null || "SMTP".equalsIgnoreCase(addrType))
			flags |= 0x03;
		else
		{
			flags |= 0x8000;
			// The address type is written as an 8-bit string ending in one zero byte.
			bb.writeBytes(StringUtility.getStringBytes(addrType));
			bb.writeByte((byte) 0);
		}
		if (email != null)
		{
			flags |= 0x08;
			writeString(bb, email);
		}
		if (display != null)
		{
			flags |= 0x10;
			writeString(bb, display);
		}
		if (transmittable != null)
		{
			flags |= 0x20;
			writeString(bb, transmittable);
		}
		// All flag bits are set by now. For example, an SMTP recipient with an address and a
		// display name gives 0x0200 | 0x03 | 0x08 | 0x10 = 0x021B.
		bb.setShort((short) flags, (short) 0);

		// RecipientColumnCount, then a PropertyRow: standard when the row has every column,
		// otherwise flagged
		bb.writeShort((short) columns.size());
		// With no columns at all, the row counts as complete and carries only the zero flag byte.
		boolean complete = true;
		for (int tag : columns)
			complete &= row.get(tag) != null;
		bb.writeByte(complete ? (byte) 0 : (byte) 1);
		for (int tag : columns)
		{
			Object value = row.get(tag);
			// In a flagged row, each column starts with a byte: 1 means no value follows, 0 means
			// the value follows.
			if (!complete)
				bb.writeByte(value == null ? (byte) 1 : (byte) 0);
			if (value != null)
				PropValueCodec.writeTerminated(bb, tag, value);
		}
		return bb.pack();
	}

	private static void writeString(ByteBuffer bb, String s)
	{
		// UTF-16 text ends in two zero bytes.
		bb.writeBytes(StringUtility.getUTFBytes(s));
		bb.writeShort((short) 0);
	}

	private static boolean isFixed(int tag)
	{
		for (int f : FIXED)
			if (f == tag)
				return true;
		return false;
	}
}
