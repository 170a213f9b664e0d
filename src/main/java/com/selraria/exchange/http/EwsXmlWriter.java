/*
 * Builds an XML document as text in a single in-memory buffer. Every element helper ends in
 * writeTagWithAttributes, which writes the opening, closing or self-closing markup, while text and
 * attribute values pass through escapeChars. Open tag names are also logged so callers can ask
 * whether an element was already written. reset clears both buffers for reuse, and toString hands
 * out the text.
 */
package com.selraria.exchange.http;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class EwsXmlWriter {

	/**
	 * Selectors for writeTagWithAttributes; any other value matches no case and writes nothing.
	 */
	public static final int OPEN_TAG = 0;
	public static final int CLOSE_TAG = 1;
	public static final int EMPTY_TAG = 2;

	/**
	 * Running mean of output lengths, shared by every instance and updated only in toString under
	 * the class lock; it feeds nothing else shown here.
	 */
	private static int averageLength = 256;
	private static int toStringCount = 1;

	private static final String APOS_ENTITY = "&#39;";
	private static final String AMP_ENTITY = "&amp;";
	private static final String LT_ENTITY = "&lt;";
	private static final String GT_ENTITY = "&gt;";

	/**
	 * Remembered so reset can put the XML declaration back after clearing.
	 */
	private boolean autoHeader = false;

	protected StringBuilder buffer = new StringBuilder(512);

	/**
	 * Each open tag's local name, padded with a space on both sides, so a lookup can match whole
	 * names only.
	 */
	private StringBuilder tagNames = new StringBuilder(512);

	/**
	 * Starts the buffer with the XML declaration.
	 */
	public EwsXmlWriter() {
		this(true);
	}

	/**
	 * Passing false leaves the buffer empty, for writing a fragment.
	 */
	public EwsXmlWriter(boolean autoXmlHeader) {
		this.autoHeader = autoXmlHeader;
		if (this.autoHeader) {
			this.appendXmlHeader();
		}
	}

	@Override
	public String toString() {
		synchronized (EwsXmlWriter.class) {
			// The post-increment uses the old count in the product but the new count as divisor.
			// With count 1, mean 256 and a 100-character buffer, the result is (1*256+100)/2 = 178
			// and the count becomes 2.
			averageLength = (toStringCount++ * averageLength + this.buffer.length())
					/ toStringCount;
		}
		return this.buffer.toString();
	}

	/**
	 * Writes the open tag, the content and the matching close tag with the same prefix. A null
	 * content throws NullPointerException on either path.
	 */
	public void writeElement(String prefix, String name,
			Map<String, String> attributes, String content, boolean inCdata) {
		this.writeTagWithAttributes(prefix, attributes, name, OPEN_TAG);
		if (inCdata) {
			this.writeCData(content);
		} else {

			this.writeText(content);
		}
		this.writeTag(prefix, name, CLOSE_TAG);
	}

	public void writeEscapedElement(String prefix, String name,
			Map<String, String> attributes, String content) {
		this.writeElement(prefix, name, attributes, content, false);
	}

	public void writeTextElement(String prefix, String name, String content) {
		this.writeEscapedElement(prefix, name, null, content);
	}

	public void writeEmptyElement(String prefix, String name) {
		this.writeTag(prefix, name, EMPTY_TAG);
	}

	public void writeEmptyElementWithAttributes(String prefix,
			Map<String, String> attributes, String name) {
		this.writeTagWithAttributes(prefix, attributes, name, EMPTY_TAG);
	}

	public void writeTag(String prefix, String name, int type) {
		this.writeTagWithAttributes(prefix, null, name, type);
	}

	/**
	 * A null or empty prefix writes the bare name, so "t" and "Item" give <t:Item> but "" gives
	 * <Item>. Close tags are not checked against open ones, so nesting is the caller's job.
	 */
	public void writeTagWithAttributes(String prefix,
			Map<String, String> attributes, String name, int type) {
		boolean hasPrefix = (prefix != null) && (prefix.length() > 0);

		switch (type) {
		case OPEN_TAG:
			this.buffer.append("<");
			if (hasPrefix) {
				this.buffer.append(prefix);
				this.buffer.append(":");
			}
			this.buffer.append(name);
			// Only the local name is logged, without its prefix. Self-closing tags are never
			// logged, so hasWrittenTag cannot see them.
			this.tagNames.append(' ').append(name).append(' ');

			if (attributes != null) {
				this.writeAttributes(attributes);
			}
			this.buffer.append(">");
			break;
		case CLOSE_TAG:
			this.buffer.append("</");
			if (hasPrefix) {
				this.buffer.append(prefix);
				this.buffer.append(":");
			}
			this.buffer.append(name);
			this.buffer.append(">");
			break;
		case EMPTY_TAG:
			this.buffer.append("<");
			if (hasPrefix) {
				this.buffer.append(prefix);
				this.buffer.append(":");
			}
			this.buffer.append(name);

			if (attributes != null) {
				this.writeAttributes(attributes);
			}
			this.buffer.append("/>");
		}
	}

	/**
	 * Escapes markup characters and writes every character above 127 as a numeric reference.
	 */
	public void writeText(String text) {
		this.escapeText(text);
	}

	public void writeRaw(String text) {
		this.buffer.append(text);
	}

	/**
	 * The text is written as given apart from splitting any end marker. A null text throws
	 * NullPointerException.
	 */
	public void writeCData(String text) {
		this.buffer.append("<![CDATA[");
		// An end marker in the text closes this section and opens another, so it stays text.
		this.writeRaw(text.replace("]]>", "]]]]><![CDATA[>"));
		this.buffer.append("]]>");
	}

	private void appendXmlHeader() {
		this.buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
	}

	private void writeAttributes(Map<String, String> attributes) {
		for (Iterator<Entry<String, String>> it = attributes.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			// Keys are appended as given. Values go through the same escaping as text, so a double
			// quote inside a value becomes &#34; and cannot end the attribute.
			this.buffer.append(" ").append(entry.getKey()).append("=\"");
			this.escapeText(entry.getValue());
			this.buffer.append("\"");
		}
	}

	private void escapeText(String str) {
		char[] chars = str.toCharArray();
		this.escapeChars(chars);
	}

	/**
	 * Works one UTF-16 unit at a time. For example, "a<b" becomes "a&lt;b".
	 */
	private void escapeChars(char[] ch) {

		for (int i = 0; i < ch.length; i++) {
			switch (ch[i]) {
			case '&':
				this.buffer.append(AMP_ENTITY);
				break;
			case '<':
				this.buffer.append(LT_ENTITY);
				break;
			case '>':
				this.buffer.append(GT_ENTITY);
				break;
			case '"':
				this.writeCharRef("34");
				break;
			case '\'':
				this.buffer.append(APOS_ENTITY);
				break;

			default:
				// Each listed case writes its character's own decimal code, the same output the
				// default branch would give.
				if (ch[i] > 255) {
					switch (ch[i]) {
					case 'Œ':
						this.writeCharRef("338");
						break;
					case 'œ':
						this.writeCharRef("339");
						break;
					case 'Š':
						this.writeCharRef("352");
						break;
					case 'š':
						this.writeCharRef("353");
						break;
					case 'Ÿ':
						this.writeCharRef("376");
						break;
					case 'ƒ':
						this.writeCharRef("402");
						break;
					case 'ˆ':
						this.writeCharRef("710");
						break;
					case '˜':
						this.writeCharRef("732");
						break;
					case '–':
						this.writeCharRef("8211");
						break;
					case '—':
						this.writeCharRef("8212");
						break;
					case '‘':
						this.writeCharRef("8216");
						break;
					case '’':
						this.writeCharRef("8217");
						break;
					case '‚':
						this.writeCharRef("8218");
						break;
					case '“':
						this.writeCharRef("8220");
						break;
					case '”':
						this.writeCharRef("8221");
						break;
					case '„':
						this.writeCharRef("8222");
						break;
					case '†':
						this.writeCharRef("8224");
						break;
					case '‡':
						this.writeCharRef("8225");
						break;
					case '•':
						this.writeCharRef("8226");
						break;
					case '…':
						this.writeCharRef("8230");
						break;
					case '‹':
						this.writeCharRef("8249");
						break;
					case '›':
						this.writeCharRef("8250");
						break;
					case '\u20A7':
						this.writeCharRef("8359");
						break;
					case '™':
						this.writeCharRef("8482");
						break;
					default:
						// A surrogate pair is one character, written as one reference.
						if (Character.isHighSurrogate(ch[i]) && i + 1 < ch.length && Character.isLowSurrogate(ch[i + 1]))
							this.writeCharRef(String.valueOf(Character.toCodePoint(ch[i], ch[++i])));
						else
							this.writeCharRef(String.valueOf((int) ch[i]));
						break;

					}
				} else if (ch[i] > 127) {
					switch (ch[i]) {
					case '¡':
						this.writeCharRef("161");
						break;
					case '¿':
						this.writeCharRef("191");
						break;
					case '«':
						this.writeCharRef("171");
						break;
					case '»':
						this.writeCharRef("187");
						break;
					case '\200':
						this.writeCharRef("128");
						break;
					case '\301':
						this.writeCharRef("193");
						break;
					case '\311':
						this.writeCharRef("201");
						break;
					case '\315':
						this.writeCharRef("205");
						break;
					case '\321':
						this.writeCharRef("209");
						break;
					case '\323':
						this.writeCharRef("211");
						break;
					case '\332':
						this.writeCharRef("218");
						break;
					case '\334':
						this.writeCharRef("220");
						break;
					case 'á':
						this.writeCharRef("225");
						break;
					case 'é':
						this.writeCharRef("233");
						break;
					case 'í':
						this.writeCharRef("237");
						break;
					case 'ñ':
						this.writeCharRef("241");
						break;
					case 'ó':
						this.writeCharRef("243");
						break;
					case 'ú':
						this.writeCharRef("250");
						break;
					case 'ü':
						this.writeCharRef("252");
						break;
					default:
						this.writeCharRef(String.valueOf((int) ch[i]));
					}
				} else
					this.buffer.append(ch[i]);
			}
		}
	}

	/**
	 * Wraps a decimal code as &#code;.
	 */
	private void writeCharRef(String chRefValue) {

		this.buffer.append("&#").append(chRefValue).append(';');
	}

	/**
	 * Clears both the text and the logged tag names, so hasWrittenTag forgets earlier output.
	 */
	public void reset() {
		this.buffer.setLength(0);
		this.tagNames.setLength(0);

		if (this.autoHeader) {
			this.appendXmlHeader();
		}
	}

	/**
	 * The padding makes the match whole-name. After <t:ItemId>, asking for "ItemId" gives true but
	 * "Item" gives false.
	 */
	public boolean hasWrittenTag(String tagName) {
		if (this.tagNames.indexOf(' ' + tagName + ' ') > -1) {
			return true;
		}
		return false;
	}
}
