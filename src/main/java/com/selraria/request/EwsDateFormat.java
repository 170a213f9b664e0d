package com.selraria.request;

import com.selraria.ews.fields.PropertyMapping;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads and writes EWS dates: UTC, without fractions of a second.
 */
public class EwsDateFormat {

	/**
	 * A new format on each call, since a SimpleDateFormat cannot be shared between threads.
	 */
	public static DateFormat getDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// Without this, the literal 'Z' would be stamped on local time.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * @return the date, or null when the text is not a date
	 */
	public static Date parseDate(String text) {
		// Parsing goes through PropertyMapping, not through the format above.
		return PropertyMapping.parseDate(text);
	}
}
