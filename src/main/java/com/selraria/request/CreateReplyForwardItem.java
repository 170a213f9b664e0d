/*
 * Builds a reply, reply-all or forward request on top of CreateItemRequest. The caller sets the
 * reference item and change key, the response type used as the wrapping element name, and the
 * response values holding recipients and the new body. writeOperationStart checks these after the
 * parent's start. writeOperationContent then writes the saved-item folder and one element named by
 * the response type, holding the recipient groups, the reference item and at most one new body.
 * writeRecipients does the grouping and is called once per type.
 */
package com.selraria.request;

import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.ResponseValues;
import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class CreateReplyForwardItem extends CreateItemRequest {

	/**
	 * Values for setResponseType; the chosen string becomes the element name wrapping the
	 * response, and any other string is written unchanged.
	 */
	public static final String FORWARD_ITEM = "ForwardItem";
	public static final String REPLY_TO_ITEM = "ReplyToItem";
	public static final String REPLY_ALL_TO_ITEM = "ReplyAllToItem";

	private String responseType;
	private String referenceItemId;
	private String changeKey;

	@Override
	public void setReferenceItem(String itemId, String changeKey) {
		this.referenceItemId = itemId;
		this.changeKey = changeKey;
	}

	public void setResponseValues(ResponseValues values) {
		this.responseValues = values;
	}

	private ResponseValues responseValues;

	public void setResponseType(String type) {
		this.responseType = type;
	}

	public CreateReplyForwardItem() {
		this.responseType = null;
		this.referenceItemId = null;
		this.changeKey = null;
		this.responseValues = null;
		// Every instance starts as a NOTE and hands the parent the same static, empty properties
		// map declared at the end of the class; static fields are initialised before any
		// constructor runs, so it is not null here.
		setMessageClass(MessageClass.NOTE);
		setItemValues(properties);
	}

	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> p) throws Exception {
		super.writeOperationStart(writer, p);

		// These checks run after super.writeOperationStart, so the parent start has already been
		// written by the time a missing value throws.
		if (this.referenceItemId == null) {
			throw new UnsupportedOperationException(
					"Response reference is required.");
		} else if (this.changeKey == null) {
			throw new UnsupportedOperationException("Change key is required.");
		} else if (this.responseType == null) {
			throw new UnsupportedOperationException(
					"Response type is required.");
		} else if (this.responseValues == null) {
			throw new UnsupportedOperationException(
					"Response values are required.");
		}
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> map) throws Exception {
		writer.writeTag("m", "SavedItemFolderId", EwsXmlWriter.OPEN_TAG);

		map.clear();
		// The saved copy goes to the folder id that the parent request returns.
		map.put("Id", getFolderId());

		writer.writeEmptyElementWithAttributes("t", map, "FolderId");

		writer.writeTag("m", "SavedItemFolderId", EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "Items", EwsXmlWriter.OPEN_TAG);

		writer.writeTag("t", this.responseType, EwsXmlWriter.OPEN_TAG);

		// Recipients are written in TO, CC, BCC order, and each group is filtered from the same
		// array. An empty or null group writes no container.
		this.writeRecipients(writer, Recipient.Type.TO, this.responseValues
				.getRecipients());
		this.writeRecipients(writer, Recipient.Type.CC, this.responseValues
				.getRecipients());
		this.writeRecipients(writer, Recipient.Type.BCC, this.responseValues
				.getRecipients());

		map.clear();
		map.put("Id", this.referenceItemId);
		map.put("ChangeKey", this.changeKey);

		writer.writeEmptyElementWithAttributes("t", map, "ReferenceItemId");

		// Plain text wins over HTML: if both are set only the text body is written, and with
		// neither no NewBodyContent element appears.
		if (this.responseValues.getNewBody() != null) {
			map.clear();
			map.put("BodyType", "Text");

			writer.writeEscapedElement("t", "NewBodyContent", map,
					this.responseValues.getNewBody());

		} else if (this.responseValues.getNewHtml() != null) {
			map.clear();
			map.put("BodyType", "HTML");

			writer.writeElement("t", "NewBodyContent", map,
					this.responseValues.getNewHtml(), true);
		}

		writer.writeTag("t", this.responseType, EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "Items", EwsXmlWriter.CLOSE_TAG);
	}

	private void writeRecipients(EwsXmlWriter writer, Recipient.Type type,
			Recipient[] recipients) {
		// The HashSet drops recipients that are equal under Recipient's equals and hashCode, and
		// its iteration order need not match the array order.
		HashSet<Recipient> set = new HashSet<Recipient>();
		for (int i = 0; recipients != null && i < recipients.length; i++) {
			if (recipients[i].getType().equals(type)) {
				set.add(recipients[i]);
			}
		}

		if (set.size() == 0) {
			return;
		} else {
			// TO, and any type other than CC or BCC, falls through to ToRecipients.
			String container = "ToRecipients";
			if (type.equals(Recipient.Type.CC)) {
				container = "CcRecipients";
			} else if (type.equals(Recipient.Type.BCC)) {
				container = "BccRecipients";
			}

			writer.writeTag("t", container, EwsXmlWriter.OPEN_TAG);

			Iterator<Recipient> iterator = set.iterator();
			// The update clause closes each Mailbox after the loop body runs, so every opened
			// Mailbox gets its close tag; the name is optional, the address is always written.
			for (Recipient recipient; iterator.hasNext(); writer.writeTag(
					"t", "Mailbox", EwsXmlWriter.CLOSE_TAG)) {
				recipient = iterator.next();
				EmailInfo email = recipient.getEmail();

				writer.writeTag("t", "Mailbox", EwsXmlWriter.OPEN_TAG);
				if (email.getName() != null) {
					writer.writeTextElement("t", "Name", email.getName());
				}
				writer.writeTextElement("t", "EmailAddress", email
						.getAddress());
			}

			writer.writeTag("t", container, EwsXmlWriter.CLOSE_TAG);
		}
	}

	private static final HashMap<Property, Object> properties = new HashMap<Property, Object>();

}
