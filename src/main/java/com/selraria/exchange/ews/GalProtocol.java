package com.selraria.exchange.ews;

import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.http.XmlParserPool;
import com.selraria.exchange.http.auth.ExchangeAuthenticator;
import com.selraria.exchange.internal.AddressBook;
import com.selraria.exchange.internal.AddressEntry;
import com.selraria.exchange.protocol.IGalProtocol;
import com.selraria.request.ResolveNamesRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Name resolution against the global address list over EWS. Enumerating or opening entries is not
 * available and always throws.
 */
public class GalProtocol implements IGalProtocol {
	private ExchangeAuthenticator m_auth = null;
	private String m_sUrl = null;
	// The last reply, which resolve may have left unread; it holds a pooled connection.
	private HttpResponse m_lastResponse = null;

	GalProtocol(String url, ExchangeAuthenticator auth) {
		m_sUrl = url;
		m_auth = auth;
	}

	/**
	 * Resolves entry to name and email pairs. No results gives an empty array, and multiple results
	 * count as success, each Mailbox becoming one entry.
	 */
	public EmailInfo[] resolve(AddressBook addressbook, String entry)
			throws ExchangeException {
		ResolveNamesRequest req = new ResolveNamesRequest();
		try {
			req.setURI(new URI(m_sUrl));
		} catch (URISyntaxException e) {
			throw new ExchangeException(e.getMessage(), e);
		}

		req.setReturnFullContactData(false);
		req.setUnresolvedEntry(entry);

		try {
			req.buildEntity();
			// The previous reply is read to its end first, so its pooled connection is free again.
			if (m_lastResponse != null) {
				EntityUtils.consumeQuietly(m_lastResponse.getEntity());
			}
			HttpResponse response = m_auth.getHttpClient().execute(req);
			m_lastResponse = response;
			if (response.getEntity() == null) {
				throw new ExchangeException(
						"Expected response for resolving GAL names.");
			}
			XmlPullParser parser = XmlParserPool.getInstance()
					.newPullParser();
			parser.setInput(response.getEntity().getContent(), null);

			List<EmailInfo> result = new ArrayList<EmailInfo>();

			boolean continueWork = true;
			while (continueWork) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					// Break out of this loop. This is when we're done.
					// All the work really happens in response to 'start' and
					// 'end' tags.
					continueWork = false;
					break;
				} else if (eventType == XmlPullParser.START_TAG) {
					String currentTag = parser.getName();
					if (currentTag.equals("ResponseCode")) {
						parser.next();
						// ErrorNameResolutionMultipleResults is allowed through so every candidate
						// Resolution is still collected.
						if (parser.getText().equals(
								"ErrorNameResolutionNoResults")) {
							// No results is not an error.
							return new EmailInfo[0];
						} else if (!parser
								.getText()
								.equals("ErrorNameResolutionMultipleResults")
								&& !parser.getText().equals("NoError")) {
							throw new ExchangeException(parser.getText());
						}
					} else if (eventType == XmlPullParser.START_TAG
							&& parser.getName().equals("Resolution")) {
						// We start our search here, at the Resolution tag.
						parser.nextTag();
						// Only a Mailbox directly after Resolution is read; other resolution
						// content is skipped.
						if (parser.getName().equals("Mailbox")) {
							String name = null;
							String email = null;

							boolean mailBox = true;
							while (mailBox) {
								parser.next();
								// At the end of the Mailbox tag, we should have
								// everything gathered. Create the result and move
								// on.
								if (parser.getEventType() == XmlPullParser.END_TAG
										&& parser.getName().equals("Mailbox")) {
									mailBox = false;
									result.add(new EmailInfo(name, email));
								} else if (parser.getEventType() == XmlPullParser.START_TAG) {
									String mailboxValue = parser.getName();
									// An empty Name element is skipped, leaving name null rather
									// than taking the next token's text.
									if (mailboxValue.equals("Name")
											&& !parser.isEmptyElementTag()) {
										parser.next();
										name = parser.getText();
									} else if (mailboxValue
											.equals("EmailAddress")) {
										parser.next();
										email = parser.getText();
									}
								}
							}
						}
					}
				}
			}
			return result.toArray(new EmailInfo[0]);
		} catch (ExchangeException ewsex) {
			throw ewsex;
		} catch (Exception ex) {
			throw new ExchangeException(ex.getMessage(), ex);
		}
	}

	public AddressEntry[] getEntries(AddressBook addressbook, Proptag[] cols,
			int offset, int limit) throws ExchangeException {
		throw new ExchangeException(
				"EWS does not support querying the GAL.  Use name resolution instead with a reasonable search string.");

	}

	public AddressEntry getEntry(AddressBook addressbook, String id,
			Proptag[] cols) throws ExchangeException {
		throw new ExchangeException(
				"EWS does not support opening an address entry.");
	}
}
