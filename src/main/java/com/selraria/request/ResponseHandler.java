package com.selraria.request;

import com.selraria.exchange.http.XmlParserPool;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an EWS reply: a ResponseCode other than NoError is thrown as a RequestException, otherwise
 * the subclass reads the rest from where the code stands.
 */
public abstract class ResponseHandler {

	private String serviceName = null;

	public ResponseHandler(String serviceName) {
		this.serviceName = serviceName;
	}

	protected abstract void handle(XmlPullParser parser) throws RequestException, XmlPullParserException, IOException;

	/**
	 * The rest of the entity is consumed afterwards, so the pooled connection is freed.
	 */
	public void handle(HttpResponse response) throws RequestException, XmlPullParserException, IOException {
		HttpEntity entity = response == null ? null : response.getEntity();
		if (entity == null) {
			throw new RequestException("", "Expected response for " + this.serviceName);
		}
		try {
			XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(entity.getContent(), null);
			String messageText = null;
			String code = null;
			// Reading stops at the first ResponseCode. In a reply with several response messages,
			// only that first one is checked.
			while (code == null) {
				int type = parser.next();
				if (type == XmlPullParser.END_DOCUMENT) {
					// A reply without a code, such as a SOAP fault, is not read any further.
					throw new RequestException("", "Expected a response code for " + this.serviceName);
				}
				if (type == XmlPullParser.START_TAG) {
					// Only a MessageText that comes before the ResponseCode is kept, since the
					// loop ends at the code.
					if (parser.getName().equals("MessageText")) {
						messageText = parser.nextText();
					} else if (parser.getName().equals("ResponseCode")) {
						code = parser.nextText();
					}
				}
			}
			if (!code.equals("NoError")) {
				throw new RequestException(code, messageText == null ? code : messageText);
			}
			// The parser stands on the ResponseCode end tag when the subclass takes over.
			handle(parser);
		} finally {
			EntityUtils.consume(entity);
		}
	}
}
