/*
 * Turns an item-list response into content items. handle walks the parser through the Items
 * element and collects each child item's properties into a Property-to-value map, and makeItem
 * picks the item class and fills it. Ordinary fields are read by their registered PropertyMapping.
 * ExtendedProperty entries are keyed by their URI attributes and kept only when the caller's
 * mapping knows the key. Items build up in a list in document order, and each built item's change
 * key is recorded with the store protocol.
 */
package com.selraria.exchange.ews;

import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IItem;
import com.selraria.exchange.IRecipientSupport;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.internal.Appointment;
import com.selraria.exchange.internal.Contact;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.internal.MeetingRequest;
import com.selraria.exchange.internal.MeetingResponse;
import com.selraria.exchange.internal.Message;
import com.selraria.exchange.internal.Task;
import com.selraria.request.ItemParser;
import com.selraria.request.RequestException;
import com.selraria.ews.fields.ExtendedPropertyKey;
import com.selraria.ews.fields.PropertyMappingRegistry;
import com.selraria.ews.fields.PropertyMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemValueResponseHandler extends BaseResponseHandler {

	/**
	 * Passed to every item constructor and every PropertyMapping.readXml call, and supplies the
	 * store protocol that records change keys.
	 */
	private CalendarItemProtocol m_contentProtocol = null;
	/**
	 * Decides which extended properties are kept; a key not present here is read past and dropped.
	 */
	private Map<ExtendedPropertyKey, Property> m_mapping = null;
	private List<ContentItem> m_list = new LinkedList<ContentItem>();

	public ItemValueResponseHandler(String sEntryName,
			CalendarItemProtocol contentProtocol, Map<ExtendedPropertyKey, Property> mapping) {
		super(sEntryName);
		m_contentProtocol = contentProtocol;
		m_mapping = mapping;
	}

	public ContentItem[] getItems() {
		return m_list.toArray(new ContentItem[0]);
	}

	@Override
	protected void handle(XmlPullParser p) throws RequestException,
			XmlPullParserException, IOException {
		// Steps past the current event before scanning. The loop then runs until the end tag of
		// Items, and text events (null name) count as non-matching.
		p.next();
		boolean bInItems = false;
		while (p.getName() == null || !p.getName().equals("Items")
				|| XmlPullParser.END_TAG != p.getEventType()) {
			if (XmlPullParser.START_TAG == p.getEventType() && p.getName().equals("Items")) {
				// An empty Items element means no items, so parsing stops with the list left
				// empty.
				if (p.isEmptyElementTag()) {
					break;
				}
				bInItems = true;
				p.next();
			}

			// Inside Items each start tag opens one item, and its element name is kept for
			// makeItem's fallback.
			if (XmlPullParser.START_TAG == p.getEventType() && bInItems) {
				final String elementName = p.getName();
				p.next();
				Map<Property, Object> map = new HashMap<Property, Object>();
				while (XmlPullParser.END_TAG != p.getEventType()
						|| !p.getName().equals(elementName)) {
					if (XmlPullParser.START_TAG == p.getEventType()) {
						final String sName = p.getName();
						PropertyMapping property = PropertyMappingRegistry
								.getInstance().findByName(sName);

						ExtendedPropertyKey key = null;
						// The first nextTag moves onto the field URI element, whose attributes
						// name the property.
						if (sName.equals("ExtendedProperty")) {
							p.nextTag();
							final String propertyType = p.getAttributeValue("",
									"PropertyType");
							final String tag = p.getAttributeValue("",
									"PropertyTag");
							String propertySetId = p.getAttributeValue("",
									"PropertySetId");
							if (propertySetId == null) {
								propertySetId = p.getAttributeValue("",
										"DistinguishedPropertySetId");
							}
							String name = p.getAttributeValue("",
									"PropertyName");
							String id = p.getAttributeValue("", "PropertyId");
							// A PropertyTag wins, then a PropertyName with its set id, then a
							// numeric PropertyId; if none of the three is present, parseInt
							// receives null and throws NumberFormatException.
							if (tag != null) {
								key = new ExtendedPropertyKey(tag, propertyType);
							} else if (name != null) {
								key = new ExtendedPropertyKey(propertySetId,
										name, propertyType);
							} else {
								key = new ExtendedPropertyKey(propertySetId, Integer.parseInt(id),
										propertyType);
							}
							Property mappedProperty = m_mapping.get(key);

							// Two nextTag calls pass the URI's end tag and land on the Value or
							// Values start tag that xmlToValue expects.
							p.nextTag();
							p.nextTag();
							// Only the first value for a mapped property is kept; later duplicates
							// are read past.
							if (mappedProperty != null && !map.containsKey(mappedProperty)) {
								map.put(mappedProperty, xmlToValue(p, mappedProperty));
							}
						} else if (property != null) {
							property.readXml(p, map, m_contentProtocol);
						}
					}

					// Each pass advances one event, so an unregistered element's children are
					// still visited, and any registered name among them is read.
					p.next();
				}
				ContentItem item = makeItem(elementName, map);
				m_list.add(item);
			}

			p.next();
		}
	}

	/**
	 * Takes the class from the MessageClass property when present, otherwise from the element
	 * name, and builds a Message when nothing resolves. For example, a Task element with no class
	 * property yields a Task, and MEETING_REQUEST can only come from the class property.
	 */
	private ContentItem makeItem(final String elementName,
			Map<Property, Object> map) {
		String classType = (String) map.get(IContentItem.MESSAGE_CLASS);
		MessageClass messageClass = null;
		if (classType != null) {
			// This exact class name, compared ignoring case, is treated as an appointment before
			// the general lookup.
			if (classType.equalsIgnoreCase("IPM.OLE.CLASS.{00061055-0000-0000-C000-000000000046}")) {
				messageClass = MessageClass.APPOINTMENT;
			} else {
				messageClass = MessageClass.findByClassName(classType);
			}
		} else {
			if (elementName.equals("CalendarItem")) {
				messageClass = MessageClass.APPOINTMENT;
			} else if (elementName.equals("Contact")) {
				messageClass = MessageClass.CONTACT;
			} else if (elementName.equals("Message")) {
				messageClass = MessageClass.NOTE;
			} else if (elementName.equals("Task")) {
				messageClass = MessageClass.TASK;
			} else if (elementName.equals("AcceptItem")) {
				messageClass = MessageClass.MEETING_ACCEPT;
			} else if (elementName.equals("TentativelyAcceptItem")) {
				messageClass = MessageClass.MEETING_TENTATIVE;
			} else if (elementName.equals("DeclineItem")) {
				messageClass = MessageClass.MEETING_DECLINE;
			}
		}

		if (messageClass == null) {
			messageClass = MessageClass.NOTE;
		}

		ContentItem item = null;
		switch (messageClass) {
		case APPOINTMENT:
			item = new Appointment(m_contentProtocol);
			break;
		case CONTACT:
			item = new Contact(m_contentProtocol);
			break;
		case TASK:
			item = new Task(m_contentProtocol);
			break;
		case MEETING_REQUEST:
			item = new MeetingRequest(m_contentProtocol);
			break;
		case MEETING_ACCEPT:
		case MEETING_DECLINE:
		case MEETING_TENTATIVE:
			item = new MeetingResponse(m_contentProtocol);
			break;
		default:
			item = new Message(m_contentProtocol);
			break;
		}

		// The three recipient lists are removed from the map so they reach the item through putAll
		// rather than setProperties; absent or empty lists are skipped.
		if (IRecipientSupport.class.isInstance(item)) {
			List recipients = (List) map
					.remove(EwsProperty.TO_RECIPIENTS);
			if (recipients != null && recipients.size() != 0) {
				((IRecipientSupport) item)
						.putAll(recipients);
			}

			recipients = (List) map
					.remove(EwsProperty.CC_RECIPIENTS);
			if (recipients != null && recipients.size() != 0) {
				((IRecipientSupport) item)
						.putAll(recipients);
			}

			recipients = (List) map
					.remove(EwsProperty.BCC_RECIPIENTS);
			if (recipients != null && recipients.size() != 0) {
				((IRecipientSupport) item)
						.putAll(recipients);
			}
		}

		item.setProperties(map);

		// ID and change key are read from the same map after setProperties and stored under the
		// resolved class.
		String id = (String) map.get(IItem.ID);
		String changeKey = (String) map
				.get(EwsProperty.CHANGE_KEY);
		m_contentProtocol.getStoreProtocol().setChangeKey(id, changeKey,
				messageClass);

		return item;
	}

	/**
	 * An empty element gives null. For Values, each child's text is collected, so Values holding a
	 * and b becomes {"a","b"}, but only STRING_ARRAY returns it. A single Value's text is
	 * converted by the property type, or returned as text for other types.
	 */
	public Object xmlToValue(XmlPullParser p, Property property)
			throws XmlPullParserException, IOException {
		if (p.isEmptyElementTag()) {
			return null;
		}
		if (p.getName().equals("Values")) {
			List<String> list = new ArrayList<String>();
			while (XmlPullParser.END_TAG != p.getEventType() || !p.getName().equals("Values")) {
				p.nextTag();
				if (XmlPullParser.START_TAG == p.getEventType()) {
					p.next();
					list.add(p.getText());
				}
			}
			switch (property.getType()) {
			case STRING_ARRAY:
				return list.toArray(new String[0]);
			}
			return null;
		} else {
			p.next();
			final String text = p.getText();
			switch (property.getType()) {
			case BINARY:
				return PropertyMapping.decodeBase64(text);
			case BOOLEAN:
				return PropertyMapping.parseBoolean(text);
			case DATE:
				return PropertyMapping.parseDate(text);
			case DOUBLE:
				return PropertyMapping.parseDouble(text);
			case INTEGER:
				return PropertyMapping.parseInteger(text);
			default:
				return text;
			}
		}
	}

	/**
	 * Reads one item element, the parser standing on its start tag, into the item class it holds.
	 */
	ContentItem parseItem(XmlPullParser p, final String elementName)
			throws IOException, XmlPullParserException {
		return makeItem(elementName, ItemParser.parseProperties(p, m_contentProtocol, elementName));
	}

}
