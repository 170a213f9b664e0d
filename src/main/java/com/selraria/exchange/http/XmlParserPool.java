package com.selraria.exchange.http;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Hands out new pull parsers with namespace processing on, so that getName() gives local names.
 */
public class XmlParserPool
{
	private static final XmlParserPool INSTANCE = new XmlParserPool();

	/**
	 * One shared instance, which holds no parsers itself.
	 */
	public static XmlParserPool getInstance()
	{
		return INSTANCE;
	}

	public XmlPullParser newPullParser() throws XmlPullParserException
	{
		// A new parser on each call, so callers never share parser state. The feature has to be
		// set before input is given.
		XmlPullParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		return parser;
	}
}
