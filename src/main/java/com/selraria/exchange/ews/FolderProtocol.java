/*
 * Carries out folder and item operations against an Exchange Web Services server: each method
 * builds a request object, builds its body, sends it through the store protocol's execute, and
 * reads the XML reply with a pull parser. Item reads (getItem, getItems, getAppointments) turn the
 * requested properties into extended property keys and pass the reply to ItemValueResponseHandler,
 * which builds items bound to one shared CalendarItemProtocol. Several folder operations go
 * through send, which turns not-found codes into NotFoundException. getSubfolders caches child
 * arrays on folders; createFolder, copyTo and moveTo drop that cache on the parent or destination
 * folder so the next read asks the server again.
 */
package com.selraria.exchange.ews;

import com.selraria.exchange.ContainerClass;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAppointment;
import com.selraria.exchange.IChanges;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IMessage;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.NotFoundException;
import com.selraria.exchange.Property;
import com.selraria.exchange.http.XmlParserPool;
import com.selraria.exchange.internal.Appointment;
import com.selraria.exchange.internal.CalendarFolder;
import com.selraria.exchange.internal.Contact;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.MeetingRequest;
import com.selraria.exchange.internal.Message;
import com.selraria.exchange.internal.Task;
import com.selraria.exchange.protocol.AbstractFolderProtocol;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.Sort;
import com.selraria.ews.fields.ExtendedPropertyKey;
import com.selraria.ews.fields.PropertyMappingRegistry;
import com.selraria.request.CreateFolder;
import com.selraria.request.DeleteFolder;
import com.selraria.request.EwsRequest;
import com.selraria.request.FolderListParser;
import com.selraria.request.MoveFolderRequest;
import com.selraria.request.UpdateFolder;
import com.selraria.request.FindFolderRequest;
import com.selraria.request.MarkAsReadRequest;
import com.selraria.request.FindItem;
import com.selraria.request.DeleteItem;
import com.selraria.request.GetItem;
import com.selraria.request.MoveItemRequest;
import com.selraria.request.RequestException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FolderProtocol extends AbstractFolderProtocol<StoreProtocol> {
	/**
	 * Internal property under which getSubfolders and folderTree store a folder's child array; its
	 * presence is what makes getSubfolders skip the request.
	 */
	private static final EwsProperty SUBFOLDERS = new EwsProperty(
			"ews_subfolders_array", Property.Type.INTERNAL);
	/**
	 * Zero-length array handed to toArray only to fix the element type of the result.
	 */
	private static final Folder[] FOLDER_TEMPLATE = new Folder[0];
	/**
	 * One CalendarItemProtocol, built on the same store protocol, shared by every item that
	 * createItem makes and every reply handler below.
	 */
	private CalendarItemProtocol m_contentProtocol = null;

	public FolderProtocol(StoreProtocol protocol) {
		super(protocol);
		m_contentProtocol = new CalendarItemProtocol(protocol);
	}

	/**
	 * Sends a MoveFolder request with the copy flag set, so the source stays where it is; only the
	 * destination gains a child, so only its cached list is dropped.
	 */
	public void copyTo(Folder folder, Folder destFolder) throws ExchangeException {
		MoveFolderRequest request = new MoveFolderRequest();
		request.setCopy(true);
		request.setFolderId(destFolder.getId());
		request.setFolderIds(new String[] { folder.getId() });
		send(request, new BaseResponseHandler("CopyFolder"));
		destFolder.remove(SUBFOLDERS);
	}

	/**
	 * Creates the folder, then reads it back by the id the reply gives.
	 */
	public Folder createFolder(Folder parent, String name, ContainerClass containerClass)
			throws ExchangeException {
		CreateFolder request = new CreateFolder();
		request.setParentFolderId(parent.getId());
		request.setDisplayName(name);
		if (containerClass != null) {
			request.setFolderClass(containerClass.getContainerClass());
		}
		// A one-element array lets the anonymous handler hand the id back, since a local captured
		// by an inner class cannot be reassigned.
		final String[] id = new String[1];
		send(request, new BaseResponseHandler("CreateFolder") {
			@Override
			protected void handle(XmlPullParser parser) throws XmlPullParserException, IOException {
				// Stops at the first FolderId start tag; if the reply has none, id[0] stays null
				// and that null is what getFolder receives.
				while (id[0] == null && parser.next() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("FolderId")) {
						id[0] = parser.getAttributeValue("", "Id");
					}
				}
			}
		});
		// The parent's cached subfolder list no longer holds all of them.
		parent.remove(SUBFOLDERS);
		// The returned folder comes from a second request, not from the CreateFolder reply.
		return getStoreProtocol().getFolder(id[0]);
	}

	/**
	 * Sends a folder request and checks its reply; a missing folder gives NotFoundException.
	 */
	private void send(EwsRequest request, BaseResponseHandler handler) throws ExchangeException {
		try {
			// The body is built before execute, so execute always sends a complete request.
			request.buildEntity();
			handler.handle(getStoreProtocol().execute(request));
		} catch (RequestException ewsex) {
			// Both the folder and the item not-found codes become NotFoundException; any other
			// server code becomes a plain ExchangeException carrying the same message.
			if (ewsex.getCode().equals("ErrorFolderNotFound") || ewsex.getCode().equals("ErrorItemNotFound")) {
				throw new NotFoundException(ewsex.getMessage(), ewsex);
			}
			throw new ExchangeException(ewsex.getMessage(), ewsex);
		} catch (Exception ex) {
			throw new ExchangeException(ex.getMessage(), ex);
		}
	}

	/**
	 * Lists the items in the folder that fall in the date range from date1 to date2; every item
	 * the handler returns is cast to Appointment, and a failed cast is caught below and reported
	 * with the "FindItem:" prefix.
	 */
	public Appointment[] getAppointments(CalendarFolder folder,
			Property[] property, Date date1, Date date2)
			throws ExchangeException {
		FindItem request = new FindItem();
		request.setDateRange(date1, date2);
		request.setFolderId(folder.getId());
		Property[] props;
		if (property != null) {
			props = property;
		} else {
			// With no properties given, the request asks for message class, subject, creation time
			// and delivery time, the same set getItems uses.
			props = new Property[] { IContentItem.MESSAGE_CLASS,
					IContentItem.SUBJECT, IContentItem.CREATION_TIME,
					IMessage.DELIVERY_TIME };
		}
		// The keys become the requested fields, and the same map goes to the handler so it can
		// place returned values; because they come from a HashMap key set, their request order
		// does not follow the order of props.
		Map<ExtendedPropertyKey,Property> map = new HashMap<ExtendedPropertyKey,Property>();
		for (Property prop : props) {
			ExtendedPropertyKey.addProperty(prop, map);
		}			
		request.setExtendedProperties(map.keySet().toArray(new ExtendedPropertyKey[0]));

		ItemValueResponseHandler handler = new ItemValueResponseHandler("getAppointments",m_contentProtocol, map);	
		try {
			request.buildEntity();
			handler.handle(getStoreProtocol().execute(request));
			ArrayList<Appointment> apps = new ArrayList<Appointment>();
			for (ContentItem item : handler.getItems()) {
				apps.add((Appointment)item);
			} 
			return apps.toArray(new Appointment[0]);
		} catch (RequestException ewsex) {
			if (ewsex.getCode().equals("ErrorItemNotFound")) {
				throw new NotFoundException(ewsex.getMessage(), ewsex);
			}
			else {
				throw new ExchangeException(ewsex.getMessage(), ewsex);
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ExchangeException("FindItem:" + ex.getMessage(), ex);
		}		
	}

	public ContentItem getItem(Folder folder, String entryid,
			Property[] property) throws ExchangeException {
		// The reply body is asked for as HTML only when IContentItem.HTML is among the requested
		// properties; otherwise no body type is set.
		boolean withHtml = false; 
		// Peek into the properties to see if the body is a part of them.			
		if (property != null) {
			for (int idx = 0; idx < property.length; idx++) {
				if (property[idx].equals(IContentItem.HTML)) {					
					withHtml = true; 
					break;
				}
			}
		}
		GetItem req = new GetItem();
		req.setBaseShape("Default");

		req.setItemId(entryid);

		if (withHtml) {
			req.setBodyType("HTML");
		}
		Map<ExtendedPropertyKey,Property> map = new HashMap<ExtendedPropertyKey,Property>();
		if (property != null) {
			for (Property prop : property) {
				ExtendedPropertyKey.addProperty(prop, map);
			}
		}
		// Additional properties are set only when at least one property mapped to a key, so a null
		// or empty property array leaves the Default shape alone.
		if (map.size() > 0) {
			req.setAdditionalProperties(map.keySet()
					.toArray(new ExtendedPropertyKey[0]));
		}
		HttpResponse response = null;
		try {
			req.buildEntity();
			response = this.getStoreProtocol().execute(req);
			ItemValueResponseHandler handler = new ItemValueResponseHandler("GetItem", m_contentProtocol, map);
			handler.handle(response);
			ContentItem[] items = handler.getItems();
			// A reply without an error code but with no items still counts as not found, and the
			// message names the requested id.
			if (items.length == 0) {
				throw new NotFoundException("Could not find item " + entryid);	
			}
			else {
				return items[0];
			}
		} catch (RuntimeException ex) {
			// Before the runtime exception goes on unchanged, the rest of the reply body is read
			// so the connection behind it is not left holding unread data.
			if (response != null && response.getEntity() != null) {
				try {
					response.getEntity().consumeContent();
				} catch (IOException e) {
				}
			}
			throw ex;
		} catch (RequestException ewsex) {
			if (ewsex.getCode().equals("ErrorItemNotFound")) {
				throw new NotFoundException(ewsex.getMessage(), ewsex);
			}
			else {
				throw new ExchangeException(ewsex.getMessage(), ewsex);
			}					
		} catch (ExchangeException fmex) {
			throw fmex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ExchangeException(ex.getMessage(), ex);
		}
	}

	public ContentItem[] getItems(Folder folder, Property[] property, Filter filter,
			Sort sort) throws ExchangeException {
		// Passes -1 for both start and limit; start is raised to 0 below, while the limit goes to
		// setPaging unchanged.
		return getItems(folder, property, filter, sort, -1, -1);
	}

	public ContentItem[] getItems(Folder folder, Property[] property, Filter filter,
			Sort sort, int start, int limit) throws ExchangeException {
		// The folder's content count is handed to setPaging together with start and limit.
		int count = folder.getContentCount();

		if (start < 0) start = 0;

		FindItem findRequest = new FindItem();
		findRequest.setBaseShape("Default");
		findRequest.setFolderId(folder.getId());
		findRequest.setPaging(start, count, limit);

		if (filter != null) {
			// The filter becomes the request's query string only when one is given.
			findRequest.setQueryString(new FilterConverter("m", "t").write(filter));
		}

		if (sort != null) {
			// The sort direction maps to "Ascending" or "Descending", and the sorted field is
			// written by the registry's field writer for the sort property.
			findRequest.setSortOrder(
					(sort.getOrder().equals(Sort.Order.ASCENDING))
					? "Ascending" : "Descending", 
					PropertyMappingRegistry.getInstance()
						.getFieldWriter(sort.getProperty())
						);
		}

		// Replaces the Default shape set above, so the request asks for item ids plus the extended
		// properties listed below.
		findRequest.setBaseShape("IdOnly");
		Property[] props;
		if (property != null) {
			props = property;
		} else {
			props = new Property[] { IContentItem.MESSAGE_CLASS,
					IContentItem.SUBJECT, IContentItem.CREATION_TIME,
					IMessage.DELIVERY_TIME };
		}
		Map<ExtendedPropertyKey,Property> map = new HashMap<ExtendedPropertyKey,Property>();
		for (Property prop : props) {
			ExtendedPropertyKey.addProperty(prop, map);
		}			
		findRequest.setExtendedProperties(map.keySet().toArray(new ExtendedPropertyKey[0]));

		ItemValueResponseHandler handler = new ItemValueResponseHandler("getItems", m_contentProtocol, map);
		try {
			findRequest.buildEntity();
			handler.handle(getStoreProtocol().execute(findRequest));
			// Items come back in the order the handler read them from the reply.
			return handler.getItems();
		} catch (RequestException ewsex) {
			if (ewsex.getCode().equals("ErrorItemNotFound")) {
				throw new NotFoundException(ewsex.getMessage(), ewsex);
			}
			else {
				throw new ExchangeException(ewsex.getMessage(), ewsex);
			}
		} catch (Exception ex) {
			throw new ExchangeException(ex.getMessage(), ex);
		}
	}

	/**
	 * Reads the folder again and takes the asked properties from it.
	 */
	public void getProperties(Folder folder, Property[] property) throws ExchangeException {
		Folder read = getStoreProtocol().getFolder(folder.getId());
		// Values that read back as null are skipped, so the folder keeps whatever it held for
		// those properties.
		for (Property prop : property) {
			Object value = read.get(prop);
			if (value != null) {
				folder.set(prop, value, false);
			}
		}
	}

	public Folder[] getSubfolders(Folder folder, boolean nested,
			Property[] property) throws ExchangeException {
		// A cached array is returned without any request, whatever nested is; both traversals
		// cache only the direct children of this folder, so either call gives the same top level.
		Folder[] subfolders = folder.get(Folder[].class, SUBFOLDERS);
		if (subfolders != null) {
			return subfolders;
		}

		FindFolderRequest request = new FindFolderRequest();
		request.setParentFolderId(folder.getId());
		if (nested) {
			request.setTraversal(FindFolderRequest.TRAVERSAL_DEEP);
		} else {
			request.setTraversal(FindFolderRequest.TRAVERSAL_SHALLOW);
		}
		try {
			request.buildEntity();
			HttpResponse response = getStoreProtocol().execute(request);
			// A missing reply or reply body is reported with a message naming getItems().
			if (response == null || response.getEntity() == null)
				throw new ExchangeException(
						"Expected response for getItems()");

			XmlPullParser parser = XmlParserPool.getInstance()
					.newPullParser();
			parser.setInput(response.getEntity().getContent(), null);

			Folder[] folders = new Folder[0];
			// The loop ends only by returning at END_DOCUMENT or by an exception.
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					if (nested) {
						// A deep traversal returns one flat list of all descendants; folderTree
						// rebuilds the hierarchy from each entry's parent id.
						folders = folderTree(folder.getId(), folders);
					}
					// Save this so we don't have to get a second time.
					folder.set(SUBFOLDERS, folders, false);
					return folders;
				}
				if (eventType == XmlPullParser.START_TAG) {
					String currentTag = parser.getName();
					if (currentTag.equals("ResponseCode")) {
						parser.next();
						// Any response code other than NoError stops parsing, and the code text
						// becomes the exception message.
						if (!parser.getText().equals("NoError")) {
							throw new ExchangeException(parser.getText());
						}
					} else if (currentTag.equals("Folders")) {
						// If the reply holds more than one Folders element, the last one parsed
						// replaces the earlier ones.
						folders = FolderListParser.parse(parser,
								this);
					}
				}
			}
		} catch (Exception ex) {
			throw new ExchangeException(ex);
		}
	}

	/**
	 * Builds the tree recursively: it keeps the entries whose PARENT_ID equals parentId and, for
	 * each one that reports subfolders, recurses with that entry's id and caches the result on it.
	 * Example: with A under P and B under A, folderTree(P) returns [A] and sets A's SUBFOLDERS to
	 * [B]. Each call scans the whole array.
	 */
	private Folder[] folderTree(String parentId, Folder[] allFolders) {
		List<Folder> result = new ArrayList<Folder>();
		for (int i = 0; i < allFolders.length; i++) {
			if (allFolders[i].getString(EwsProperty.PARENT_ID)
					.equals(parentId)) {
				result.add(allFolders[i]);
				// If there are subfolders...
				if (allFolders[i].hasSubfolders()) {
					Folder[] subfolders = folderTree(allFolders[i].getId(),
							allFolders);
					allFolders[i].set(SUBFOLDERS, subfolders, false);
				}
			}
		}
		return result.toArray(FOLDER_TEMPLATE);
	}

	/**
	 * The request carries only the destination id and the item ids; the first response code other
	 * than NoError is thrown with the code as its message.
	 */
	public void moveItems(Folder folder, String[] newItemIDs, Folder destFolder)
			throws ExchangeException {
		MoveItemRequest request = new MoveItemRequest();
		request.setFolderId(destFolder.getId());
		request.setItemIds(newItemIDs);

		try {
			request.buildEntity();
			HttpResponse response = getStoreProtocol().execute(request);
			if (response == null || response.getEntity() == null)
				throw new ExchangeException("Expected response for moveItems()");

			XmlPullParser parser = XmlParserPool.getInstance()
					.newPullParser();
			parser.setInput(response.getEntity().getContent(), null);

			boolean continueParsing = true;
			while (continueParsing) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					continueParsing = false;
					break;
				}
				if (eventType == XmlPullParser.START_TAG) {
					String currentTag = parser.getName();
					if (currentTag.equals("ResponseCode")) {
						parser.next();
						if (!parser.getText().equals("NoError")) {
							throw new ExchangeException(parser.getText());
						}
					}
				}
			}
		} catch (ExchangeException mex) {
			throw mex;
		} catch (Exception e) {
			throw new ExchangeException(e);
		}
	}

	public void moveTo(Folder folder, Folder destFolder) throws ExchangeException {
		MoveFolderRequest request = new MoveFolderRequest();
		request.setFolderId(destFolder.getId());
		request.setFolderIds(new String[] { folder.getId() });
		send(request, new BaseResponseHandler("MoveFolder"));
		// The folder's local parent id is updated only after the server accepted the move; the
		// destination's cached list is dropped, while the old parent's cache is left as it is.
		folder.set(EwsProperty.PARENT_ID, destFolder.getId(), false);
		destFolder.remove(SUBFOLDERS);
	}

	public void removeItem(Folder folder, String entryid)
			throws ExchangeException {
		removeItems(folder, new String[] { entryid });
	}

	/**
	 * Deletes the items with a hard delete. For a single item it first finds the item's message
	 * class, so an appointment is deleted without sending cancellations and a task with all its
	 * occurrences; with several items neither option is set.
	 */
	public void removeItems(Folder folder, String[] entryids)
			throws ExchangeException {
		DeleteItem dr = new DeleteItem();

		// If there's only one item, we can set some of the behaviors.
		if (1 == entryids.length) {
			ItemInfo iinfo = this.getStoreProtocol().getItemInfo(entryids[0]);

			// If the info isn't in our cache, get it. 
			if (iinfo == null) {
				ContentItem item = getItem(folder, entryids[0], new Property[]{IContentItem.MESSAGE_CLASS});
				// After getItem, the cache is looked up again by the id of the item that came
				// back.
				iinfo = this.getStoreProtocol().getItemInfo(item.getId());
			}
			// Don't expect this to happen, but just in case.
			if (iinfo != null) {
				if (iinfo.message_class.equals(MessageClass.APPOINTMENT)) {
					dr.setSendMeetingCancellations("SendToNone");
				} else if (iinfo.message_class.equals(MessageClass.TASK)) {
					dr.setAffectedTaskOccurrences("AllOccurrences");
				}
			}
		}
		dr.setItemIds(entryids);
		dr.setDeleteType("HardDelete");

		try {
			dr.buildEntity();
			HttpResponse response = getStoreProtocol().execute(dr);
			if (response == null || response.getEntity() == null)
				throw new ExchangeException(
						"Expected response for deleteItem()");

			XmlPullParser parser = XmlParserPool.getInstance()
					.newPullParser();
			parser.setInput(response.getEntity().getContent(), null);

			boolean continueParsing = true;
			while (continueParsing) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					continueParsing = false;
					break;
				}
				if (eventType == XmlPullParser.START_TAG) {
					String currentTag = parser.getName();
					if (currentTag.equals("ResponseCode")) {
						parser.next();
						// The not-found code is checked first so it yields NotFoundException
						// rather than the general ExchangeException below.
						if (parser.getText().equals("ErrorItemNotFound")) {
							throw new NotFoundException("Item not found");
						}
						if (!parser.getText().equals("NoError")) {
							throw new ExchangeException(parser.getText());
						}
					}
				}
			}
		} catch (ExchangeException mex) {
			throw mex;
		} catch (Exception ex) {
			throw new ExchangeException(ex);
		}
	}

	/**
	 * Sends the folder's changed and removed properties; a folder with neither sends nothing.
	 */
	public void save(Folder folder) throws ExchangeException {
		// A folder with no changed and no removed properties sends no request.
		if (folder.getUpdated().size() == 0 && folder.getRemoved().size() == 0) {
			return;
		}
		UpdateFolder request = new UpdateFolder();
		request.bindFolder(folder);
		request.setUpdatedProperties(folder.getUpdated());
		request.setDeletedProperties(folder.getRemoved());
		send(request, new BaseResponseHandler("UpdateFolder"));
		// The change lists are cleared only after send returns; if send throws, they stay pending
		// and a later save sends them again.
		folder.getUpdated().clear();
		folder.getRemoved().clear();
	}

	@Override
	public void synchronize(Folder f, InputStream changesData,
			OutputStream localData, IChanges changes) throws IOException,
			ExchangeException {
		// Always throws; this protocol offers no synchronization.
		throw new UnsupportedOperationException("Synchronization is not supported in EWS.");
	}

	/**
	 * Picks the item type from the message class, with NOTE and any unlisted class giving a plain
	 * Message, and sets the item's parent id to the folder.
	 */
	private ContentItem createItem(Folder folder, MessageClass messageclass) {
		ContentItem result;
		switch (messageclass) {
		case APPOINTMENT:
			result = new Appointment(m_contentProtocol);
			break;
		case CONTACT:
			result = new Contact(m_contentProtocol);
			break;
		case NOTE:
			result = new Message(m_contentProtocol);
			break;
		case TASK:
			result = new Task(m_contentProtocol);
			break;
		case MEETING_REQUEST:
			result = new MeetingRequest(m_contentProtocol);
			break;
		default:
			result = new Message(m_contentProtocol);
		}
		result.set(EwsProperty.PARENT_ID, folder.getId(), false);
		return result;
	}

	public ContentItem add(Folder folder, MessageClass mclass) {
		ContentItem item = createItem(folder, mclass);
		item.set(IContentItem.MESSAGE_CLASS, mclass.getMessageClass());
		// A new appointment starts now and ends 60 minutes later, so one made at 10:15 runs until
		// 11:15.
		switch (mclass) {
		case APPOINTMENT:
			IAppointment appointment = (IAppointment)item;
			Calendar cal = Calendar.getInstance();
			Date start = cal.getTime();
			cal.add(Calendar.MINUTE, 60);
			appointment.setTimes(start, cal.getTime());
			break;
		}
		return item;
	}

	public void delete(Folder folder) throws ExchangeException {
		DeleteFolder request = new DeleteFolder();
		request.setFolderIds(new String[] { folder.getId() });
		send(request, new BaseResponseHandler("DeleteFolder"));
	}

	/**
	 * Deletes the folder's items and keeps its subfolders.
	 */
	@Override
	public void emptyFolder(Folder folder) throws ExchangeException {
		DeleteFolder request = new DeleteFolder();
		// Uses the same DeleteFolder request as delete, marked with setEmpty and reported under
		// the EmptyFolder label.
		request.setEmpty();
		request.setFolderIds(new String[] { folder.getId() });
		send(request, new BaseResponseHandler("EmptyFolder"));
	}

	public void markRead(Folder folder, String[] entryids, boolean readIt) throws ExchangeException {
		MarkAsReadRequest request = new MarkAsReadRequest();
		// The request gets the store protocol along with the ids, not just the ids.
		request.setProtocolAndItemIds(this.getStoreProtocol(), entryids);
		request.setRead(readIt);
		try {
			request.buildEntity();
			HttpResponse response = getStoreProtocol().execute(request);
			if (response == null || response.getEntity() == null)
				throw new ExchangeException("Expected response for markRead()");

			XmlPullParser parser = XmlParserPool.getInstance()
					.newPullParser();
			parser.setInput(response.getEntity().getContent(), null);

			boolean continueParsing = true;
			while (continueParsing) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					continueParsing = false;
					break;
				}
				if (eventType == XmlPullParser.START_TAG) {
					String currentTag = parser.getName();
					if (currentTag.equals("ResponseCode")) {
						parser.next();
						if (!parser.getText().equals("NoError")) {
							throw new ExchangeException(parser.getText());
						}
					}
				}
			}
		}
		catch (Exception ex) {
			throw new ExchangeException(ex);
		}
	}
}
