/*
 * Gathers an item's properties into a map by walking parser events until the end tag named
 * elementName. Each start tag is looked up by name in the PropertyMappingRegistry. A mapping that
 * is found reads its value into the shared map, and elements with no mapping are passed over.
 */
package com.selraria.request;

import com.selraria.ews.fields.PropertyMapping;
import com.selraria.ews.fields.PropertyMappingRegistry;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the fields of one item element, the parser standing on its start tag, through the
 * registered mappings.
 */
public class ItemParser {

	public static Map<Property, Object> parseProperties(XmlPullParser parser, ContentProtocol protocol,
			String elementName) throws XmlPullParserException, IOException {
		Map<Property, Object> map = new HashMap<Property, Object>();
		parser.next();
		// The loop ends only at an end tag carrying elementName, so the caller must pass the item
		// element's own name.
		while (XmlPullParser.END_TAG != parser.getEventType() || !parser.getName().equals(elementName)) {
			if (XmlPullParser.START_TAG == parser.getEventType()) {
				PropertyMapping mapping = PropertyMappingRegistry.getInstance().findByName(parser.getName());
				if (mapping != null) {
					mapping.readXml(parser, map, protocol);
				}
			}
			parser.next();
		}
		return map;
	}
}
