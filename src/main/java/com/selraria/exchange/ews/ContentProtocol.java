package com.selraria.exchange.ews;

import com.selraria.exchange.AttachmentSource;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IItem;
import com.selraria.exchange.IMessage;
import com.selraria.exchange.IProgress;
import com.selraria.exchange.IRecipientSupport;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.NotFoundException;
import com.selraria.exchange.Property;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.ResponseValues;
import com.selraria.exchange.http.XmlParserPool;
import com.selraria.exchange.internal.Attachment;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.Message;
import com.selraria.exchange.protocol.AbstractContentProtocol;
import com.selraria.request.CreateAttachment;
import com.selraria.request.AttachmentRequest;
import com.selraria.request.CreateItemRequest;
import com.selraria.request.CreateReplyForwardItem;
import com.selraria.request.DeleteAttachment;
import com.selraria.request.DeleteItem;
import com.selraria.request.EwsRequest;
import com.selraria.request.GetItemWithBody;
import com.selraria.request.ItemParser;
import com.selraria.request.MoveItemRequest;
import com.selraria.request.UpdateItemRequest;
import com.selraria.request.RequestException;
import com.selraria.request.SendItemRequest;
import com.selraria.ews.fields.ExtendedPropertyKey;
import com.selraria.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Exchange Web Services implementation of item operations: every request is prepared, sent through
 * the store protocol, and its XML reply scanned for a ResponseCode other than NoError.
 */
public class ContentProtocol extends AbstractContentProtocol<StoreProtocol> {

    public ContentProtocol(StoreProtocol store) {
        super(store);
    }

    /**
     * Deletes the item on the server permanently; the extra option set depends on whether it is an
     * appointment or a task.
     */
    @SuppressWarnings("unchecked")
    public void delete(ContentItem item) throws ExchangeException {
        //create a delete item request
        DeleteItem request = new DeleteItem();

        //set the item id
        request.setItemIds(new String[]{item.getId()});

        //always delete permanently
        request.setDeleteType("HardDelete");
        //main differences occur when deleting appointments or tasks, deal with appropriately
        if (item.getMessageClass().equals(MessageClass.APPOINTMENT)) {
            //for appointments, no cancellations are sent to attendees
            request.setSendMeetingCancellations("SendToNone");
        } else
            //in the case of a task, delete all occurrences
            if (item.getMessageClass().equals(MessageClass.TASK)) {
                // A task is deleted with all of its occurrences, so a recurring task does not
                // leave later occurrences behind.
                request.setAffectedTaskOccurrences("AllOccurrences");
            }

        try {
            request.buildEntity();
            HttpResponse response = getStoreProtocol().execute(request);
            BaseResponseHandler handler = new BaseResponseHandler("DeleteItem");
            handler.handle(response);
        } catch (RequestException e) {
            // The ErrorItemNotFound code becomes NotFoundException so callers can tell a missing
            // item from other failures; any other request error is wrapped.
            if (e.getCode().equals("ErrorItemNotFound")) {
                throw new NotFoundException("Could not find item " + item.getId());
            }
            throw new ExchangeException(e);
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
    }

    /**
     * Fetches the item with its default shape and stores whatever attachments come back under
     * ITEM_ATTACHMENTS, even when that is null, so a later read reflects this call.
     */
    public Attachment[] getAttachments(ContentItem item) throws ExchangeException {
        Attachment[] attachments = null;

        //create a request to get item properties, in this case for attachments
        GetItemWithBody request = new GetItemWithBody();

        //set base shape to default
        request.setBaseShape("Default");

        //set the item id
        request.setItemId(item.getId());

        //request the body as text
        request.setBodyType("Text");

        try {
            //prepare the request for delivery
            request.buildEntity();
            //send the request
            HttpResponse response = getStoreProtocol().execute(request);

            //deal with the reply
            if ((null != response) && (null != response.getEntity())) {
                //create an xml pull parser from the pool and tell it where to get xml from
                XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
                // A null encoding leaves the parser to detect it from the XML declaration.
                parser.setInput(response.getEntity().getContent(), null);

                //run through the returned xml processing it as we see things of interest
                int type = parser.next();
                while (XmlPullParser.END_DOCUMENT != type) {
                    if (type == XmlPullParser.START_TAG) {
                        //check the response code
                        if (parser.getName().equals("ResponseCode")) {
                            // Step from the ResponseCode start tag to its text node before reading
                            // the code.
                            parser.next();
                            //very basic error handling, just interested in noerror
                            if (!parser.getText().equals("NoError")) {
                                // The first code other than NoError stops parsing; this is wrapped
                                // again by the catch below.
                                throw new ExchangeException(parser.getText());
                            }
                        } else
                            //parse items element which should return an attachment.
                            if (parser.getName().equals("Items")) {
                                // The element after Items names the item type, and that name is
                                // passed on so the parser knows which element closes the item.
                                parser.next();
                                attachments = (Attachment[]) ItemParser.parseProperties(parser, this, parser.getName()).get(EwsProperty.ITEM_ATTACHMENTS);
                            }
                    }
                    //advance the xml pull parser
                    type = parser.next();
                }
            } else {
                // A reply with no body is treated as a failure.
                throw new ExchangeException("Expected response for getItem()");
            }
        } catch (Exception e) {
            // Every failure, including an ExchangeException thrown above, comes out wrapped in a
            // new ExchangeException.
            throw new ExchangeException(e);
        }

        //now whether it is present or not set the value
        item.set(EwsProperty.ITEM_ATTACHMENTS, attachments, false);

        //now return the found attachments
        return attachments;
    }

    /**
     * Reads the one property from the server, for a body or long string not fetched with the item.
     */
    public String getPropertyContent(ContentItem item, Property property) throws ExchangeException {
        return (String) fetch(item, new Property[]{property}).get(property);
    }

    /**
     * Reads the properties from the server into the item, without marking them changed.
     */
    public void getProperties(ContentItem item, Property[] properties) throws ExchangeException {
        ContentItem found = fetch(item, properties);
        for (Property property : properties) {
            Object value = found.get(property);
            if (value != null) {
                item.set(property, value, false);
            }
        }
    }

    /**
     * Gets the item again by id with the given properties, as the folder's getItem does.
     */
    private ContentItem fetch(ContentItem item, Property[] properties) throws ExchangeException {
        return getStoreProtocol().getFolderProtocol().getItem(null, item.getId(), properties);
    }

    /**
     * Moves the item to the given folder; only the response code is checked, and the item keeps
     * the id it had locally.
     */
    public void moveTo(ContentItem item, Folder folder) throws ExchangeException {
        moveTo(item, folder, false);
    }

    /**
     * Moves the item, or copies it when copy is set, as MoveItem and CopyItem take the same content.
     */
    private void moveTo(ContentItem item, Folder folder, boolean copy) throws ExchangeException {
        //create a move item request
        MoveItemRequest request = new MoveItemRequest();
        request.setCopy(copy);

        //set the destination folder
        request.setFolderId(folder.getId());

        //set the item key
        request.setItemIds(new String[]{item.getId()});

        try {
            //prepare and send
            request.buildEntity();
            HttpResponse response = getStoreProtocol().execute(request);

            //deal with the reply
            if ((null != response) && (null != response.getEntity())) {
                //create an xml pull parser from the pool and tell it where to get xml from
                XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
                parser.setInput(response.getEntity().getContent(), null);

                //run through the returned xml processing it as we see things of interest
                int type = parser.next();
                while (XmlPullParser.END_DOCUMENT != type) {
                    if (type == XmlPullParser.START_TAG) {
                        //check the response code
                        if (parser.getName().equals("ResponseCode")) {
                            parser.next();
                            //very basic error handling, just interested in noerror
                            if (!parser.getText().equals("NoError")) {
                                throw new ExchangeException(parser.getText());
                            }
                        }
                    }
                    //advance the xml pull parser
                    type = parser.next();
                }
            } else {
                throw new ExchangeException("Expected response for moveTo()");
            }
        } catch (ExchangeException e) {
            // Rethrown as it is, so a server error code keeps its own message instead of being
            // wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
    }

    /**
     * Copies the item to the given folder the way moveTo moves it; the item keeps its own id.
     */
    public void copyTo(ContentItem item, Folder folder) throws ExchangeException {
        moveTo(item, folder, true);
    }

    /**
     * Creates the item when it has no id yet, otherwise sends only its updated and removed
     * properties; an item with neither returns at once without a request.
     */
    @SuppressWarnings("unchecked")
    public void save(ContentItem item) throws ExchangeException {
        //obtain updated and deleted properties
        List<Property> updated = item.getUpdated();
        // Removed properties go only into an update; a new item never sends them.
        List<Property> removed = item.getRemoved();
        // Recipients changed on a saved item replace its lists in the update, and an emptied list is
        // deleted; a new item sends them in saveCreate.
        if ((item.getId() != null) && Boolean.TRUE.equals(item.get(IRecipientSupport.RECIPS_MODIFIED))) {
            Recipient.Type[] types = {Recipient.Type.TO, Recipient.Type.CC, Recipient.Type.BCC};
            Property[] lists = {EwsProperty.TO_RECIPIENTS, EwsProperty.CC_RECIPIENTS, EwsProperty.BCC_RECIPIENTS};
            for (int i = 0; i < types.length; i++) {
                Recipient[] recipients = ((IRecipientSupport) item).getRecipients(types[i]);
                if (recipients.length > 0) {
                    item.set(lists[i], recipients, false);
                    updated.add(lists[i]);
                } else {
                    removed.add(lists[i]);
                }
            }
        }

        //early exit for unchanged item
        if ((updated.size() == 0) && (removed.size() == 0)) {
            return;
        }

        // When id is null, the ItemId in the reply gives the new item its id.
        String id = item.getId();
        EwsRequest request = null;

        //sort request based on whether updating or creating new item
        if (id == null) {
            //create copy of properties
            HashMap<Property, Object> properties = new HashMap<Property, Object>();

            //add updates to properties
            for (int i = 0; i < updated.size(); i++) {
                // Values are read now, so the create request carries what the item held when save
                // began.
                properties.put(updated.get(i), item.get(updated.get(i)));
            }

            //build a create request
            request = saveCreate(item, properties);
        } else
            //id is set, update
        {
            // Throws ExchangeException when the update request cannot be built, before anything is
            // sent.
            request = saveUpdate(item, updated, removed);
        }

        try {
            request.buildEntity();

            //execute the request
            HttpResponse response = getStoreProtocol().execute(request);

            if ((null != response) && (null != response.getEntity())) {
                //create an xml pull parser from the pool and tell it where to get xml from
                XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
                parser.setInput(response.getEntity().getContent(), null);

                //run through the returned xml processing it as we see things of interest
                int type = parser.next();
                while (XmlPullParser.END_DOCUMENT != type) {
                    if (type == XmlPullParser.START_TAG) {
                        //process the response for errors and assign the id
                        if (parser.getName().equals("ResponseCode")) {
                            parser.next();
                            //handle not found error
                            if (parser.getText().equals("ErrorItemNotFound")) {
                                // Only updates can reach this message with a real id; for a create
                                // the id shown is still null.
                                throw new NotFoundException("Could not find item " + id);
                            }
                            //handle all other errors that we are reporting
                            else if (!parser.getText().equals("NoError")) {
                                throw new ExchangeException(parser.getText());
                            }
                        } else
                            //if save has returned an id for a new item record it
                            if (parser.getName().equals("ItemId") && (id == null)) {
                                // Only the first ItemId is taken, because id stops being null once
                                // it is set.
                                id = parser.getAttributeValue("", "Id");
                                String change_key = parser.getAttributeValue("", "ChangeKey");

                                //set the id of the new item and store the change key
                                item.set(IItem.ID, id, false);
                                // The change key is stored by id, since later send and reply
                                // requests need it.
                                getStoreProtocol().setChangeKey(id, change_key, item.getMessageClass());
                            }
                    }
                    //advance the xml pull parser
                    type = parser.next();
                }
                // The server now holds the recipients, so the next save does not send them again.
                item.set(IRecipientSupport.RECIPS_MODIFIED, Boolean.FALSE, false);
            } else {
                throw new ExchangeException("Expected response for save()");
            }
        } catch (ExchangeException e) {
            // Rethrown as it is, so NotFoundException and a server error code keep their type and
            // message.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ExchangeException(e);
        } finally {
            //remove processed updates
            updated.clear();
            removed.clear();
        }
    }

    /**
     * The save create method provides ews specific processes to deal with new item
     * creation.
     *
     * @param item
     *            ContentItem - The item to save.
     * @param properties
     *            HashMap<Property,Object> The properties to save.
     * @return CreateItemRequest An ews request object to save this item for the first
     *         time.
     */
    private CreateItemRequest saveCreate(ContentItem item, HashMap<Property, Object> properties) {
        //build recipients from updated properties expressed as ews compatible recipient objects
        Recipient[] to, cc, bcc;
        // Items without recipient support get no recipient properties.
        to = cc = bcc = null;
        // Recipients come from the item's recipient lists, not from the updated properties, so
        // they are sent on create even if they were never marked as updated.
        if (IRecipientSupport.class.isInstance(item)) {
            IRecipientSupport recipients_item = (IRecipientSupport) item;
            to = recipients_item.getRecipients(Recipient.Type.TO);
            cc = recipients_item.getRecipients(Recipient.Type.CC);
            bcc = recipients_item.getRecipients(Recipient.Type.BCC);
        }

        //create new create item request
        CreateItemRequest request = new CreateItemRequest();

        //if an appointment, don't send invitations
        if (item.getMessageClass().equals(MessageClass.APPOINTMENT)) {
            // A new appointment is saved without inviting attendees; any other item is saved and
            // not sent.
            request.setMeetingInvitations("SendToNone");
        } else {
            //all other create actions just save
            request.setMessageDisposition("SaveOnly");
        }

        //add any additional properties handled slighty differently.

        //If there is a recipient field listed save this properly.
        if ((to != null) && (to.length > 0)) {
            // Empty lists are left out, so the request has no empty recipient element.
            properties.put(EwsProperty.TO_RECIPIENTS, to);
        }
        if ((cc != null) && (cc.length > 0)) {
            properties.put(EwsProperty.CC_RECIPIENTS, cc);
        }
        if ((bcc != null) && (bcc.length > 0)) {
            properties.put(EwsProperty.BCC_RECIPIENTS, bcc);
        }

        //always include the parent id in the request
        request.setFolderId(item.getString(EwsProperty.PARENT_ID));

        //update request with properties
        request.setItemValues(properties);

        //set the message class
        request.setMessageClass(item.getMessageClass());

        //return the newly built ews request for saving this item
        return request;
    }

    /**
     * The update save method provides ews specific processes to deal with
     * existing item update.
     *
     * @param item
     *            ContentItem - The item being saved
     * @param updated_properties
     *            List<Property> - Updated properties to send
     * @param deleted_properties
     *            List<Property> - Deleted properties to process
     * @return UpdateItemRequest An ews request object to save this existing item.
     */
    private UpdateItemRequest saveUpdate(ContentItem item, List<Property> updated_properties, List<Property> deleted_properties) throws ExchangeException {
        //Use a generic property request
        UpdateItemRequest request = new UpdateItemRequest();

        //if an appointment don't send meeting invitations
        if (item.getMessageClass().equals(MessageClass.APPOINTMENT)) {
            // As with creation, an updated appointment sends no invitations and other items are
            // saved only.
            request.setMeetingInvitations("SendToNone");
        } else {
            request.setMessageDisposition("SaveOnly");
        }

        //update request with the item we wish to alter
        request.bindItem(item, getStoreProtocol());

        //update request with updated and deleted properties
        request.setUpdatedProperties(updated_properties);
        // Deleted properties are handed over as the live list.
        request.setDeletedProperties(deleted_properties);

        //return the newly built update request to save this item
        return request;
    }

    /**
     * Sends only READ_FLAG as an update, using the value already set on the message, and saves
     * without sending.
     */
    public void markRead(Message message) throws ExchangeException {
        //create a basic properties request
        UpdateItemRequest request = new UpdateItemRequest();

        //only the read flag is updated
        ArrayList<Property> properties = new ArrayList<Property>();
        properties.add(IMessage.READ_FLAG);

        //set item to update and the updated properties and don't send
        request.bindItem(message, getStoreProtocol());
        request.setUpdatedProperties(properties);
        request.setDeletedProperties(new ArrayList<Property>());
        request.setMessageDisposition("SaveOnly");

        try {
            //prepare and send to exchange
            request.buildEntity();
            HttpResponse response = getStoreProtocol().execute(request);

            //handle a generic success or fail
            BaseResponseHandler handler = new BaseResponseHandler("MarkRead");
            handler.handle(response);
        } catch (RequestException e) {
            // The ErrorItemNotFound code becomes NotFoundException for the message id.
            if (e.getCode().equals("ErrorItemNotFound")) {
                throw new NotFoundException("Could not find item " + message.getId());
            }
            throw new ExchangeException(e);
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
    }

    /**
     * Saves the message first so it has an id and a current change key, then sends it, keeping the
     * sent copy in the folder when one is given.
     */
    public void send(Message message, Folder folder) throws ExchangeException {
        //if a folder has been given assign the values
        if (folder != null) {
            // Set before the save, so a new message is created with this value.
            message.set(EwsProperty.SAVE_IN_FOLDER, folder.getId(), false);
        }

        //save the item message to make sure that it is saved and has an id
        save(message);

        //create a send item request
        SendItemRequest request = new SendItemRequest();

        //add the items id and change key
        request.setItemKeys(message.getId(), getStoreProtocol().getChangeKey(message.getId()));

        //if we have a folder specified, save the sent item there
        if (folder != null) {
            // When no folder is given, the request names no folder for the sent copy.
            request.setSaveFolderId(folder.getId());
        }

        try {
            //prepare and send the request
            request.buildEntity();
            HttpResponse response = getStoreProtocol().execute(request);

            if ((null != response) && (null != response.getEntity())) {
                //create an xml pull parser from the pool and tell it where to get xml from
                XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
                parser.setInput(response.getEntity().getContent(), null);

                //run through the returned xml processing it as we see things of interest
                int type = parser.next();
                while (XmlPullParser.END_DOCUMENT != type) {
                    if (type == XmlPullParser.START_TAG) {
                        //process the response for errors
                        if (parser.getName().equals("ResponseCode")) {
                            parser.next();
                            //very basic error handling, just interested in noerror at the moment
                            if (!parser.getText().equals("NoError")) {
                                throw new ExchangeException(parser.getText());
                            }
                        }
                    }
                    //advance the xml pull parser
                    type = parser.next();
                }
            } else {
                throw new ExchangeException("Expected response for send()");
            }
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
    }

    /**
     * Saves the item first so it has an id to serve as the attachment's parent.
     */
    public void addAttachment(ContentItem item, AttachmentSource source) throws ExchangeException, IOException {
        //save the item to make sure that it exists
        item.save();

        //create an attachment request
        CreateAttachment request = new CreateAttachment();
        request.setParentId(item.getId());
        request.setAttachmentSource(source);

        try {
            //prepare and send the request
            request.buildEntity();
            HttpResponse response = getStoreProtocol().execute(request);

            if ((null != response) && (null != response.getEntity())) {
                //create an xml pull parser from the pool and tell it where to get xml from
                XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
                parser.setInput(response.getEntity().getContent(), null);

                //run through the returned xml processing it as we see things of interest
                int type = parser.next();
                while (XmlPullParser.END_DOCUMENT != type) {
                    if (type == XmlPullParser.START_TAG) {
                        //process the response for errors
                        if (parser.getName().equals("ResponseCode")) {
                            parser.next();
                            //very basic error handling, just interested in noerror at the moment
                            if (!parser.getText().equals("NoError")) {
                                throw new ExchangeException(parser.getText());
                            }
                        } else
                            //on an attachment id, update the change key of the parent item
                            if (parser.getName().equals("AttachmentId")) {
                                // Adding an attachment changes the parent's change key; storing
                                // the new key keeps later sends and updates of the parent valid.
                                String change_key = parser.getAttributeValue("", "RootItemChangeKey");
                                getStoreProtocol().setChangeKey(item.getId(), change_key, item.getMessageClass());
                            }
                    }
                    //advance the xml pull parser
                    type = parser.next();
                }
            } else {
                throw new ExchangeException("Expected response for addAttachment()");
            }
        } catch (IOException e) {
            // IOException is passed up unwrapped, as the signature declares.
            throw e;
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
    }

    /**
     * Deletes the attachment by its own id; the item is used only in the not-found message.
     */
    public void deleteAttachment(ContentItem item, Attachment attachment) throws ExchangeException {
        //create a delete attachment request
        DeleteAttachment request = new DeleteAttachment();
        request.setAttachmentIds(new String[]{attachment.getId()});

        try {
            //prepare and execute the request, handling a generic success
            request.buildEntity();
            HttpResponse response = getStoreProtocol().execute(request);
            BaseResponseHandler handler = new BaseResponseHandler("DeleteAttachment");
            handler.handle(response);
        } catch (RequestException e) {
            if (e.getCode().equals("ErrorItemNotFound")) {
                throw new NotFoundException("Could not find item " + item.getId());
            }
            throw new ExchangeException(e);
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
    }

    /**
     * Streams the attachment reply through the progress wrapper and writes the decoded Content
     * into out, which is then closed.
     */
    public void writeAttachmentTo(Attachment attachment, OutputStream out, IProgress progress) throws ExchangeException, IOException {
        //create a get attachment request
        AttachmentRequest request = new AttachmentRequest();
        request.setAttachmentIds(new String[]{attachment.getId()});

        //basic progress notification
        if (progress != null) {
            progress.begin();
        }

        try {
            //prepare and execute request
            request.buildEntity();
            HttpResponse response = getStoreProtocol().execute(request);

            if ((null != response) && (null != response.getEntity())) {
                //create an xml pull parser from the pool and tell it where to get xml from
                XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
                // The entity length lets the progress wrapper report how much has been read;
                // progress may be null.
                parser.setInput(new ProgressInputStream(progress, response.getEntity().getContent(), response.getEntity().getContentLength()), null);

                //run through the returned xml processing it as we see things of interest
                int type = parser.next();
                while (XmlPullParser.END_DOCUMENT != type) {
                    if (type == XmlPullParser.START_TAG) {
                        //process the response for errors
                        if (parser.getName().equals("ResponseCode")) {
                            parser.next();
                            //very basic error handling, just interested in noerror
                            if (!parser.getText().equals("NoError")) {
                                throw new ExchangeException(parser.getText());
                            }
                        } else
                            //the content element holds the base64 encoded attachment
                            if (parser.getName().equals("Content")) {
                                parser.next();
                                // The whole base64 text is decoded in memory before it is written.
                                out.write(Base64.decode(parser.getText().getBytes()));
                                try {
                                    // The caller's stream is closed here once the content is
                                    // written.
                                    out.close();
                                } catch (IOException ex) {
                                    //ignored, the stream is done with either way
                                }
                            }
                    }
                    //advance the xml pull parser
                    type = parser.next();
                }
            } else {
                throw new ExchangeException("Expected response for send()");
            }
        } catch (Exception e) {
            throw new ExchangeException(e);
        } finally {
            //basic progress notification
            if (progress != null) {
                // Ended in every case, so each begin is paired with an end even on failure.
                progress.end();
            }
        }
    }

    /**
     * Creates a forward draft in the folder; nothing is sent.
     */
    public Message forward(Message message, Folder folder, ResponseValues response) throws ExchangeException {
        return respond("ForwardItem", message, folder, response);
    }

    public Message reply(Message message, boolean all, Folder folder, ResponseValues response) throws ExchangeException {
        // Both reply kinds share respond and differ only in the response type name.
        return respond(all ? "ReplyAllToItem" : "ReplyToItem", message, folder, response);
    }

    /**
     * Builds a reply or forward draft saved in the folder, and returns a new Message that holds
     * only the id of the created item. The folder must not be null.
     */
    private Message respond(String responseType, Message message, Folder folder, ResponseValues response) throws ExchangeException {
        //obtain the messages id and key
        String id = message.getId();
        // The change key for this id must already be stored, by an earlier save or fetch.
        String change_key = getStoreProtocol().getChangeKey(id);

        //create a base request for replying to this message
        CreateReplyForwardItem request = new CreateReplyForwardItem();
        request.setResponseType(responseType);
        request.setFolderId(folder.getId());

        //send the original item information
        request.setReferenceItem(id, change_key);

        //set response values
        request.setResponseValues(response);

        //save only, don't send
        request.setMessageDisposition("SaveOnly");

        try {
            //prepare and execute request
            request.buildEntity();
            HttpResponse xml_response = getStoreProtocol().execute(request);

            if ((null != xml_response) && (null != xml_response.getEntity())) {
                //create an xml pull parser from the pool and tell it where to get xml from
                XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
                parser.setInput(xml_response.getEntity().getContent(), null);

                //create the new reply message
                Message reply = new Message(this);

                //run through the returned xml processing it as we see things of interest
                int type = parser.next();
                while (XmlPullParser.END_DOCUMENT != type) {
                    if (type == XmlPullParser.START_TAG) {
                        //process the response for errors and establish the references
                        if (parser.getName().equals("ResponseCode")) {
                            parser.next();
                            //very basic error handling, just interested in noerror at the moment
                            if (!parser.getText().equals("NoError")) {
                                throw new ExchangeException(parser.getText());
                            }
                        } else
                            //captures the item id of the reply item
                            if (parser.getName().equals("ItemId")) {
                                String new_id = parser.getAttributeValue("", "Id");
                                String new_change_key = parser.getAttributeValue("", "ChangeKey");
                                //initialise reply now it is available to us
                                reply.set(IItem.ID, new_id, false);
                                // The reply is always recorded with the NOTE message class,
                                // whatever the source item is.
                                getStoreProtocol().setChangeKey(new_id, new_change_key, MessageClass.NOTE);
                            }
                    }
                    //advance the xml pull parser
                    type = parser.next();
                }
                // If the reply has no ItemId, the returned message has no id.
                return reply;
            } else {
                throw new ExchangeException("Expected response for send()");
            }
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
    }

    /**
     * Asks the server for the message's IsRead and keeps it on the message.
     */
    public boolean getReadFlag(Message message) throws ExchangeException {
        Boolean read = fetch(message, new Property[0]).get(Boolean.class, IMessage.READ_FLAG);
        message.set(IMessage.READ_FLAG, read, false);
        return read != null && read.booleanValue();
    }

    /**
     * Gets the item attachment and returns the item it holds, as its own item class.
     */
    public ContentItem getEmbeddedAttachment(Attachment attachment,
                                             Property[] properties) throws ExchangeException {
        AttachmentRequest request = new AttachmentRequest();
        request.setAttachmentIds(new String[]{attachment.getId()});
        final ContentItem[] embedded = new ContentItem[1];
        final ItemValueResponseHandler items = new ItemValueResponseHandler("GetAttachment", (CalendarItemProtocol) this, new HashMap<ExtendedPropertyKey, Property>());
        try {
            request.buildEntity();
            HttpResponse response = getStoreProtocol().execute(request);
            new BaseResponseHandler("GetAttachment") {
                @Override
                protected void handle(XmlPullParser parser) throws XmlPullParserException, IOException {
                    // The item is the element inside ItemAttachment that follows its Name.
                    boolean inAttachment = false;
                    while (embedded[0] == null && parser.next() != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                        String name = parser.getName();
                        if (name.equals("ItemAttachment")) {
                            inAttachment = true;
                        } else if (inAttachment && !name.equals("AttachmentId") && !name.equals("Name")
                                && !name.equals("ContentType") && !name.equals("ContentId") && !name.equals("Size")) {
                            embedded[0] = items.parseItem(parser, name);
                        }
                    }
                }
            }.handle(response);
        } catch (RequestException e) {
            throw new ExchangeException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
        if (embedded[0] == null) {
            throw new NotFoundException("Could not find an item in attachment " + attachment.getId());
        }
        return embedded[0];
    }
}
