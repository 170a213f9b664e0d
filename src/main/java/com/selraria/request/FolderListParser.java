/*
 * Collects the folders under a Folders element into an array. It steps past the start tag and
 * hands each start tag it meets to FolderParser.parseFolderElement, together with that element's
 * name. It stops at the Folders end tag, so an empty Folders element gives an empty array.
 */
package com.selraria.request;

import com.selraria.exchange.ews.FolderProtocol;
import com.selraria.exchange.internal.Folder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the folders of a Folders element, the parser standing on its start tag.
 */
public class FolderListParser {

	public static Folder[] parse(XmlPullParser parser, FolderProtocol protocol)
			throws XmlPullParserException, IOException {
		List<Folder> folders = new ArrayList<Folder>();
		parser.next();
		while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("Folders")) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				folders.add(FolderParser.parseFolderElement(parser, protocol, parser.getName()));
			}
			parser.next();
		}
		return folders.toArray(new Folder[0]);
	}
}
