/*
 * Reads and writes mail items in a MAPI message store for the generic content API. Each operation
 * takes the folder and message ids (FID, MID) kept on a ContentItem, Message or Attachment, opens
 * the matching MAPI objects through the backing IMsgStore, does its work, and releases what it
 * opened in a finally block. Properties are translated both ways through StoreProtocol
 * (getProptags, convertProperty, getStoreValue) and PropValueToApiMap. save writes pending changes
 * and assigns ids to new messages, and send and addAttachment save first so the item has a MID. An
 * ATTACH_NUM value on an item marks it as the embedded message of that attachment, and the read
 * paths then open that embedded message instead of the parent.
 */
package com.selraria.exchange.mapi;

import com.selraria.exchange.AttachmentSource;
import com.selraria.exchange.AttachmentType;
import com.selraria.exchange.EnumProperty;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAttachment;
import com.selraria.exchange.IItem;
import com.selraria.exchange.IProgress;
import com.selraria.exchange.IRecipientSupport;
import com.selraria.exchange.NotFoundException;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.ResponseValues;
import com.selraria.exchange.internal.Attachment;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.Message;
import com.selraria.exchange.protocol.AbstractContentProtocol;
import com.selraria.mapi.AccessFlag;
import com.selraria.mapi.AdrList;
import com.selraria.mapi.CopyFlag;
import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.IAttach;
import com.selraria.mapi.IMapiFolder;
import com.selraria.mapi.IMapiProp;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.IMessage;
import com.selraria.mapi.IMsgStore;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.OpenModeFlag;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.ReadFlag;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.SaveFlag;
import com.selraria.shared.IProptag;
import com.selraria.util.ByteBuffer;
import com.selraria.util.StringUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements a Mapi API for working with MAPI items
 * 
 */
class ContentProtocol extends AbstractContentProtocol<StoreProtocol> {

	/**
	 * Proptag wrappers for raw tags kept on items: send writes SENT_EID, and getAttachments stores
	 * ATTACH_NUM and ATTACH_SIZE, which the attachment and embedded-item methods read back.
	 */
	private static final Property SENT_EID = new Proptag(0x674000FB);
	private static final Property ATTACH_NUM = new Proptag(IProptag.PR_ATTACH_NUM);
	private static final Property ATTACH_SIZE = new Proptag(IProptag.PR_ATTACH_SIZE);
	
	/**
	 * Constructor
	 * 
	 * @param store the backing StoreProtocol object
	 */
	ContentProtocol(StoreProtocol store) {
		super(store);
	}
	
	/**
	 * Every operation below opens its folders and messages from this store, which is owned by the
	 * StoreProtocol.
	 */
	private IMsgStore getMapiStore() {
		return getStoreProtocol().getBackingStore();
	}

	
	/**
	 * Loads the requested properties onto the item in a single getProps call, using the FID and
	 * MID already on the item. When ATTACH_NUM is present, the embedded message of that attachment
	 * is read instead of the parent.
	 */
	public void getProperties(ContentItem item, Property[] props) throws ExchangeException {	
		long fid = item.get(Long.class, FolderProtocol.FID).longValue();
		long mid = item.get(Long.class, FolderProtocol.MID).longValue();
		// -1 is the default meaning "not an embedded item"; getEmbeddedAttachment stores the real
		// number on the items it creates.
		int attachNum = item.getInt(ATTACH_NUM, -1);
		
		IMessage msg = null;
		IAttach attach = null;
		IMessage embedded = null;

		try {
			// Read-only is enough because nothing is written back.
			msg = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_ONLY);

			// open the embedded item, if necessary
			IMessage target = msg;
			// The attachment and embedded message must stay open until finally, because target
			// refers to the embedded message while getProps runs.
			if (-1 != attachNum) {
				attach = msg.openAttachment(attachNum);
				embedded = attach.getEmbedded(AccessFlag.NONE);
				target = embedded;
			}

			// get the properties
			int[] tags = getStoreProtocol().getProptags(target, props);
			// Tags were resolved against target, the object actually read, so they match the
			// embedded message when there is one.
			PropValue pv = new PropValue();
			target.getProps(tags, pv);
			
			// convert
			item.setProperties(pv.convert(new PropValueToApiMap(getStoreProtocol())));
		}
		catch (MapiException e) {
			// The method name is prefixed so the wrapping exception shows which call failed.
			throw new ExchangeException(getClass().getName() + ".getProperties", e);
		}
		finally {
			// Release runs from the innermost object outward: embedded message, then its
			// attachment, then the parent message.
			if (embedded != null)
				embedded.release();
			if (attach != null)
				attach.release();
			if (msg != null)
				msg.release();
		}
	}
	
	/**
	 * Writes pending changes to the store, creating the message in folder FID when the item has no
	 * ID yet. The steps run in a fixed order: ordinary properties in one setProps, then deletions,
	 * then streamed large bodies, then recipients, and for a new message, the ids last. Each step
	 * that writes is followed by saveChanges.
	 */
	public void save(ContentItem item) throws ExchangeException {
		Object id = item.get(IItem.ID);
		long fid = item.get(Long.class, FolderProtocol.FID).longValue();
		// An absent RECIPS_MODIFIED counts as false, so recipients are rewritten only when the
		// flag is set.
		Boolean modified = item.get(Boolean.class, IRecipientSupport.RECIPS_MODIFIED);
		if (modified == null)
			modified = false;
		// Both lists are cleared in the finally block whether or not the save succeeds.
		List<Property> removed = item.getRemoved();
		List<Property> modProps = item.getUpdated();
		
		// Don't save anything if there are no updated properties, etc
		if (id == null && modProps.size() == 0 && !modified)
			return;
		// A new item is skipped when it has no updates and no recipient change, whatever its
		// removals. An existing item is skipped only when it has no updates, no removals and no
		// recipient change.
		if (id != null && modProps.size() == 0 && removed.size() == 0 && !modified)
			return;
		
		IMsgStore mapiStore = getMapiStore();
		IMapiFolder folder = null;
		IMessage msg = null;

		try {
			// if the message has an id, then open it
			if (id == null) {
				// A new message is created in the folder given by FID; that folder is released in
				// finally together with the message.
				folder = mapiStore.openFolder(fid);
				msg = folder.createMessage(false);
			} else
				msg = mapiStore.openMessage(fid, ((Long)id).longValue(), OpenModeFlag.READ_WRITE, modified);

			// get the propertys and set values
			Property[] props = modProps.toArray(new Property[0]);
			// tags[i] belongs to props[i]; the loop below depends on this parallel order.
			int[] tags = getStoreProtocol().getProptags(msg, props);
			PropValue pv = new PropValue();
			
			// These hold bodies that are kept out of the batched setProps and written after it.
			String text = null;
			byte[] html = null;
			for (int i = 0; i < props.length; i++) {
				// A null value is skipped, so a property updated to null is not written at all.
				Object value = item.get(props[i]);
				if (value == null)
					continue;
				
				// the text body and a large HTML body are set separately
				if (IProptag.PR_BODY == tags[i]) {
					text = (String)value;
					continue;
				}
				else if (IProptag.PR_HTML == tags[i]) {
					// A String HTML body is turned into bytes with the platform default charset
					// before the size check.
					if (String.class.isInstance(value))
						value = ((String)value).getBytes();
					// Only byte bodies over 2048 bytes are streamed. For example, a 3000-byte HTML
					// body is held back for stream(), while a 500-byte one goes into pv like any
					// other property.
					if (byte[].class.isInstance(value) && ((byte[])value).length > 2048) {
						html = (byte[])value;
						continue;
					}
				}
				
				// convert values for enums
				if (props[i].isEnum()) {
					// Enum properties are mapped to the store's native value before they are set.
					EnumProperty val = (EnumProperty)props[i];
					value = getStoreProtocol().getStoreValue(val, (Enum)value);
				}
				
				// pv collects every ordinary property so that one setProps call writes them all.
				pv.set(tags[i], value);
			}
			
			// set the text body, if it is short enough
			if (text != null && text.length() <= 1024)
				pv.set(IProptag.PR_BODY, text);
			// setProps and its save are skipped when pv is empty, for example when only a long
			// body, removals or recipients changed.
			if (pv.count() > 0) {
				msg.setProps(pv);
				// KEEP_OPEN_READWRITE keeps msg usable for the deletions, streams and recipient
				// changes that follow.
				msg.saveChanges(SaveFlag.KEEP_OPEN_READWRITE);
			}
			
			// remove any propertys as necessary
			if (removed.size() > 0) {
				// Removals are resolved to tags only after the sets, and saved separately.
				int[] removeTags = getStoreProtocol().getProptags(msg, removed.toArray(new Property[0]));
				msg.deleteProps(removeTags);
				msg.saveChanges(SaveFlag.KEEP_OPEN_READWRITE);
			}
			
			// stream a large HTML body, if necessary
			if (html != null)
				stream(msg, IProptag.PR_HTML, html);
			// a text body too long to be set is streamed as well
			if (text != null && text.length() > 1024)
				stream(msg, IProptag.PR_BODY, StringUtility.getUTFBytes(text));

			// set the recipients if necessary
			if (modified && IRecipientSupport.class.isInstance(item)) {
				// Each recipient on the item becomes one row of adrList, which is applied with a
				// single modifyRecipients call.
				Recipient[] recips = ((IRecipientSupport)item).getRecipients();
				AdrList adrList = new AdrList();
				for (Recipient recip : recips) {
					PropValue recipPv = new PropValue();
					
					// get recip info
					String name = recip.getEmail().getName();
					String address = recip.getEmail().getAddress();
					if (name == null)
						name = address;
					
					// create the recip
					recipPv.setString(IProptag.PR_DISPLAY_NAME, name);
					// A null display name falls back to the address. An address containing '@'
					// gets address type SMTP, and any other address gets EX.
					if (address.indexOf('@') != -1)
						recipPv.setString(IProptag.PR_ADDRTYPE, "SMTP");
					else
						recipPv.setString(IProptag.PR_ADDRTYPE, "EX");
					recipPv.setString(IProptag.PR_EMAIL_ADDRESS, address);
					
					// set the recip type
					int type = IProptag.MAPI_TO;
					// A recipient type other than TO, CC or BCC keeps the MAPI_TO default.
					switch(recip.getType()) {
						case TO:
							type = IProptag.MAPI_TO;
							break;
						case BCC:
							type = IProptag.MAPI_BCC;
							break;
						case CC:
							type = IProptag.MAPI_CC;
							break;
					}
					recipPv.setInt(IProptag.PR_RECIPIENT_TYPE, type);
					adrList.add(recipPv);
				}
				// rows the message had past the new list are deleted
				if (msg.getRecipients() != null)
					for (PropValue old : msg.getRecipients().getValues())
						if (old.getInt(IProptag.PR_ROWID) >= recips.length) {
							// The added row carries only PR_ROWID. For example, with two new
							// recipients and old rows numbered 0 to 3, entries are added for rows
							// 2 and 3.
							PropValue gone = new PropValue();
							gone.setInt(IProptag.PR_ROWID, old.getInt(IProptag.PR_ROWID));
							adrList.add(gone);
						}
				
				// save the message
				msg.modifyRecipients(adrList);
				// After the save, RECIPS_MODIFIED is reset, so a later save without recipient
				// changes skips this block.
				msg.saveChanges(SaveFlag.FORCE_SAVE);
				item.set(IRecipientSupport.RECIPS_MODIFIED, Boolean.FALSE, false);
			}

			// set this message id, now that we've saved it
			if (id == null) {
				// A new message has an MID only after its first save. ID and MID are set to that
				// MID, and FID to the creating folder, so later calls reopen the same message.
				long mid = msg.getMid();
				item.set(IItem.ID, Long.valueOf(mid), false);
				item.set(FolderProtocol.MID, Long.valueOf(mid), false);
				item.set(FolderProtocol.FID, Long.valueOf(fid), false);
			}
		}
		catch (MapiException e) {
			throw new ExchangeException(e);
		}
		finally {
			// Runs even when a step above threw.
			modProps.clear();
			removed.clear();
			
			if (msg != null)
				msg.release();
			if (folder != null)
				folder.release();
		}
	}
	
	/**
	 * Writes a large value through a stream on the property.
	 */
	private void stream(IMessage msg, int tag, byte[] body) throws MapiException, ExchangeException {
		// Copies body into the property's output stream in 2048-byte chunks, then saves with
		// KEEP_OPEN_READWRITE so that save() can keep using msg. For example, a 5000-byte body
		// goes out as writes of 2048, 2048 and 904 bytes.
		OutputStream os = msg.getOutputStream(tag);
		ByteArrayInputStream bis = new ByteArrayInputStream(body);
		byte[] buf = new byte[2048];
		int size = -1;
		try {
			while (-1 != (size = bis.read(buf))) {
				os.write(buf, 0, size);
			}
			os.flush();
			// The stream is closed before saveChanges, so the written data is in place when the
			// message is saved.
			os.close();
			
			msg.saveChanges(SaveFlag.KEEP_OPEN_READWRITE);
		}
		catch (IOException e) {
			// Only IOException is wrapped here; a MapiException propagates to save, which wraps
			// it.
			throw new ExchangeException(e);
		}
	}
	
	/**
	 * Deletes the message by MID from its folder. A NotFound error becomes a NotFoundException, so
	 * callers can tell a missing message from other failures.
	 */
	public void delete(ContentItem item) throws ExchangeException {
		long fid = item.get(Long.class, FolderProtocol.FID).longValue();
		long mid = item.get(Long.class, FolderProtocol.MID).longValue();

		// delete this message
		IMapiFolder folder = null;
		try {
			folder = getMapiStore().openFolder(fid);
			folder.deleteMessages(new long[] { mid });
		}
		catch (MapiException e) {
			// Any other MAPI error is wrapped as an ExchangeException.
			if (ErrorInfo.NotFound.equals(e.getErrorInfo())) {
				throw new NotFoundException("Could not open message to delete.");
			}
			throw new ExchangeException(e);
		}
		finally {
			if (folder != null)
				folder.release();
		}
	}
	
	/**
	 * 
	 * @see com.selraria.exchange.protocol.AbstractContentProtocol#send(com.selraria.exchange.internal.Message, 
	 * 	com.selraria.exchange.internal.Folder)
	 */
	public void send(Message item, Folder sentTo) throws ExchangeException {
		// With a target folder, SENT_EID is set before save() so it is written together with the
		// item's other pending changes.
		if (sentTo != null) {
			// If this message is meant to go in a folder after being sent,
			// the folder id needs to be set in the SENT_EID property
			ByteBuffer eidEx = new ByteBuffer(true);
			// The value is laid out as one flag byte, the folder id as a long, then a zero long
			// and a zero int, which makes 21 bytes in all.
			eidEx.writeByte((byte)0x01);
			// The folder's string id is parsed as a long; a non-numeric id throws
			// NumberFormatException before anything is saved.
			eidEx.writeLong(Long.parseLong(sentTo.getId()));
			eidEx.writeLong(0);
			eidEx.writeInt(0);
			
			// set the SENT_EID
			item.set(SENT_EID, eidEx.pack());
		}
		// Saving first gives a new message its MID and writes all pending changes, so the message
		// that is submitted matches the item.
		this.save(item);
		
		long fid = item.get(Long.class, FolderProtocol.FID).longValue();
		long mid = item.get(Long.class, FolderProtocol.MID).longValue();
		IMessage message = null;
		
		// send the message
		try {
			message = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_WRITE);
			message.submitMessage();
		}
		catch (MapiException e) {
			if (ErrorInfo.NotFound.equals(e.getErrorInfo())) {
				throw new NotFoundException("Cannot open item " + mid + " in folder " + fid, e);
			}
			
			throw new ExchangeException(e.getMessage());
		}
		finally {
			if (message != null)
				message.release();
		}
	}

	 /**
	  * Reads one property as a string, from the embedded message when ATTACH_NUM is set. If
	  * getProps returns no value, and the error slot for the tag holds NotFound with a positive
	  * result or OutOfMemory with a result of 0, the value is read through a stream by
	  * getContentBody. In any other case the direct value, or null, is returned.
	  */
	 public String getPropertyContent(ContentItem item, Property property) throws ExchangeException {
		long fid = item.get(Long.class, FolderProtocol.FID).longValue();
		long mid = item.get(Long.class, FolderProtocol.MID).longValue();
		int attachNum = item.getInt(ATTACH_NUM, -1);
		
		IMapiProp prop = null;
		IMessage msg = null;
		IAttach attach = null;
		IMessage embedded = null;

		try {
			msg = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_ONLY);
			
			// open the embedded item, if necessary
			int tag = getStoreProtocol().convertProperty(msg, property);
			IMessage target = msg;
			if (-1 != attachNum) {
				attach = msg.openAttachment(attachNum);
				embedded = attach.getEmbedded(AccessFlag.NONE);
				target = embedded;
			}
			
			// get the content value
			int[] tags = new int[] { tag };
			PropValue propValue = new PropValue();
			int result = target.getProps(tags, propValue);
			// Keeps the property id in the upper 16 bits and replaces the lower 16 type bits with
			// PT_ERROR; the error code for the property is looked up under this tag below.
			int error = (tag & 0xffff0000) | IProptag.PT_ERROR;

			// See if there is a large property
			Object raw = propValue.get(tag);
			// the HTML body comes back as bytes, decoded as the save path encoded it
			String value = byte[].class.isInstance(raw) ? new String((byte[])raw) : (String)raw;
			// The -1 default stands for "no error value returned" and matches neither error code
			// checked below.
			int errorValue = propValue.getInt(error, -1);
			
			// If it is a large property, get the value separately
			if (null == value && result > 0 && errorValue == ErrorInfo.NotFound.getCode()) {
				// Both branches stream the property in the same way; they differ only in which
				// pair of result and error code triggers the read.
				value = getContentBody(target, tag);
			}
			else if (null == value && 0 == result && errorValue == ErrorInfo.OutOfMemory.getCode()) {
				value = getContentBody(target, tag);
			}
			return value;
		}
		catch (MapiException e) {
			// Both exception types are reported under the getContentBody name.
			throw new ExchangeException(getClass().getName() + ".getContentBody", e);
		}
		catch (IOException e) {
			throw new ExchangeException(getClass().getName() + ".getContentBody", e);
		}
		finally {
			if (embedded != null)
				embedded.release();
			if (attach != null)
				attach.release();
			if (msg != null)
				msg.release();
		}
	}
	
	/**
	 * Reads the whole property through an input stream in 1024-byte chunks into a growing buffer,
	 * then decodes it. A PT_UNICODE tag is decoded as UTF-16LE and any other tag as US-ASCII,
	 * falling back to the platform default if the charset is unsupported. For example, 6 bytes
	 * read for a unicode tag give a 3-character string.
	 */
	private String getContentBody(IMessage msg, int tag) throws MapiException, IOException {
		String encoding = "US-ASCII";
		// The low 16 bits of a tag are its type.
		if (IProptag.PT_UNICODE == ((tag) & 0x0000FFFF))
			encoding = "UTF-16LE";
		
		// the blob might be large
		ByteBuffer blob = new ByteBuffer(false);
		// The stream is opened outside the try, so a failure here leaves nothing to close.
		InputStream is = msg.getInputStream(tag);
		byte[] buf = new byte[1024];
		
		int size = -1;
		try {
			while (-1 != (size = is.read(buf))) {
				blob.writeBytes(buf, 0, size);
			}
			
			// the data might be in unicode or US-ASCII
			byte[] contents = blob.pack();
			String content;
			try {
				content = new String(contents, encoding);
			}
			catch (UnsupportedEncodingException e) {
				content = new String(contents);
			}
			return content;
		}
		finally {
			// The stream is closed even when reading or decoding throws, and a failure to close is
			// ignored so it cannot hide the return value.
			if (is != null)
				try {is.close();} catch (IOException e) {}
		}
	}
	
	/**
	 * Uses the cached Message.FLAGS when it is present; otherwise it reads PR_MESSAGE_FLAGS once
	 * from the store and caches it on the message.
	 */
	public boolean getReadFlag(Message msg) throws ExchangeException {	
		Integer flags = msg.get(Integer.class, Message.FLAGS);
		
		// get it if the flags haven't already been set
		if (flags != null) {
			// Bit 0 is the read bit: flags 5 mean read, and flags 4 mean unread.
			if (1 == (1 & (flags.intValue())))
				return true;
			else
				return false;
		}

		long fid = msg.get(Long.class, FolderProtocol.FID).longValue();
		long mid = msg.get(Long.class, FolderProtocol.MID).longValue();
		IMessage message = null;
		
		// get the message
		try {
			message = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_ONLY);

			// get the message flags to determine if it has been read or not
			int[] tags = {IProptag.PR_MESSAGE_FLAGS};
			PropValue pv = new PropValue();
			message.getProps(tags, pv);
			// The value is cached on msg below, so later calls skip the store.
			flags = pv.getInt(tags[0]);
			
			// cache this value so we don't query again
			msg.set(Message.FLAGS, flags, false);
			
			return (1 == (1 & flags));
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage());
		}
		finally {
			if (message != null)
				message.release();
		}
	}

	/**
	 * Does nothing unless READ_FLAG has been set on the message. True sets the read flag in the
	 * store, and false clears it.
	 */
	public void markRead(Message msg) throws ExchangeException {
		Boolean read = msg.get(Boolean.class, Message.READ_FLAG);
		if (read == null)
			return;
		
		long fid = msg.get(Long.class, FolderProtocol.FID).longValue();
		long mid = msg.get(Long.class, FolderProtocol.MID).longValue();
		IMessage message = null;
		
		// Mark the message as (un)read
		try {
			message = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_WRITE);
			// Opened read-write because setReadFlag changes the stored message.
			message.setReadFlag(read ? ReadFlag.READ : ReadFlag.CLEAR_READ_FLAG);
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage());
		}
		finally {
			if (message != null)
				message.release();
		}
	}

	/**
	 * Builds one Attachment for each row of the message's attachment table. FID, MID and the raw
	 * ATTACH_NUM are stored on each one, so that writeAttachmentTo, deleteAttachment and
	 * getEmbeddedAttachment can reopen the same attachment later.
	 */
	public IAttachment[] getAttachments(ContentItem item) throws ExchangeException {
		long fid = item.get(Long.class, FolderProtocol.FID).longValue();
		long mid = item.get(Long.class, FolderProtocol.MID).longValue();
		IMessage message = null;
		IMapiTable attachTable = null;
		
		try {
			// open the attachment table
			message = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_ONLY);
			attachTable = message.getAttachmentTable();
			final int[] properties = new int[] {IProptag.PR_ATTACH_METHOD, IProptag.PR_ATTACH_NUM, IProptag.PR_ATTACH_FILENAME, 
					IProptag.PR_ATTACH_LONG_FILENAME, IProptag.PR_ATTACH_HIDDEN, IProptag.PR_ATTACH_SIZE, IProptag.PR_ATTACH_MIME_TAG};
			// Rows carry only these columns, so every value read below must appear in this list.
			attachTable.setColumns(properties);
			SRowSet rows = new SRowSet();

			// read out the rows 32 at a time
			int numQueried = 0;
			int numAttachments = 0;
			// Rows are queried in batches of 32 until a query returns 0, and the returned counts
			// are summed. The loop below reads that many rows from rows. For example, 40
			// attachments give queries of 32, 8 and 0.
			while (0 != (numQueried = attachTable.queryRows(32, rows))) {
				numAttachments += numQueried;
			}
			
			// no attachments were found
			if (numAttachments == 0)
				return new IAttachment[0];
			
			// loop through rows and build attachments
			List<IAttachment> list = new ArrayList<IAttachment>();
			for (int i = 0; i < numAttachments; i++) {
				PropValue value = rows.getValue(i);
				int attachMethod = value.getInt(IProptag.PR_ATTACH_METHOD, 0);
				String filename = value.getString(IProptag.PR_ATTACH_FILENAME);
				String longFileName = value.getString(IProptag.PR_ATTACH_LONG_FILENAME);
				// When the long file name is missing, the short name is used for both.
				if (longFileName == null)
					longFileName = filename;
				
				// determine the attachment name
				Attachment attachment = new Attachment(filename, longFileName, this);
				
				Boolean isHidden = value.getBoolean(IProptag.PR_ATTACH_HIDDEN);
				if (isHidden != null)
					attachment.set(IAttachment.IS_HIDDEN, isHidden, false);
				// Attach methods other than by-value and embedded-message leave ATTACH_METHOD
				// unset.
				if (IProptag.ATTACH_BY_VALUE == attachMethod)
					attachment.set(IAttachment.ATTACH_METHOD, AttachmentType.BINARY, false);
				else if (IProptag.ATTACH_EMBEDDED_MSG == attachMethod)
					attachment.set(IAttachment.ATTACH_METHOD, AttachmentType.EMBEDDED, false);
				
				// ATTACH_SIZE is -1 when the size column is missing; writeAttachmentTo passes this
				// value to progress as the total.
				int attachSize = value.getInt(IProptag.PR_ATTACH_SIZE, -1);
				attachment.set(ATTACH_SIZE, Integer.valueOf(attachSize), false);			
				attachment.set(FolderProtocol.FID, Long.valueOf(fid), false);
				attachment.set(FolderProtocol.MID, Long.valueOf(mid), false);
				// The attachment number is copied as the row returns it, without conversion.
				attachment.set(ATTACH_NUM, value.get(IProptag.PR_ATTACH_NUM), false);
				attachment.set(IAttachment.MIME_TAG, value.getString(IProptag.PR_ATTACH_MIME_TAG), false);

		        list.add(attachment);
			}

	        return list.toArray(new Attachment[0]);
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage());
		}
		finally {
			if (attachTable != null)
				attachTable.release();
			if (message != null)
				message.release();
		}
	}
	
	/**
	 * 
	 * @see com.selraria.exchange.protocol.AbstractContentProtocol#writeAttachmentTo(com.selraria.exchange.internal.Attachment, 
	 * 	java.io.OutputStream, com.selraria.exchange.IProgress)
	 */
	public void writeAttachmentTo(Attachment attachment, OutputStream os, IProgress progress) throws ExchangeException, IOException {
		// Copies PR_ATTACH_DATA_BIN of the numbered attachment into os in 3096-byte chunks and
		// reports the running total against ATTACH_SIZE after each chunk. For example, 7000 bytes
		// read in full buffers report 3096, 6192 and then 7000. ATTACH_NUM must already be set, as
		// getAttachments does.
		long fid = attachment.get(Long.class, FolderProtocol.FID).longValue();
		long mid = attachment.get(Long.class, FolderProtocol.MID).longValue();
		int attachNum = attachment.getInt(ATTACH_NUM, -1);
		int attachSize = attachment.getInt(ATTACH_SIZE, -1);
		
		// make sure we knew the attachment number already
		if (-1 == attachNum) {
			throw new ExchangeException("Attachment number not recognized");
		}
		
		IMessage message = null;
		IAttach attach = null;
		InputStream is = null;
		
		try {
			message = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_WRITE);
			attach = message.openAttachment(attachNum);
			is = attach.getInputStream(IProptag.PR_ATTACH_DATA_BIN);
			
			// write the data to the output stream provided
			byte[] buf = new byte[3096];
			int size = -1;
			int numTransferred = 0;

			// begin is called before the first chunk, and end only after the whole copy succeeds.
			if (progress != null)
				progress.begin();
			
			while (-1 != (size = is.read(buf))) {
				os.write(buf, 0, size);
				numTransferred += size;
				if (progress != null)
					progress.progress(numTransferred, attachSize);
			}
			
			os.flush();
			if (progress != null)
				progress.end();
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage());
		}
		finally {
			if (is != null)
				try {is.close();} catch (IOException e) {}
			// The caller's stream is closed here whether the copy succeeded or failed.
			try {os.close();} catch (IOException e) {}
			if (attach != null)
				attach.release();
			if (message != null)
				message.release();
		}
	}

	/**
	 * 
	 * @see com.selraria.exchange.protocol.AbstractContentProtocol#moveTo(com.selraria.exchange.internal.ContentItem, 
	 * 	com.selraria.exchange.internal.Folder)
	 */
	public void moveTo(ContentItem item, Folder folder) throws ExchangeException {
		// A move: the message is removed from its source folder.
		moveTo(item, folder, true);
	}

	/* (non-Javadoc)
	 * @see com.selraria.exchange.protocol.AbstractContentProtocol#copyTo(com.selraria.exchange.internal.ContentItem, com.selraria.exchange.internal.Folder)
	 */
	public void copyTo(ContentItem item, Folder folder) throws ExchangeException {
		// The same path with move false, so the source message stays where it is.
		moveTo(item, folder, false);
	}	
	
	/**
	 * Copies message srcMID from its folder into the folder named by the target's FID through
	 * copyMessages; the move flag selects moving over copying. The item keeps its old FID and MID
	 * afterwards.
	 */
	private void moveTo(ContentItem item, Folder folder, boolean move) throws ExchangeException {
		long srcFID = item.get(Long.class, FolderProtocol.FID).longValue();
		long srcMID = item.get(Long.class, FolderProtocol.MID).longValue();
		long dstFID = folder.get(Long.class, FolderProtocol.FID).longValue();
		IMapiFolder srcFolder = null;
		IMapiFolder dstFolder = null;
		
		// open the two folders
		try {
			IMsgStore store = getMapiStore();
			srcFolder = store.openFolder(srcFID);
			dstFolder = store.openFolder(dstFID);

			// now move the item
			long srcMids[] = { srcMID };
			srcFolder.copyMessages(srcMids, dstFolder, move);
		}
		catch (MapiException e) {
			e.printStackTrace();
			throw new ExchangeException(e.getMessage());
		}
		finally {
			if (srcFolder != null)
				srcFolder.release();
			if (dstFolder != null)
				dstFolder.release();
		}		
	}
	
	/**
	 * 
	 * @see com.selraria.exchange.protocol.AbstractContentProtocol#addAttachment(com.selraria.exchange.internal.ContentItem, 
	 * 	com.selraria.exchange.AttachmentSource)
	 */
	public void addAttachment(ContentItem item, AttachmentSource attachment)
			throws ExchangeException, IOException {
		// item.save() runs first so that a new item has a MID to open. A binary source is streamed
		// into PR_ATTACH_DATA_BIN before its file name and method are set. Any other type is
		// treated as an embedded message copied from the source item.
		item.save();
		long fid = item.get(Long.class, FolderProtocol.FID).longValue();
		long mid = item.get(Long.class, FolderProtocol.MID).longValue();
		IMessage message = null;
		IAttach attachObj = null;
		IMessage source = null;
		IMessage embeddedMsg = null;
		IMsgStore store = getMapiStore();

		try {
			message = store.openMessage(fid, mid, OpenModeFlag.READ_WRITE);
			// The new attachment belongs to message and is committed only by the message save at
			// the end.
			attachObj = message.createAttachment();
			PropValue pv = new PropValue();
			if (AttachmentType.BINARY.equals(attachment.getType())) {
				pv.setString(IProptag.PR_ATTACH_FILENAME, attachment.getFilename());
				pv.setInt(IProptag.PR_ATTACH_METHOD, IProptag.ATTACH_BY_VALUE);

				// Set the attachment data
				OutputStream os = attachObj.getOutputStream(IProptag.PR_ATTACH_DATA_BIN);
				int size = -1;
				byte[] buf = new byte[1024];

				InputStream is = attachment.getInputStream();
				try {
					while (-1 != (size = is.read(buf))) {
						os.write(buf, 0, size);
					}
				}
				finally {
					// The source stream is closed only when the source asks for auto-close; the
					// attachment stream is always closed, also when copying fails, before the
					// properties are set.
					if (attachment.isAutoClose())
						is.close();
					os.close();
				}
				// The properties are set and saved after the data stream has been closed in the
				// finally block above.
				attachObj.setProps(pv);
				attachObj.saveChanges();
			}
			else {
				pv.setInt(IProptag.PR_ATTACH_METHOD, IProptag.ATTACH_EMBEDDED_MSG);
				
				// The item source must be a ContentItem with FID and MID set, because both values
				// are used to open it.
				ContentItem sourceItem = (ContentItem)attachment.getItemSource();
				source = store.openMessage(sourceItem.get(Long.class, FolderProtocol.FID).longValue(), 
						sourceItem.get(Long.class, FolderProtocol.MID).longValue(), OpenModeFlag.READ_ONLY);

				// copy the source contents to the new embedded message
				embeddedMsg = attachObj.getEmbedded(AccessFlag.CREATE);
				// Saving happens from the inside out: the embedded message first, then its
				// attachment, then the parent message.
				source.copyTo(null, embeddedMsg, CopyFlag.NO_REPLACE);
				embeddedMsg.saveChanges();
				attachObj.setProps(pv);
				attachObj.saveChanges();
			}
			
			// The parent save commits the new attachment together with the message.
			message.saveChanges();
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage(), e);
		}
		finally {
			// Release order is source, embedded message, attachment, then parent.
			if (source != null)
				source.release();
			if (embeddedMsg != null)
				embeddedMsg.release();
			if (attachObj != null)
				attachObj.release();
			if (message != null)
				message.release();
		}		
	}

	/**
	 * 
	 * @see com.selraria.exchange.protocol.AbstractContentProtocol#deleteAttachment(com.selraria.exchange.internal.ContentItem,
	 *	com.selraria.exchange.internal.Attachment)
	 */
	public void deleteAttachment(ContentItem item, Attachment attachment)
			throws ExchangeException {
		// Removes the attachment by its number and saves the parent; ATTACH_NUM must have been
		// set, as getAttachments does.
		long fid = item.get(Long.class, FolderProtocol.FID).longValue();
		long mid = item.get(Long.class, FolderProtocol.MID).longValue();
		int attachNum = attachment.getInt(ATTACH_NUM, -1);
		
		// make sure we knew the attachment number already
		if (-1 == attachNum) {
			throw new ExchangeException("Attachment number not recognized");
		}

		IMessage msg = null;
		try {
			msg = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_WRITE);
			// Attachment numbers come from getAttachments, so they refer to the table as it was
			// read then.
			msg.deleteAttachment(attachNum);
			msg.saveChanges();
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage());
		}
		finally {
			if (msg != null)
				msg.release();
		}
	}

	/**
	 * 
	 * @see com.selraria.exchange.protocol.AbstractContentProtocol#forward(com.selraria.exchange.internal.Message,
	 * 	com.selraria.exchange.internal.Folder, com.selraria.exchange.ResponseValues)
	 */
	public Message forward(Message message, Folder sentTo, ResponseValues response) throws ExchangeException {	
		// Creates a new message in sentTo's folder by copying a fixed list of tags from the
		// original. PR_SUBJECT is then set to "FW: " plus the original's normalized subject, or
		// just "FW: " when it has none, so "Budget" becomes "FW: Budget". The body and recipients
		// from response go onto the returned Message through its own setters, and no save is
		// called for them here.
		long fid = message.get(Long.class, FolderProtocol.FID).longValue();
		long mid = message.get(Long.class, FolderProtocol.MID).longValue();
		long sentToFid = sentTo.get(Long.class, FolderProtocol.FID).longValue();
		
		// The various MAPI objects
		IMessage messageToSend = null;
		IMessage sourceMessage = null;
		IMapiFolder folderWhereSent = null;
		
		// Thirteen raw tags copied as they stand; reply uses the same list.
		int propertiesToCopy[] = new int[] {
			0x0002000B,
			0x1000001F,
			0x0070001F,
			0x00170003,
			0x0FF80102,
			0x001A001F,
			0x0E1D001F,
			0x0023000B,
			0x00260003,
			0x10090102,
			0x0E1F000B,
			0x0E13000D,
			0x00360003
		};
		
		// The single property we're interested in from the original message
		int originalSubjectTag[] = new int[] {
			IProptag.PR_NORMALIZED_SUBJECT		
		};
		
		try {
			IMsgStore store = getMapiStore();
			folderWhereSent = store.openFolder(sentToFid);
			
			// Open the original message
			sourceMessage = store.openMessage(fid, mid, OpenModeFlag.READ_ONLY);
			
			// Grab the originals subject property
			PropValue origSubject = new PropValue();
			sourceMessage.getProps(originalSubjectTag, origSubject);
			
			// Get the properties that we're interested in copying
			messageToSend = folderWhereSent.createMessage(false);
			sourceMessage.copyProps(propertiesToCopy, messageToSend, CopyFlag.NONE);
			// KEEP_OPEN_READWRITE lets the subject be set on the same open message afterwards.
			messageToSend.saveChanges(SaveFlag.KEEP_OPEN_READWRITE);
			
			// Prepend FW: on to the message subject
			PropValue newSubject = new PropValue();
			if (origSubject.getString(originalSubjectTag[0]) != null) {
				newSubject.setString(IProptag.PR_SUBJECT, "FW: " 
					+ origSubject.getString(originalSubjectTag[0]));
			}
			else {
				newSubject.setString(IProptag.PR_SUBJECT, "FW: ");
			}
			messageToSend.setProps(newSubject);
			messageToSend.saveChanges();
			
			// Create a Message object to return
			Message newMsg = new Message(this);
			// The new message's MID serves as both MID and ID, so the returned Message points at
			// the message that was just created.
			newMsg.set(FolderProtocol.MID, Long.valueOf(messageToSend.getMid()), false);
			newMsg.set(FolderProtocol.FID, sentTo.get(FolderProtocol.FID));
			newMsg.set(IItem.ID, Long.valueOf(messageToSend.getMid()), false);
			
			// Set the body of the new message
			if (response.getNewBody() != null) {
				newMsg.setBody(response.getNewBody());
			}
			
			// Set the recipients (if there are any)
			Recipient recipientsToSet[] = response.getRecipients();
			// A null or empty recipient array adds no recipients.
			if (recipientsToSet != null && recipientsToSet.length > 0) {
				for (Recipient recipient : recipientsToSet) {
					newMsg.addRecipient(recipient);
				}
			}
			
			return newMsg;
		}
		catch (MapiException e) {
			throw new ExchangeException(e);
		}
		finally {
			if (messageToSend != null)
				messageToSend.release();
			if (sourceMessage != null)
				sourceMessage.release();
			if (folderWhereSent != null)
				folderWhereSent.release();
		}
	}
	
	/**
	 * 
	 * @see com.selraria.exchange.protocol.AbstractContentProtocol#reply(com.selraria.exchange.internal.Message, 
	 * 	boolean, com.selraria.exchange.internal.Folder, com.selraria.exchange.ResponseValues)
	 */
	public Message reply(Message message, boolean replyToAll, Folder sentTo, ResponseValues response) throws ExchangeException {	
		// Follows the same steps as forward, with the subject prefix "RE: " instead of "FW: ".
		long fid = message.get(Long.class, FolderProtocol.FID).longValue();
		long mid = message.get(Long.class, FolderProtocol.MID).longValue();
		long sentToFid = sentTo.get(Long.class, FolderProtocol.FID).longValue();
		
		// The various MAPI objects
		IMessage replyMessage = null;
		IMessage sourceMessage = null;
		IMapiFolder folderWhereSent = null;
		
		// Identical to forward's list of tags to copy.
		int propertiesToCopy[] = new int[] {
			0x0002000B,
			0x1000001F,
			0x0070001F,
			0x00170003,
			0x0FF80102,
			0x001A001F,
			0x0E1D001F,
			0x0023000B,
			0x00260003,
			0x10090102,
			0x0E1F000B,
			0x0E13000D,
			0x00360003
		};
		
		// The single property we're interested in from the original message
		int originalSubjectTag[] = new int[] {
			IProptag.PR_NORMALIZED_SUBJECT		
		};
		
		try {
			IMsgStore store = getMapiStore();
			folderWhereSent = store.openFolder(sentToFid);
			
			// Open the original message
			sourceMessage = store.openMessage(fid, mid, OpenModeFlag.READ_ONLY);
			
			// Grab the originals subject property
			PropValue origSubject = new PropValue();
			sourceMessage.getProps(originalSubjectTag, origSubject);
			
			// Get the properties that we're interested in copying
			replyMessage = folderWhereSent.createMessage(false);
			// Copies the tags from the original into the new reply before the subject is
			// overwritten.
			sourceMessage.copyProps(propertiesToCopy, replyMessage, CopyFlag.NONE);
			replyMessage.saveChanges(SaveFlag.KEEP_OPEN_READWRITE);
			
			// Prepend RE: on to the message subject
			PropValue newSubject = new PropValue();
			if (origSubject.getString(originalSubjectTag[0]) != null) {
				newSubject.setString(IProptag.PR_SUBJECT, "RE: " 
					+ origSubject.getString(originalSubjectTag[0]));
			}
			else {
				newSubject.setString(IProptag.PR_SUBJECT, "RE: ");
			}
			replyMessage.setProps(newSubject);
			replyMessage.saveChanges();
			
			// Create a Message object to return
			Message newMsg = new Message(this);
			newMsg.set(FolderProtocol.MID, Long.valueOf(replyMessage.getMid()), false);
			newMsg.set(FolderProtocol.FID, sentTo.get(FolderProtocol.FID), false);
			newMsg.set(IItem.ID, Long.valueOf(replyMessage.getMid()), false);
			
			// Set the body of the new message
			if (response.getNewBody() != null) {
				newMsg.setBody(response.getNewBody());
			}
			
			// Set the recipients (if there are any)
			Recipient recipientsToSet[] = response.getRecipients();
			if (recipientsToSet != null && recipientsToSet.length > 0) {
				for (Recipient recipient : recipientsToSet) {
					newMsg.addRecipient(recipient);
				}
			}
			
			return newMsg;
		}
		catch (MapiException e) {
			throw new ExchangeException(e);
		}
		finally {
			if (replyMessage != null)
				replyMessage.release();
			if (sourceMessage != null)
				sourceMessage.release();
			if (folderWhereSent != null)
				folderWhereSent.release();
		}
	}

	/**
	 * Opens the embedded message of the numbered attachment and reads the requested properties
	 * from it. An item is created from the PR_MESSAGE_CLASS value among the fetched properties,
	 * and gets the parent's FID and MID plus ATTACH_NUM.
	 */
	public ContentItem getEmbeddedAttachment(Attachment attachment, Property[] props) throws ExchangeException {
		// Bind to the original message
		long fid = attachment.get(Long.class, FolderProtocol.FID).longValue();
		long mid = attachment.get(Long.class, FolderProtocol.MID).longValue();
		int attachNum = attachment.getInt(ATTACH_NUM, -1);
		
		// Ensure that we have an attachment number set
		if (-1 == attachNum) {
			throw new ExchangeException("Attachment number not recognized");
		}
		
		// Open the embedded message on the server
		IMessage message = null;
		IAttach attach = null;
		IMessage embedded = null;
		
		try {
			message = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_ONLY);
			attach = message.openAttachment(attachNum);
			embedded = attach.getEmbedded(AccessFlag.NONE);
			
			// Get the propertys from the embedded message
			int[] tags = getStoreProtocol().getProptags(message, props);
			// The fetched values are read from embedded, not from the parent message.
			PropValue pv = new PropValue();
			embedded.getProps(tags, pv);
			
			// Convert the property to an API object
			PropValueToApiMap cvt = new PropValueToApiMap(getStoreProtocol());
			// The class string from the fetched properties decides which kind of item createItem
			// builds.
			String messageClass = pv.getString(IProptag.PR_MESSAGE_CLASS);
			ContentItem item = getStoreProtocol().createItem(messageClass);
			item.setProperties(pv.convert(cvt));
			item.set(FolderProtocol.FID, Long.valueOf(fid), false);
			item.set(FolderProtocol.MID, Long.valueOf(mid), false);
			// With ATTACH_NUM set, later getProperties and getPropertyContent calls on this item
			// read the embedded message.
			item.set(ATTACH_NUM, Integer.valueOf(attachNum));
			
			// Process recipients if applicable
			if (IRecipientSupport.class.isInstance(item)) {
				List<Recipient> recipientList = new ArrayList<Recipient>();
				for (PropValue val : embedded.getRecipients().getValues()) {
					String name = val.getString(IProptag.PR_DISPLAY_NAME);
					String smtpAddress = val.getString(IProptag.PR_SMTP_ADDRESS_W);
					String emailAddress = val.getString(IProptag.PR_SMTP_ADDRESS_A);
					// The wide SMTP address is preferred and the narrow one is the fallback. CC
					// and BCC map directly, and any other type becomes TO.
					int recipType = val.getInt(IProptag.PR_RECIPIENT_TYPE, IProptag.MAPI_TO);
					
					// Ensure the email address is not null
					if (smtpAddress == null)
						smtpAddress = emailAddress;
					// A recipient row with neither address is skipped. The collected recipients
					// are then marked read-only on the item.
					if (smtpAddress != null) {
						Recipient.Type type = Recipient.Type.TO;
						if (recipType == IProptag.MAPI_CC)
							type = Recipient.Type.CC;
						else if (recipType == IProptag.MAPI_BCC)
							type = Recipient.Type.BCC;
						
						// Add to the list of recipients
						recipientList.add(new Recipient(type, name, smtpAddress));
					}
				}
				
				// Put all of the recipients into the embedded item
				((IRecipientSupport)item).putAll(recipientList);
				
				// Set the embedded message as readonly
				item.set(com.selraria.exchange.IMessage.READONLY_RECIPIENTS, Boolean.TRUE);
			}
			
			return item;
		}
		catch (MapiException e) {
			// A NotFound error becomes a NotFoundException; any other error is wrapped as an
			// ExchangeException.
			if (ErrorInfo.NotFound.equals(e.getErrorInfo())) {
				throw new NotFoundException(e.getMessage());
			}
			throw new ExchangeException(e.getMessage());
		}
		finally {
			if (embedded != null)
				embedded.release();
			if (attach != null)
				attach.release();
			if (message != null)
				message.release();
		}
	}
}
