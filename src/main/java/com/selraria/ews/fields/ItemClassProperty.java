/*
 * Maps the ItemClass element to the message-class property in both directions. When reading, it
 * turns the element's text into a MessageClass and stores that class's own string. When writing,
 * it emits the stored string back as ItemClass text.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IContentItem;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemClassProperty extends PropertyMapping {
	private static final Property[] messageClassProperties = { IContentItem.MESSAGE_CLASS };

	public ItemClassProperty() { super("ItemClass"); }

	@Override
	public void readXml(XmlPullParser parser, Map<Property, Object> properties, ContentProtocol protocol)
	throws XmlPullParserException, IOException {
		// An empty ItemClass leaves the map untouched rather than storing a value.
		if (parser.isEmptyElementTag()) return;
		// Moves from the start tag to its text event, which is what getText then reads.
		parser.next();
		MessageClass messageClass = MessageClass.findByClassName(parser.getText());
		properties.put(IContentItem.MESSAGE_CLASS, messageClass.getMessageClass());
	}

	@Override
	public Property[] getRequiredProperties()
	{
		return messageClassProperties;
	}

	@Override
	public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
		// Nothing is written when the property is absent; a present value must be a String or the
		// cast fails.
		if (!properties.containsKey(IContentItem.MESSAGE_CLASS)) return;
		writer.writeTextElement(prefix, "ItemClass", (String)properties.get(IContentItem.MESSAGE_CLASS));
	}
}
