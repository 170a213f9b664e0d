/*
 * Reads folder elements from a parsed folder list and turns each into a Folder object. readFolder
 * skips events until the next start tag and returns null at the end of Folders. parseFolderElement
 * then walks that element, collecting known child values into a property map. It picks the folder
 * kind from FolderClass, or else from the element's own name. The map is handed to a Folder,
 * CalendarFolder, ContactFolder or TaskFolder to match.
 */
package com.selraria.request;

import com.selraria.exchange.ContainerClass;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.IItem;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.EwsProperty;
import com.selraria.exchange.ews.FolderProtocol;
import com.selraria.exchange.internal.CalendarFolder;
import com.selraria.exchange.internal.ContactFolder;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.TaskFolder;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FolderParser {

	public static Folder readFolder(XmlPullParser parser, FolderProtocol protocol)
			throws XmlPullParserException, IOException {
		// Each pass moves one event on; the loop returns null at the end tag of Folders and
		// otherwise stops on the first start tag.
		do {
			parser.next();
			if ((parser.getName() != null) && (parser.getName().equals("Folders"))
					&& (parser.getEventType() == XmlPullParser.END_TAG))
				return null;

		} while (parser.getEventType() != XmlPullParser.START_TAG);

		return parseFolderElement(parser, protocol, parser.getName());
	}

	static Folder parseFolderElement(XmlPullParser parser, FolderProtocol protocol,
			String elementName) throws XmlPullParserException, IOException {

		ContainerClass containerClass = null;
		HashMap<Property, Object> properties = new HashMap<Property, Object>();

		// The loop ends only on the end tag that has the same name as the element it began on.
		while ((parser.getEventType() != XmlPullParser.END_TAG)
				|| (!parser.getName().equals(elementName))) {
			
			// End tags of child elements are just stepped over.
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				parser.next();
			} else {
				String tagName = parser.getName();

				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// Id-only elements carry their value in the Id attribute, so no text event is
					// read.
					if (tagName.equals("FolderId")) {
						String folderId = parser.getAttributeValue("", "Id");
						properties.put(IItem.ID, folderId);
					} else if (tagName.equals("ParentFolderId")) {
						String parentId = parser.getAttributeValue("", "Id");
						properties.put(EwsProperty.PARENT_ID, parentId);
					} else if (tagName.equals("FolderClass")) {
						// Text-bearing elements step once to reach their text before getText.
						parser.next();
						containerClass = ContainerClass.findByClassName(parser
								.getText());
						properties.put(IFolder.CONTAINER_CLASS,
								containerClass.getContainerClass());
					} else if (tagName.equals("DisplayName")) {
						parser.next();
						properties.put(IFolder.NAME, parser.getText());
					} else if (tagName.equals("TotalCount")) {
						parser.next();
						properties.put(IFolder.CONTENT_COUNT,
								Integer.valueOf(parser.getText()));
					} else if (tagName.equals("ChildFolderCount")) {
						parser.next();
						Integer childCount = Integer.valueOf(parser.getText());
						properties.put(IFolder.FOLDER_CHILD_COUNT, childCount);
						// Derived from the count: ChildFolderCount 3 gives TRUE, and 0 gives
						// FALSE.
						properties
								.put(
										IFolder.HAS_SUBFOLDERS,
										childCount.intValue() > 0 ? Boolean.TRUE
												: Boolean.FALSE);
					} else if (tagName.equals("UnreadCount")) {
						parser.next();
						properties.put(IFolder.CONTENT_UNREAD,
								Integer.valueOf(parser.getText()));
					} else if (tagName.equals("ExtendedProperty")) {

						Property property = null;
						Date date = null;
						// Steps onto the field-URI child, whose attributes name the property.
						parser.next();
						String propertyTag = parser.getAttributeValue("",
								"PropertyTag");
						String propertyType = parser.getAttributeValue("",
								"PropertyType");
						// Only tag 0x670a of type SystemTime is kept, as the last-modified time;
						// the tag is compared ignoring case, so 0x670A also matches.
						if ((propertyTag.equalsIgnoreCase("0x670a"))
								&& (propertyType.equals("SystemTime")))
							property = IFolder.LAST_MODIFIED_TIME;
						// Two steps move past the field-URI element to the next named event, which
						// is expected to be Value.
						parser.next();
						parser.next();
						if (parser.getName().equals("Value")) {
							parser.next();
							date = EwsDateFormat.parseDate(parser
									.getText());
						}

						// Other extended properties, or a Value missing or unparsed, store
						// nothing.
						if ((property != null) && (date != null))
							properties.put(property, date);
					}
				}

				// Each handled start tag also moves one event on, so the loop advances even for
				// unknown tags.
				parser.next();
			}
		}

		// Fallback when no FolderClass was read. For example, CalendarFolder becomes CALENDAR, and
		// any other name becomes GENERIC.
		if (containerClass == null) {
			if (elementName.equals("Folder"))
				containerClass = ContainerClass.MAIL;
			else if (elementName.equals("CalendarFolder"))
				containerClass = ContainerClass.CALENDAR;
			else if (elementName.equals("ContactsFolder"))
				containerClass = ContainerClass.CONTACT;
			else if (elementName.equals("TasksFolder"))
				containerClass = ContainerClass.TASK;
			else {
				containerClass = ContainerClass.GENERIC;
			}

			// The chosen class is also stored as a property, so the folder always has one.
			properties.put(IFolder.CONTAINER_CLASS, containerClass.getContainerClass());
		}

		Folder folder = null;
		switch (containerClass) {
		case CALENDAR:
			folder = new CalendarFolder(protocol);
			break;
		case CONTACT:
			folder = new ContactFolder(protocol);
			break;
		case TASK:
			folder = new TaskFolder(protocol);
			break;
		// MAIL, GENERIC and any other class all become a plain Folder.
		default:
			folder = new Folder(protocol);
		}

		folder.setProperties(properties);

		return folder;
	}
}
