package com.selraria.exchange.ews;

import com.selraria.exchange.Property;

/**
 * Internal property keys that carry EWS specific values on items.
 */
public class EwsProperty extends Property {
    //a basic set of internal properties used by the ews implementation

    /**
     * To recipients for this ews destination object.
     */
    public final static Property TO_RECIPIENTS = new EwsProperty("ews_to_recipients", Type.INTERNAL);
    /**
     * Carbon copy recipients for this ews destination object.
     */
    public final static Property CC_RECIPIENTS = new EwsProperty("ews_cc_recipients", Type.INTERNAL);
    /**
     * Blind carbon copy recipients for this ews destination object.
     */
    public final static Property BCC_RECIPIENTS = new EwsProperty("ews_bcc_recipients", Type.INTERNAL);
    /**
     * A reference to this items parent object.
     */
    public final static Property PARENT_ID = new EwsProperty("ews_parent_id", Type.INTERNAL);
    /**
     * The folder to save this message in when it is sent.
     */
    final static Property SAVE_IN_FOLDER = new EwsProperty("ews_save_in_folder", Type.INTERNAL);
    /**
     * The set of attachments associated with this ContentItem
     */
    public static final Property ITEM_ATTACHMENTS = new EwsProperty("ews_attachments", Type.INTERNAL);
    /**
     * Identifies the attach information when dealing with embedded messages
     */
    public static final Property ITEM_ATTACH_INFO = new EwsProperty("ews_attach_info", Type.INTERNAL);
    /**
     * The change key assigned by exchange.
     */
    public static final Property CHANGE_KEY = new EwsProperty("ews_change_key", Type.INTERNAL);

    /**
     * Protected, so new keys are made only by this class or its subclasses.
     */
    protected EwsProperty(String name, Type type) {
        super(name, type);
    }
}
