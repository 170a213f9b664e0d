/*
 * Encodes Restriction trees into the bytes sent with find and restrict requests. converterFor
 * builds a fresh converter for each restriction type. The and, or and not converters call
 * converterFor again for each child, so nested trees are written depth first. Every node writes
 * its type code byte before its body, through a ByteBuffer created with true, and returns the
 * packed bytes.
 */
package com.selraria.mapi.message;

import com.selraria.mapi.AndRestriction;
import com.selraria.mapi.BitmaskRestriction;
import com.selraria.mapi.ContentRestriction;
import com.selraria.mapi.NotRestriction;
import com.selraria.mapi.OrRestriction;
import com.selraria.mapi.PropertyRestriction;
import com.selraria.mapi.Restriction;
import com.selraria.mapi.RestrictionType;
import com.selraria.shared.IComplexConverter;
import com.selraria.util.ByteBuffer;

import java.io.UnsupportedEncodingException;

class RestrictionConverters
{
	static IComplexConverter<byte[], Restriction> converterFor(RestrictionType type)
	{
		IComplexConverter converter = null;
		// There is no default branch, so a type with no case here returns null.
		switch (type)
		{
			case AND:
				converter = andConverter();
				break;
			case OR:
				converter = orConverter();
				break;
			case NOT:
				converter = notConverter();
				break;
			case CONTENT:
				converter = contentConverter();
				break;
			case PROPERTY:
				converter = propertyConverter();
				break;
			case BITMASK:
				converter = bitmaskConverter();
				break;
		}

		return converter;
	}

	private static IComplexConverter<byte[], Restriction> andConverter()
	{
		return new IComplexConverter<byte[], Restriction>()
			{
				public byte[] write(final Restriction object)
				{
					AndRestriction restriction = (AndRestriction) object;
					Restriction[] elements = restriction.getRestrictions();
					ByteBuffer buffer = new ByteBuffer(true);
					buffer.writeByte(RestrictionType.AND.getCode());
					// The child count goes out as a short, followed by each child's full encoding
					// in array order. An AND of two property restrictions is its code byte, the
					// short 2, and then the two property encodings.
					buffer.writeShort((short) elements.length);
					for (Restriction element : elements)
					{
						buffer.writeBytes(converterFor(element.getType()).write(element));
					}

					return buffer.pack();
				}
			};
	}

	private static IComplexConverter<byte[], Restriction> contentConverter()
	{
		return new IComplexConverter<byte[], Restriction>()
			{
				public byte[] write(final Restriction object)
				{
					ContentRestriction restriction = (ContentRestriction) object;
					ByteBuffer buffer = new ByteBuffer(true);
					buffer.writeByte(RestrictionType.CONTENT.getCode());
					// The content layout is the type byte, the fuzzy value as an int, and the
					// property tag written twice.
					buffer.writeInt(restriction.getFuzzyValue());
					int proptag = restriction.getProptag();
					buffer.writeInt(proptag);
					buffer.writeInt(proptag);
					// The low 16 bits of the tag pick the value encoding; a type of 258 gives a
					// short length and then the raw binary bytes.
					int type = 0xFFFF & proptag;
					if (258 == type)
					{
						buffer.writeShort((short) restriction.getBinaryValue().length);
						buffer.writeBytes(restriction.getBinaryValue());
					}
					else
					{
						// Type 31 is written as UTF-16LE and ends in two zero bytes; any other
						// type is written as US-ASCII and ends in one zero byte.
						boolean unicode = 31 == type;
						String sValue = restriction.getStringValue();
						try
						{
							if (unicode)
							{
								buffer.writeBytes(sValue.getBytes("UTF-16LE"));
							}
							else
							{
								buffer.writeBytes(sValue.getBytes("US-ASCII"));
							}
						}
						catch (UnsupportedEncodingException nsee)
						{
							// The no-argument getBytes uses the platform default charset.
							buffer.writeBytes(sValue.getBytes());
						}
						buffer.writeByte((byte) 0);
						if (unicode)
						{
							buffer.writeByte((byte) 0);
						}
					}

					return buffer.pack();
				}
			};
	}

	private static IComplexConverter<byte[], Restriction> notConverter()
	{
		return new IComplexConverter<byte[], Restriction>()
			{
				public byte[] write(Restriction object)
				{
					NotRestriction restriction = (NotRestriction) object;
					Restriction leaf = restriction.getRestriction();
					IComplexConverter converter = converterFor(leaf.getType());
					ByteBuffer buffer = new ByteBuffer(true);
					// A NOT node is its code byte followed directly by its single child's
					// encoding, with no count.
					buffer.writeByte(RestrictionType.NOT.getCode());
					buffer.writeBytes((byte[]) converter.write(leaf));
					return buffer.pack();
				}
			};
	}

	private static IComplexConverter<byte[], Restriction> orConverter()
	{
		return new IComplexConverter<byte[], Restriction>()
			{
				public byte[] write(Restriction object)
				{
					OrRestriction restriction = (OrRestriction) object;
					Restriction[] elements = restriction.getRestrictions();
					ByteBuffer buffer = new ByteBuffer(true);
					buffer.writeByte(RestrictionType.OR.getCode());
					buffer.writeShort((short) elements.length);
					for (Restriction element : elements)
					{
						buffer.writeBytes(converterFor(element.getType()).write(element));
					}

					return buffer.pack();
				}
			};
	}

	private static IComplexConverter<byte[], Restriction> propertyConverter()
	{
		return new IComplexConverter<byte[], Restriction>()
			{
				public byte[] write(Restriction object)
				{
					PropertyRestriction restriction = (PropertyRestriction) object;
					ByteBuffer buffer = new ByteBuffer(true);
					buffer.writeByte(RestrictionType.PROPERTY.getCode());
					// The property layout is the type byte, the relop code byte, the tag twice,
					// and then the value bytes that PropValueCodec gives for that tag.
					buffer.writeByte(restriction.getRelop().getCode());
					int proptag = restriction.getProptag();
					buffer.writeInt(proptag);
					buffer.writeInt(proptag);
					buffer.writeBytes(PropValueCodec.encodeValue(proptag, restriction.getValue()));
					int type = proptag & 0xFFFF;
					// For types 30 and 31, a terminator follows the encoded value: one zero byte
					// for 30 and two for 31.
					if ((type == 30) || (type == 31))
					{
						buffer.writeByte((byte) 0);
						if (type == 31)
						{
							buffer.writeByte((byte) 0);
						}
					}

					return buffer.pack();
				}
			};
	}

	private static IComplexConverter<byte[], Restriction> bitmaskConverter()
	{
		return new IComplexConverter<byte[], Restriction>()
			{
				public byte[] write(Restriction object)
				{
					BitmaskRestriction restriction = (BitmaskRestriction) object;
					ByteBuffer buffer = new ByteBuffer(true);
					buffer.writeByte(RestrictionType.BITMASK.getCode());
					// The bitmask layout is the type byte, the bmr code byte, the tag once, and
					// the mask, with no terminator.
					buffer.writeByte(restriction.getBmr().getCode());
					buffer.writeInt(restriction.getProptag());
					buffer.writeInt(restriction.getMask());
					return buffer.pack();
				}
			};
	}
}
