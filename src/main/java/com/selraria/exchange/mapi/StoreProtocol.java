/*
 * Adapts a MAPI message store to the exchange object model. Folders are opened either as built-in
 * roots, as special folders found through entry IDs stored on the store's root folder, or by
 * numeric ID, and their properties are copied into typed Folder objects. Each opened IMapiFolder
 * is released in a finally block once its properties are read. Exchange Property objects are
 * turned into MAPI proptags through a per-instance cache that also serves reverse lookups. Search
 * filters and sorts become MAPI restrictions and sort orders. The folder and content protocols are
 * built in the constructor; the calendar protocol, the special-folder table and the email info are
 * built on first use.
 */
package com.selraria.exchange.mapi;

import com.selraria.exchange.AttachmentType;
import com.selraria.exchange.BusyStatus;
import com.selraria.exchange.ContainerClass;
import com.selraria.exchange.DefaultFolder;
import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.EnumProperty;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAppointment;
import com.selraria.exchange.IAttachment;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.IMessage;
import com.selraria.exchange.INotification;
import com.selraria.exchange.ITask;
import com.selraria.exchange.Importance;
import com.selraria.exchange.MeetingStatus;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.NamedProperty;
import com.selraria.exchange.NotFoundException;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.Sensitivity;
import com.selraria.exchange.TaskStatus;
import com.selraria.exchange.internal.Appointment;
import com.selraria.exchange.internal.CalendarFolder;
import com.selraria.exchange.internal.Contact;
import com.selraria.exchange.internal.ContactFolder;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.MeetingRequest;
import com.selraria.exchange.internal.MeetingResponse;
import com.selraria.exchange.internal.Message;
import com.selraria.exchange.internal.Task;
import com.selraria.exchange.internal.TaskFolder;
import com.selraria.exchange.protocol.AbstractStoreProtocol;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.MultiFilter;
import com.selraria.exchange.search.Sort;
import com.selraria.exchange.search.StringFilter;
import com.selraria.exchange.search.ValueFilter;
import com.selraria.mapi.AndRestriction;
import com.selraria.mapi.BitmaskRestriction;
import com.selraria.mapi.Bmr;
import com.selraria.mapi.ContentRestriction;
import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.FuzzyLevel;
import com.selraria.mapi.IMapiFolder;
import com.selraria.mapi.IMapiProp;
import com.selraria.mapi.IMsgStore;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.NameId;
import com.selraria.mapi.NotRestriction;
import com.selraria.mapi.OrRestriction;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.PropertyRestriction;
import com.selraria.mapi.Relop;
import com.selraria.mapi.Restriction;
import com.selraria.mapi.RootFolder;
import com.selraria.mapi.SortOrder;
import com.selraria.shared.IProptag;
import com.selraria.util.ReverseMap;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

class StoreProtocol extends AbstractStoreProtocol {

	/**
	 * Maps each supported enum constant to the integer the store holds for it, e.g.
	 * Importance.HIGH to 2; filled once in the static block and read by getProtocolEnumValue.
	 */
	private static final Map<Enum<?>, Object> ENUM_VALUES = new HashMap<Enum<?>, Object>();

	/**
	 * For each enum-valued property, holds either an Integer proptag used as is or a NameId that
	 * convertProperty must resolve against an item before use.
	 */
	private static final Map<EnumProperty, Object> ENUM_PROPERTIES = new HashMap<EnumProperty, Object>();

	private IMsgStore m_store = null;

	private FolderProtocol m_folderProto = null;

	private ContentProtocol m_itemProto = null;

	private CalendarItemProtocol m_calendarProto = null;

	/**
	 * Two-way cache between Property and proptag: convertProperty fills it forward, getProperty
	 * reads it in reverse, so a named property resolved once is reused for later items of this
	 * store.
	 */
	private ReverseMap<Property, Integer> m_proptagMappings = new ReverseMap<Property, Integer>();

	/**
	 * Stays null until the first request for a special folder, when loadSpecialEid fills it.
	 */
	private Map<DefaultFolder, FolderIdMapping> m_specialRoots = null;

	/**
	 * Set only after a successful lookup in getEmailInfo; while null, each call retries the
	 * lookup.
	 */
	private EmailInfo m_emailInfo = null;

	/**
	 * The folder and content protocols receive this instance as their back-reference; the calendar
	 * protocol is deferred to getCalendarProtocol.
	 */
	StoreProtocol(IMsgStore store) {
		m_store = store;
		m_folderProto = new FolderProtocol(this);
		m_itemProto = new ContentProtocol(this);
	}

	IMsgStore getBackingStore() {
		return m_store;
	}

	FolderProtocol getFolderProtocol() {
		return m_folderProto;
	}

	ContentProtocol getContentProtocol() {
		return m_itemProto;
	}

	/**
	 * Created on first call and reused afterwards, so every appointment and meeting item built by
	 * createItem shares one instance.
	 */
	CalendarItemProtocol getCalendarProtocol() {
		if (m_calendarProto == null)
			m_calendarProto = new CalendarItemProtocol(this);

		return m_calendarProto;
	}

	public Folder getRootFolder() throws ExchangeException {
		return getFolder(DefaultFolder.ROOT);
	}

	/**
	 * Inbox, outbox, sent items, deleted items and the IPM subtree come straight from the store's
	 * built-in roots. Calendar, contacts, drafts, journal, notes and tasks go through the entry-ID
	 * table. A value handled by neither branch leaves the result null, and null is returned.
	 */
	public Folder getFolder(DefaultFolder folder) throws ExchangeException {
		Folder result = null;

		switch (folder) {
		case ROOT:
			result = getBuiltin(RootFolder.IPM_SUBTREE);
			break;

		case DELETED_ITEMS:
			result = getBuiltin(RootFolder.TRASH);
			break;

		case INBOX:
			result = getBuiltin(RootFolder.INBOX);
			break;

		case OUTBOX:
			result = getBuiltin(RootFolder.OUTBOX);
			break;

		case SENT_ITEMS:
			result = getBuiltin(RootFolder.SENT);
			break;

		case CALENDAR:
		case CONTACTS:
		case DRAFTS:
		case JOURNAL:
		case NOTES:
		case TASKS:
			result = getSpecial(folder);
			break;
		}

		// The DEFAULT_FOLDER tag is set only when a folder was actually produced.
		if (result != null)
			result.set(IFolder.DEFAULT_FOLDER, folder, false);

		return result;
	}

	/**
	 * The id must be the decimal form of the 64-bit folder ID. A non-numeric id makes
	 * Long.parseLong throw NumberFormatException, which is not wrapped in an ExchangeException.
	 */
	public Folder getFolder(String id) throws ExchangeException {
		long folderId = Long.parseLong(id);
		IMapiFolder folder = null;

		try {
			folder = m_store.openFolder(folderId);
			return constructFolder(folder);
		}
		catch (MapiException e) {
			// Only a NotFound error becomes NotFoundException; every other MAPI error is rethrown
			// as ExchangeException carrying just its message.
			if (ErrorInfo.NotFound.equals(e.getErrorInfo()))
				throw new NotFoundException("Could not find folder with ID " + folderId);
			else
				throw new ExchangeException(e.getMessage());
		}
		finally {
			// Releasing here is possible because constructFolder has already copied the needed
			// properties into a map; the returned Folder keeps no reference to the MAPI folder.
			if (folder != null)
				folder.release();
		}
	}

	/**
	 * Unlike the lookup by ID, every MapiException here, not-found included, is wrapped with its
	 * cause.
	 */
	private Folder getBuiltin(RootFolder folder) throws ExchangeException {
		IMapiFolder mapiFolder = null;

		try {
			mapiFolder = m_store.getRootFolder(folder);
			return constructFolder(mapiFolder);
		}
		catch (MapiException e) {
			throw new ExchangeException(getClass().getName(), e);
		}
		finally {
			if (mapiFolder != null)
				mapiFolder.release();
		}
	}

	/**
	 * Looks up the replica ID and entry-ID bytes recorded by loadSpecialEid, turns them into a
	 * long folder ID, then opens and builds the folder like the other lookups.
	 */
	private Folder getSpecial(DefaultFolder folder) throws ExchangeException {
		long folderId = 0;
		IMapiFolder mapiFolder = null;

		try {
			if (m_specialRoots == null)
				loadSpecialEid();

			FolderIdMapping mapping = m_specialRoots.get(folder);
			folderId = mapping.getLongId();

			// A long ID of 0 marks a mapping not yet resolved. The resolved ID is stored back into
			// the mapping, so getIdFromBinary runs once per special folder.
			if (0 == folderId) {
				folderId = m_store.getIdFromBinary(mapping.getReplicaId(), mapping.getEidPart());
				mapping.setLongId(folderId);
			}

			mapiFolder = m_store.openFolder(folderId);
			return constructFolder(mapiFolder);
		}
		catch (MapiException e) {
			if (ErrorInfo.NotFound.equals(e.getErrorInfo()))
				throw new NotFoundException("Could not find folder with ID " + folderId);
			else
				throw new ExchangeException(e.getMessage());
		}
		finally {
			if (mapiFolder != null)
				mapiFolder.release();
		}
	}

	/**
	 * Fetches eight folder properties in one getProps call and copies them under exchange Property
	 * keys. The folder ID is stored twice, under IFolder.ID and FolderProtocol.FID.
	 * constructFolder(PropValue) then picks the Folder subclass before the map is attached.
	 */
	Folder constructFolder(IMapiFolder folder) throws MapiException {
		int[] tags = {
				IProptag.PR_DISPLAY_NAME,
				IProptag.PR_CONTAINER_CLASS,
				IProptag.PR_FID,

				IProptag.PR_CONTENT_COUNT,
				IProptag.PR_CONTENT_UNREAD,
				IProptag.PR_FOLDER_CHILD_COUNT,
				IProptag.PR_SUBFOLDERS,

				IProptag.PR_LOCAL_COMMIT_TIME_MAX
		};

		PropValue props = new PropValue();

		folder.getProps(tags, props);

		Map<Property, Object> objectProps = new HashMap<Property, Object>();
		objectProps.put(IFolder.NAME, props.get(IProptag.PR_DISPLAY_NAME));
		objectProps.put(IFolder.ID, props.get(IProptag.PR_FID));
		objectProps.put(FolderProtocol.FID, props.get(IProptag.PR_FID));
		objectProps.put(IFolder.CONTAINER_CLASS, props.get(IProptag.PR_CONTAINER_CLASS));

		objectProps.put(IFolder.CONTENT_COUNT, props.get(IProptag.PR_CONTENT_COUNT));
		objectProps.put(IFolder.CONTENT_UNREAD, props.get(IProptag.PR_CONTENT_UNREAD));
		objectProps.put(IFolder.HAS_SUBFOLDERS, props.get(IProptag.PR_SUBFOLDERS));
		objectProps.put(IFolder.FOLDER_CHILD_COUNT, props.get(IProptag.PR_FOLDER_CHILD_COUNT));
		objectProps.put(IFolder.LAST_MODIFIED_TIME, props.get(IProptag.PR_LOCAL_COMMIT_TIME_MAX));

		Folder result = constructFolder(props);
		result.setProperties(objectProps);
		return result;
	}

	/**
	 * Chooses the Folder subclass from the container class name: calendar, contact and task
	 * classes get their own subclass, and any other class gets a plain Folder.
	 */
	Folder constructFolder(PropValue props) {
		String containerClassName = props.getString(IProptag.PR_CONTAINER_CLASS);
		Folder result = null;

		ContainerClass cc = ContainerClass.findByClassName(containerClassName);
		switch (cc) {
		case CALENDAR:
			result = new CalendarFolder(getFolderProtocol());
			break;
		case CONTACT:
			result = new ContactFolder(getFolderProtocol());
			break;
		case TASK:
			result = new TaskFolder(getFolderProtocol());
			break;
		default:
			result = new Folder(getFolderProtocol());
		}

		return result;
	}

	/**
	 * Reads the entry-ID properties from the store's root folder and records, for each of the six
	 * special folders, the bytes needed to compute its long ID later.
	 */
	private void loadSpecialEid() throws MapiException {
		IMapiFolder folder = null;

		try {
			folder = m_store.getRootFolder(RootFolder.ROOT);

			int[] tags = {
					IProptag.PR_FID,
					IProptag.PR_IPM_APPOINTMENT_ENTRYID,
					IProptag.PR_IPM_CONTACT_ENTRYID,
					IProptag.PR_IPM_DRAFTS_ENTRYID,
					IProptag.PR_IPM_JOURNAL_ENTRYID,
					IProptag.PR_IPM_NOTE_ENTRYID,
					IProptag.PR_IPM_TASK_ENTRYID
			};

			PropValue props = new PropValue();
			folder.getProps(tags, props);

			m_specialRoots = new HashMap<DefaultFolder, FolderIdMapping>();

			// PR_FID is among the requested tags but maps to no DefaultFolder, so the null check
			// below skips it.
			for (int i = 0; i < tags.length; i++) {
				DefaultFolder defaultFolder = null;

				switch (tags[i]) {
				case IProptag.PR_IPM_APPOINTMENT_ENTRYID:
					defaultFolder = DefaultFolder.CALENDAR;
					break;
				case IProptag.PR_IPM_CONTACT_ENTRYID:
					defaultFolder = DefaultFolder.CONTACTS;
					break;
				case IProptag.PR_IPM_JOURNAL_ENTRYID:
					defaultFolder = DefaultFolder.JOURNAL;
					break;
				case IProptag.PR_IPM_NOTE_ENTRYID:
					defaultFolder = DefaultFolder.NOTES;
					break;
				case IProptag.PR_IPM_TASK_ENTRYID:
					defaultFolder = DefaultFolder.TASKS;
					break;
				case IProptag.PR_IPM_DRAFTS_ENTRYID:
					defaultFolder = DefaultFolder.DRAFTS;
					break;
				}

				if (defaultFolder != null) {
					byte[] eid = props.getBytes(tags[i]);
					byte[] replicaId = new byte[16];
					// Eight bytes are allocated but only six are copied into them, so the last two
					// bytes stay zero.
					byte[] eidPart = new byte[8];

					// Bytes 22 to 37 of the entry ID form the replica ID, and bytes 38 to 43 form
					// the start of eidPart.
					System.arraycopy(eid, 22, replicaId, 0, 16);
					System.arraycopy(eid, 38, eidPart, 0, 6);

					m_specialRoots.put(defaultFolder, new FolderIdMapping(replicaId, eidPart));
				}
			}
		}
		finally {
			if (folder != null)
				folder.release();
		}
	}

	/**
	 * Resolves the message class name to a MessageClass, then delegates to the overload below.
	 */
	ContentItem createItem(String className) {
		return createItem(MessageClass.findByClassName(className));
	}

	/**
	 * Appointments, meeting requests and meeting responses are bound to the calendar protocol,
	 * which is created here on first need. Other classes use the content protocol, and any class
	 * not listed falls back to Message.
	 */
	ContentItem createItem(MessageClass messageClass) {
		ContentItem result = null;
		switch (messageClass) {
		case NOTE:
			result = new Message(getContentProtocol());
			break;

		case APPOINTMENT:
			result = new Appointment(getCalendarProtocol());
			break;

		case CONTACT:
			result = new Contact(getContentProtocol());
			break;

		case TASK:
			result = new Task(getContentProtocol());
			break;

		case MEETING_REQUEST:
			result = new MeetingRequest(getCalendarProtocol());
			break;

		case MEETING_ACCEPT:
		case MEETING_DECLINE:
		case MEETING_TENTATIVE:
			result = new MeetingResponse(getCalendarProtocol());
			break;

		default:
			result = new Message(getContentProtocol());
		}

		return result;
	}

	/**
	 * Returns the cached tag when one exists. Otherwise: IContentItem.HTML becomes PR_HTML, a
	 * Proptag carries its own tag, a named property is given a MAPI type and resolved through
	 * getIdsFromNames, and an enum property is looked up in ENUM_PROPERTIES. For example,
	 * IMessage.IMPORTANCE yields PR_IMPORTANCE directly, while IAppointment.BUSY_STATUS yields a
	 * NameId that the item must resolve.
	 */
	int convertProperty(IMapiProp item, Property prop) throws MapiException {
		if (m_proptagMappings.containsKey(prop))
			return m_proptagMappings.get(prop);

		Integer tag = null;

		if (prop.equals(IContentItem.HTML))
			tag = IProptag.PR_HTML;
		else if (prop.isProptag())
			tag = ((Proptag)prop).getProptag();
		else if (prop.isNamed()) {
			NamedProperty named = (NamedProperty)prop;
			// propType starts at 0 and exactly one branch ORs a type into it, so each case amounts
			// to a plain assignment; an unlisted type throws before any lookup.
			int propType = 0;

			// MAPI property type of the named property
			switch (named.getType()) {
			case DATE:
				propType |= IProptag.PT_SYSTIME;
				break;

			case BOOLEAN:
				propType |= IProptag.PT_BOOLEAN;
				break;

			case DOUBLE:
				propType |= IProptag.PT_DOUBLE;
				break;

			case FLOAT:
				propType |= IProptag.PT_R4;
				break;

			case INTEGER:
				propType |= IProptag.PT_LONG;
				break;

			case LONG:
				propType |= IProptag.PT_I8;
				break;

			case SHORT:
				propType |= IProptag.PT_I2;
				break;

			case BINARY:
				propType |= IProptag.PT_BINARY;
				break;

			case STRING:
				propType |= IProptag.PT_UNICODE;
				break;

			case STRING_ARRAY:
				propType |= IProptag.PT_MV_UNICODE;
				break;

			default:
				throw new UnsupportedOperationException("Cannot use type: " + named.getType());
			}

			// getIdsFromNames works on arrays, so the single name is wrapped in a one-element
			// array and its tag is read back from index 0.
			NameId[] ids = new NameId[1];

			// ID-based named properties are identified by their integer ID within the UUID's set;
			// all others by their string name.
			if (named.isIdBased())
				ids[0] = new NameId(named.getUuid(), named.getIntId(), propType);
			else
				ids[0] = new NameId(named.getUuid(), named.getStringId(), propType);

			item.getIdsFromNames(ids, true);
			tag = ids[0].toProptag();
		}
		else if (prop.isEnum()) {
			EnumProperty enun = (EnumProperty)prop;
			Object work = ENUM_PROPERTIES.get(enun);

			if (Integer.class.isInstance(work))
				tag = (Integer)work;
			else if (NameId.class.isInstance(work)) {
				NameId[] ids = new NameId[] {
					(NameId)work
				};

				item.getIdsFromNames(ids, true);
				tag = ids[0].toProptag();
			}
		}
		else
			throw new UnsupportedOperationException("Cannot coerce a non-proptag property " + prop);

		// Every successful resolution is cached, so later calls for the same property, on any
		// item, skip getIdsFromNames.
		m_proptagMappings.put(prop, tag);
		return tag;
	}

	/**
	 * result[i] is the proptag for props[i], each converted in order through the same cache.
	 */
	int[] getProptags(IMapiProp item, Property[] props) throws MapiException {
		int[] result = new int[props.length];

		for (int i = 0; i < props.length; i++)
			result[i] = convertProperty(item, props[i]);

		return result;
	}

	/**
	 * A tag seen before returns the Property it was cached under. An unknown tag is wrapped in a
	 * new Proptag and cached, so the next lookup returns that same instance.
	 */
	Property getProperty(int proptag) {
		Property result = null;
		Integer work = proptag;

		if (m_proptagMappings.containsValue(work))
			result = m_proptagMappings.getReverse(work);
		else {
			Proptag prop = new Proptag(proptag);
			m_proptagMappings.put(prop, work);
			result = prop;
		}

		return result;
	}

	/**
	 * The property is resolved against the container. Any order other than DESCENDING, including
	 * one not listed, sorts ascending.
	 */
	SortOrder convertSortOrder(IMapiProp container, Sort sort) throws MapiException {
		int property = convertProperty(container, sort.getProperty());
		SortOrder.Order order = null;

		switch (sort.getOrder()) {
		case ASCENDING:
			order = SortOrder.Order.ASCEND;
			break;

		case DESCENDING:
			order = SortOrder.Order.DESCEND;
			break;

		default:
			order = SortOrder.Order.ASCEND;
		}

		return new SortOrder(property, order);
	}

	/**
	 * Converts a filter tree recursively: AND and OR convert their children in order, STRING
	 * becomes a content restriction and VALUE a property or bitmask restriction. Negation is
	 * applied last, so each level negates only its own restriction. A type not handled yields
	 * null, and no NotRestriction is added.
	 */
	Restriction convertFilter(IMapiProp container, Filter filter) throws MapiException {
		Restriction result = null;

		switch (filter.getType()) {
		case AND:
		case OR:
			Filter[] children = ((MultiFilter)filter).getFilters();
			Restriction[] restrictions = new Restriction[children.length];

			for (int i = 0; i < children.length; ++i) {
				restrictions[i] = convertFilter(container, children[i]);
			}

			if (filter.getType().equals(Filter.Type.AND))
				result = new AndRestriction(restrictions);
			else
				result = new OrRestriction(restrictions);
			break;

		case STRING:
			StringFilter sf = (StringFilter)filter;
			boolean caseInsensitive = sf.getIgnoreCase();
			String searchString = sf.getValue();
			Property searchProperty = sf.getProperty();
			StringFilter.Match matchType = sf.getMatch();
			// The set starts empty, or holds only FL_IGNORECASE when case is ignored, and then
			// exactly one match level is added; a case-insensitive PREFIX match gives
			// {FL_IGNORECASE, FL_PREFIX}.
			EnumSet<FuzzyLevel> fuzzy = EnumSet.noneOf(FuzzyLevel.class);

			if (caseInsensitive)
				fuzzy = EnumSet.of(FuzzyLevel.FL_IGNORECASE);

			switch (matchType) {
			case FULL:
				fuzzy.add(FuzzyLevel.FL_FULLSTRING);
				break;

			case PREFIX:
				fuzzy.add(FuzzyLevel.FL_PREFIX);
				break;

			case SUBSTRING:
				fuzzy.add(FuzzyLevel.FL_SUBSTRING);
				break;

			default:
				fuzzy.add(FuzzyLevel.FL_FULLSTRING);
			}

			int searchProptag = convertProperty(container, searchProperty);
			result = new ContentRestriction(searchProptag, searchString);
			((ContentRestriction)result).setFuzzy(fuzzy);

			break;

		case VALUE:
			ValueFilter vf = (ValueFilter)filter;
			Property compareProperty = vf.getProperty();
			ValueFilter.Operation op = vf.getOperation();
			Object compareValue = vf.getValue();

			// A boolean comparison on READ_FLAG becomes a bitmask test on PR_MESSAGE_FLAGS.
			// toCheck is true when read messages are wanted: EQUAL true, or any other operation
			// with false. For example, NOT_EQUAL with false gives toCheck true and Bmr.NOT_EQUALS;
			// an operation such as GREATER is handled like NOT_EQUAL.
			if (IMessage.READ_FLAG.equals(compareProperty) && Boolean.class.isInstance(compareValue)) {
				boolean toCheck =
					(op.equals(ValueFilter.Operation.EQUAL) && (Boolean)compareValue)
					|| (!op.equals(ValueFilter.Operation.EQUAL) && !(Boolean)compareValue);

				Bmr bmr = null;

				if (toCheck)
					bmr = Bmr.NOT_EQUALS;
				else
					bmr = Bmr.EQUALS;

				// Read state is bit 1 of the message flags
				result = new BitmaskRestriction(IProptag.PR_MESSAGE_FLAGS, bmr, IProptag.MSGFLAG_READ);
			} else {
				// Any other comparison uses the property's resolved proptag, and an operation not
				// listed compares for equality.
				int compareProptag = convertProperty(container, compareProperty);
				Relop relation = null;

				switch (op) {
				case EQUAL:
					relation = Relop.EQUAL;
					break;

				case GREATER:
					relation = Relop.GREATER_THAN;
					break;

				case GREATER_EQUAL:
					relation = Relop.GREATER_EQUAL;
					break;

				case LESS:
					relation = Relop.LESS_THAN;
					break;

				case LESS_EQUAL:
					relation = Relop.LESS_EQUAL;
					break;

				case NOT_EQUAL:
					relation = Relop.NOT_EQUAL;
					break;

				default:
					relation = Relop.EQUAL;
				}

				// enum constants are compared by their store value, as ContentProtocol.save writes them
				if (Enum.class.isInstance(compareValue))
					compareValue = getStoreValue((EnumProperty)compareProperty, (Enum<?>)compareValue);
				result = new PropertyRestriction(compareProptag, relation, compareValue);
			}
		}

		if ((result != null) && filter.isNegative())
			result = new NotRestriction(result);

		return result;
	}

	@Override
	public Object getProtocolEnumValue(Enum<?> enun) {
		// Returns the store integer for the constant, or null for a constant missing from
		// ENUM_VALUES.
		return ENUM_VALUES.get(enun);
	}

	static {

		//	Importance
		ENUM_VALUES.put(Importance.LOW, 0);
		ENUM_VALUES.put(Importance.NORMAL, 1);
		ENUM_VALUES.put(Importance.HIGH, 2);

		// Meeting status
		ENUM_VALUES.put(MeetingStatus.NON_MEETING, 0);
		ENUM_VALUES.put(MeetingStatus.MEETING, 1);
		ENUM_VALUES.put(MeetingStatus.RECEIVED, 3);
		ENUM_VALUES.put(MeetingStatus.CANCELED, 5);

		// Task status
		ENUM_VALUES.put(TaskStatus.NOT_STARTED, 0);
		ENUM_VALUES.put(TaskStatus.IN_PROGRESS, 1);
		ENUM_VALUES.put(TaskStatus.COMPLETED, 2);
		ENUM_VALUES.put(TaskStatus.WAITING_ON_SOMEONE_ELSE, 3);
		ENUM_VALUES.put(TaskStatus.DEFERRED, 4);

		// Attachment type
		ENUM_VALUES.put(AttachmentType.BINARY, 1);
		ENUM_VALUES.put(AttachmentType.EMBEDDED, 5);

		// Sensitivity
		ENUM_VALUES.put(Sensitivity.NONE, 0);
		ENUM_VALUES.put(Sensitivity.PERSONAL, 1);
		ENUM_VALUES.put(Sensitivity.PRIVATE, 2);
		ENUM_VALUES.put(Sensitivity.COMPANY_CONFIDENTIAL, 3);

		// Busy status
		ENUM_VALUES.put(BusyStatus.FREE, 0);
		ENUM_VALUES.put(BusyStatus.TENTATIVE, 1);
		ENUM_VALUES.put(BusyStatus.BUSY, 2);
		ENUM_VALUES.put(BusyStatus.OUT_OF_OFFICE, 3);

		// Enum properties
		ENUM_PROPERTIES.put(IMessage.IMPORTANCE, IProptag.PR_IMPORTANCE);

		// These enum properties are named properties identified by numeric IDs within their
		// property sets, typed PT_LONG; convertProperty resolves them per item.
		ENUM_PROPERTIES.put(IAppointment.MEETING_STATUS,
				new NameId(NameId.PS_APPOINTMENTS, 33303, IProptag.PT_LONG));

		ENUM_PROPERTIES.put(IAppointment.BUSY_STATUS,
				new NameId(NameId.PS_APPOINTMENTS, 33285, IProptag.PT_LONG));

		ENUM_PROPERTIES.put(ITask.STATUS,
				new NameId(NameId.PS_TASKS, 33025, IProptag.PT_LONG));

		// Attachment method and sensitivity are plain proptags, returned by convertProperty
		// without resolution.
		ENUM_PROPERTIES.put(IAttachment.ATTACH_METHOD, IProptag.PR_ATTACH_METHOD);
		ENUM_PROPERTIES.put(IContentItem.SENSITIVITY, IProptag.PR_SENSITIVITY);
	}

	/**
	 * Each call wraps the listener in a new NotifyBridge and registers it with the store; a MAPI
	 * failure is rethrown as ExchangeException with only its message.
	 */
	public void registerNotification(INotification notification) throws ExchangeException {
		NotifyBridge bridge = new NotifyBridge(notification);

		try {
			m_store.advise(bridge);
		}
		catch (MapiException e) {
			throw new ExchangeException(e.getMessage());
		}
	}

	/**
	 * Reads the mailbox owner's name and the store's DN. Any exception is printed and swallowed,
	 * so a failure on the first call returns null and leaves the cache empty for a retry.
	 */
	public EmailInfo getEmailInfo() {
		if (m_emailInfo != null)
			return m_emailInfo;

		try {
			int[] tags = {
					IProptag.PR_MAILBOX_OWNER_NAME
			};

			PropValue props = new PropValue();
			m_store.getProps(tags, props);
			m_emailInfo = new EmailInfo(props.getString(tags[0]), m_store.getDN());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return m_emailInfo;
	}

	public IContentItem getOptionMessage(String messageClass) throws ExchangeException {
		return null;
	}

}
