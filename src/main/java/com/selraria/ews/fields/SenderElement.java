package com.selraria.ews.fields;

/**
 * Reads the Sender mailbox into the sent-representing properties, like From and Organizer.
 */
public class SenderElement extends MailboxElement {

    public SenderElement() {
        // Only the element name is set here. The reading comes from MailboxElement.
        super("Sender");
    }
}
