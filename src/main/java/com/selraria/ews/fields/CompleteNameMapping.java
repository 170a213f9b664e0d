/*
 * Reads an EWS CompleteName element into a property map, copying the text of its FirstName and
 * LastName children into the contact's first and last name properties. Writing does nothing, and
 * no required properties are declared, so the registry reaches this mapping only by element name.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IContact;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CompleteNameMapping extends PropertyMapping {
	public CompleteNameMapping() { super("CompleteName"); }

	@Override
	public void readXml(XmlPullParser parser, Map<Property, Object> target,
			ContentProtocol protocol) throws XmlPullParserException,
			IOException {

		parser.next();

		// Expects the parser on the CompleteName start tag and walks events until its matching end
		// tag. Any other child start tag is simply stepped past, and its text and end tag are
		// skipped by the non-start branch.
		while (!(XmlPullParser.END_TAG == parser.getEventType() && parser.getName().equals("CompleteName")))
			if (XmlPullParser.START_TAG != parser.getEventType()) parser.next();
			else {
				if (parser.getName().equals("FirstName")) {
					// Moves from the child's start tag onto its text; the later next() then steps
					// onto the child's end tag.
					parser.next();
					target.put(IContact.FIRST_NAME, parser.getText());
				} else if (parser.getName().equals("LastName")) {
					parser.next();
					target.put(IContact.LAST_NAME, parser.getText());
				}
				parser.next();
			}
	}

	@Override
	public Property[] getRequiredProperties() { return null; }

	@Override
	public void writeXml(EwsXmlWriter xml, String ns, Map<Property, Object> properties) {}
}
