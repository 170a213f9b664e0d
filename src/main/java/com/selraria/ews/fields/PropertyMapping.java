/*
 * Base for converting one named EWS element between XML and a map of properties. Each subclass
 * fixes its element name through the constructor, lists the properties it fills, and supplies its
 * own readXml and writeXml. Static helpers turn element text into booleans, numbers, dates and
 * bytes, and back again, for those subclasses to share.
 */
package com.selraria.ews.fields;

import com.selraria.request.EwsDateFormat;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.util.Base64;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class PropertyMapping {

	private String elementName = null;

	protected PropertyMapping(String name) { this.elementName = name; }

	public String getElementName() { return this.elementName; }

	/**
	 * May return null; PropertyMappingRegistry then leaves the mapping out of its property index.
	 */
	public abstract Property[] getRequiredProperties();

	public abstract void writeXml(EwsXmlWriter xml, String namespace, Map<Property, Object> properties);

	public abstract void readXml(XmlPullParser parser, Map<Property, Object> target, ContentProtocol protocol)
		throws XmlPullParserException, IOException;

	/**
	 * Boolean.valueOf gives true only for a case-insensitive "true"; any other text, or null,
	 * gives false.
	 */
	public static Boolean parseBoolean(String value) { return Boolean.valueOf(value); }
	public static byte[] decodeBase64(String value) { return Base64.decode(value.getBytes()); }
	/**
	 * Any parse failure, including a null or malformed string, yields null rather than an
	 * exception.
	 */
	public static Date parseDate(String value) { try { return EwsDateFormat.getDateFormat().parse(value); } catch (Exception e) { return null; } }
	/**
	 * Unlike parseDate, malformed text throws NumberFormatException here.
	 */
	public static Integer parseInteger(String value) { return Integer.valueOf(value); }
	public static Double parseDouble(String value) { return Double.valueOf(value); }
	public static String formatBoolean(Boolean value) { return value.booleanValue() ? "true" : "false"; }
	public static String encodeBase64(byte[] data) { return new String(Base64.encode(data)); }
	public static String formatDate(Date value) { return EwsDateFormat.getDateFormat().format(value); }
	public static String formatInteger(Integer value) { return value.toString(); }

}
