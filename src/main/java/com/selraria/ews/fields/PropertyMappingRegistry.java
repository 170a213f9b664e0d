/*
 * Builds one registry at class load that links EWS element names and item properties to the
 * objects that read and write them. The constructor registers a fixed list of mappings by element
 * name and indexes them by the properties they declare. It then fills the element ranks and the
 * fixed field writers. Lookups for a Proptag or NamedProperty with no entry fall back to extended
 * mappings and writers, which are created on first use and then cached. The registry also
 * translates between EWS item element names and message classes, and orders property arrays by the
 * rank of each property's element name.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IAppointment;
import com.selraria.exchange.IContact;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IMessage;
import com.selraria.exchange.ITask;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.NamedProperty;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.ews.EwsProperty;
import com.selraria.exchange.internal.Appointment;
import com.selraria.util.ReverseMap;

import java.util.Collection;
import java.util.HashMap;

/**
 * Process-wide singleton that maps field names and properties to their XML mappings. The lazily
 * filled caches in getMapping and getFieldWriter are plain HashMaps, so both methods are
 * synchronized.
 */
public class PropertyMappingRegistry {
	/**
	 * Created eagerly during class initialization, so every table is filled before getInstance can
	 * return it.
	 */
	private final static PropertyMappingRegistry INSTANCE = new PropertyMappingRegistry();

	public static final PropertyMappingRegistry getInstance() { return INSTANCE; }

	/**
	 * Two-way map from EWS item element name to message class string; getClassName reads it
	 * backwards and findMessageClass reads it forwards.
	 */
	private ReverseMap<String, String> messageClassNames= new ReverseMap<String, String>();
	/**
	 * Keyed by element name, so if two mappings share a name, only the last one registered is
	 * kept.
	 */
	private HashMap<String, PropertyMapping> mappingsByName = new HashMap<String, PropertyMapping>();
	/**
	 * Rank of each element name, used by the sort. Names put twice (IsRecurring, Companies,
	 * Mileage, Recurrence, IsResponseRequested) keep the later, larger value, e.g. IsRecurring
	 * ranks 412, not 312.
	 */
	private HashMap<String, Integer> sortOrders = new HashMap<String, Integer>();

	/**
	 * Property to the mapping that handles it. It is first filled from each mapping's declared
	 * properties, then grows as getMapping caches extended mappings.
	 */
	private HashMap<Property, PropertyMapping> mappingsByProperty = new HashMap<Property, PropertyMapping>();
	/**
	 * Holds the fixed writers added in initSortOrders, plus extended-property writers cached by
	 * getFieldWriter.
	 */
	private HashMap<Property, FieldWriter> fieldWriters = new HashMap<Property, FieldWriter>();

	private PropertyMappingRegistry() {
		messageClassNames.put("CalendarItem", MessageClass.APPOINTMENT.getMessageClass());
		messageClassNames.put("Contact", MessageClass.CONTACT.getMessageClass());
		messageClassNames.put("Message", MessageClass.NOTE.getMessageClass());
		messageClassNames.put("Task", MessageClass.TASK.getMessageClass());
		messageClassNames.put("AcceptItem", MessageClass.MEETING_ACCEPT.getMessageClass());
		messageClassNames.put("TentativelyAcceptItem", MessageClass.MEETING_TENTATIVE.getMessageClass());
		messageClassNames.put("DeclineItem", MessageClass.MEETING_DECLINE.getMessageClass());

		// Order here matters only where element names repeat, because register keeps the last
		// mapping under a name.
		PropertyMapping[] fields = {
			new ItemIdElement()
			,new TypedValueProperty("Subject", IMessage.SUBJECT)
			,new BodyElement()
			,new ImportanceProperty()
			,new TypedValueProperty("DateTimeCreated", IMessage.DELIVERY_TIME)
			,new TypedValueProperty("HasAttachments", IMessage.HAS_ATTACH)
			,new IsReadProperty()
			,new ItemClassProperty()
			,new TypedValueProperty("ConversationTopic", IContentItem.NORMALIZED_SUBJECT)
			,new ConversationIndexProperty()
			,new LegacyFreeBusyElement()
			,new TaskStatusElement()
			,new SensitivityElement()
			,new TypedValueProperty("DisplayTo", IMessage.DISPLAY_TO)
			,new TypedValueProperty("DisplayCc", IMessage.DISPLAY_CC)
			,new SenderElement()
			,new MailboxElement("From")
			,new RecipientsProperty("ToRecipients", Recipient.Type.TO)
			,new RecipientsProperty("CcRecipients", Recipient.Type.CC)
			,new RecipientsProperty("BccRecipients", Recipient.Type.BCC)
			,new TypedValueProperty("ReminderDueBy", IAppointment.FLAG_DUE_BY)
			,new TypedValueProperty("JobTitle", IContact.JOB_TITLE)
			,new TypedValueProperty("CompanyName", IContact.COMPANY_NAME)
			,new TypedValueProperty("FileAs", IContact.FILE_AS)
			,new TypedValueProperty("GivenName", IContact.FIRST_NAME)
			,new TypedValueProperty("Surname", IContact.LAST_NAME)
			,new CompleteNameMapping()
			,new EmailAddressesElement()
			,new PhoneNumbersElement()
			,new TypedValueProperty("Start", IAppointment.START_TIME)
			,new TypedValueProperty("End", IAppointment.END_TIME)
			,new TypedValueProperty("Location", IAppointment.LOCATION)
			,new PercentCompleteProperty()
			,new TypedValueProperty("DueDate", ITask.DUE_DATE)
			,new TypedValueProperty("StartDate", ITask.START_DATE)
			,new MailboxElement("Organizer")
			,new AttachmentsProperty()
			,new KeyedProperty(Appointment.CONVERSATION_TOPIC)
			,new KeyedProperty(IContact.FILE_AS_FLAG)
			,new KeyedProperty(IContact.EMAIL_1_ADDRESS_TYPE)
			,new KeyedProperty(IContact.EMAIL_2_ADDRESS_TYPE)
			,new KeyedProperty(IContact.EMAIL_3_ADDRESS_TYPE)
			,new KeyedProperty(IContact.EMAIL_1_DISPLAY_NAME)
			,new KeyedProperty(IContact.EMAIL_2_DISPLAY_NAME)
			,new KeyedProperty(IContact.EMAIL_3_DISPLAY_NAME)
			,new KeyedProperty(IAppointment.MEETING_STATUS)
		};
		for (int i = 0 ; i < fields.length ; ++i) {
			this.register(fields[i]);
		}
		// Must follow every register call, because it scans mappingsByName.
		this.buildPropertyIndex();
		// This also installs the fixed property writers, so getFieldWriter depends on it having
		// run in the constructor.
		this.initSortOrders();
	}

	private void addPropertyMapping(String fieldName, Property tagProperty) {
		this.register(new TypedValueProperty(fieldName, tagProperty));
	}

	/**
	 * Registers a KeyedProperty under whatever element name it reports for the given property.
	 */
	private void addDirectMapping(Property key) {
		this.register(new KeyedProperty(key));
	}

	private void register(PropertyMapping mapping) {
		this.mappingsByName.put(mapping.getElementName(), mapping);
	}

	/**
	 * If two mappings declare the same property, the one visited later wins, and HashMap iteration
	 * order decides which that is.
	 */
	private void buildPropertyIndex() {
		Collection<PropertyMapping> mappings = this.mappingsByName.values();
		for(PropertyMapping m : mappings) {
			Property[] fields = m.getRequiredProperties();

			if (fields == null) continue;
			for (int i = 0 ; i < fields.length ; ++i) {
				this.mappingsByProperty.put(fields[i], m);
			}
		}
	}

	/**
	 * Known properties come straight from the index. An unknown Proptag or NamedProperty gets a
	 * new extended mapping that is stored, so later calls return the same object. Any other
	 * unknown property throws UnsupportedOperationException.
	 */
	public synchronized PropertyMapping getMapping(Property tag) {
		PropertyMapping m = this.mappingsByProperty.get(tag);
		if (m == null) {
			if (Proptag.class.isInstance(tag)) {
				m = new ExtendedPropertyMapping((Proptag)tag);
				this.mappingsByProperty.put(tag, m);
			}
			else if (NamedProperty.class.isInstance(tag)) {
				m = new NamedExtendedProperty((NamedProperty)tag);
				this.mappingsByProperty.put(tag, m);
			}
			else {
				throw new UnsupportedOperationException("Cannot find Tag mapping for '" + tag.getKey() + "'");
			}
		}
		return m;
	}

	/**
	 * Copies the collection into a new array and orders the copy by rank, leaving the collection
	 * as it was. Each element must resolve through getMapping, or UnsupportedOperationException
	 * escapes.
	 */
	public Property[] toSortedArray(Collection<Property> fields) {
		Property[] array = fields.toArray(new Property[0]);
		sort(array);
		return array;
	}

	public PropertyMapping findByName(String name) {
		return this.mappingsByName.get(name);
	}

	/**
	 * Message classes missing from the table fall back to the generic Item element;
	 * MEETING_ACCEPT, for example, maps back to AcceptItem.
	 */
	public String getClassName(MessageClass mc) {
		String className = messageClassNames.getReverse(mc.getMessageClass());
		return className == null ? "Item" : className;
	}

	/**
	 * An unknown element name yields null from the map, and that null is passed to
	 * MessageClass.findByClassName as it is.
	 */
	public MessageClass findMessageClass(String className) {
		return MessageClass.findByClassName(messageClassNames.get(className));
	}

	/**
	 * Returns a fixed writer from initSortOrders when one exists. Otherwise a Proptag or named
	 * property gets a new ExtendedPropertyWriter cached for reuse, and any other property throws
	 * UnsupportedOperationException. A fixed writer always wins, because a writer is created only
	 * when the key is absent.
	 */
	public synchronized FieldWriter getFieldWriter(Property tag) {
		FieldWriter writer = this.fieldWriters.get(tag);
		if (writer == null) {
			if (tag.isProptag()) {
				writer = new ExtendedPropertyWriter((Proptag)tag);
				this.fieldWriters.put(tag, writer);
			}
			else if (tag.isNamed()) {
				writer = new ExtendedPropertyWriter((NamedProperty)tag);
				this.fieldWriters.put(tag, writer);
			}
		}
		if (writer == null) {
			throw new UnsupportedOperationException("Cannot find mapping for '" + tag.getKey() + "'");
		}
		return writer;
	}

	/**
	 * Ranks run in bands by element group: 100s for the first list, 200s for message fields, 300s
	 * for task fields, 400s for calendar fields and 500s for contact fields. Sorting therefore
	 * puts every 100-band field before the type-specific ones. Within a band, the numbers set the
	 * order in which elements are emitted.
	 */
	private void initSortOrders() {
		sortOrders.put("MimeContent", 100);
		sortOrders.put("ItemId", 101);
		sortOrders.put("ParentFolderId", 102);
		sortOrders.put("ItemClass", 103);
		sortOrders.put("Subject", 104);
		sortOrders.put("Sensitivity", 105);
		sortOrders.put("Body", 106);
		sortOrders.put("Attachments", 107);
		sortOrders.put("DateTimeReceived", 108);
		sortOrders.put("Size", 109);
		sortOrders.put("Categories", 110);
		sortOrders.put("Importance", 111);
		sortOrders.put("InReplyTo", 112);
		sortOrders.put("IsSubmitted", 113);
		sortOrders.put("IsDraft", 114);
		sortOrders.put("IsFromMe", 115);
		sortOrders.put("IsResend", 116);
		sortOrders.put("IsUnmodified", 117);
		sortOrders.put("InternetMessageHeaders", 118);
		sortOrders.put("DateTimeSent", 119);
		sortOrders.put("DateTimeCreated", 120);
		sortOrders.put("ResponseObjects", 121);
		sortOrders.put("ReminderDueBy", 122);
		sortOrders.put("ReminderIsSet", 123);
		sortOrders.put("ReminderMinutesBeforeStart", 124);
		sortOrders.put("DisplayCc", 125);
		sortOrders.put("DisplayTo", 126);
		sortOrders.put("HasAttachments", 127);
		sortOrders.put("ExtendedProperty", 128);
		sortOrders.put("Culture", 129);
		sortOrders.put("EffectiveRights", 130);
		sortOrders.put("LastModifiedName", 131);
		sortOrders.put("LastModifiedTime", 132);

		sortOrders.put("Sender", 200);
		sortOrders.put("ToRecipients", 201);
		sortOrders.put("CcRecipients", 202);
		sortOrders.put("BccRecipients", 203);
		sortOrders.put("IsReadReceiptRequested", 204);
		sortOrders.put("IsDeliveryReceiptRequested", 205);
		sortOrders.put("ConversationIndex", 206);
		sortOrders.put("ConversationTopic", 207);
		sortOrders.put("From", 208);
		sortOrders.put("InternetMessageId", 209);
		sortOrders.put("IsRead", 210);
		sortOrders.put("IsResponseRequested", 211);
		sortOrders.put("References", 212);
		sortOrders.put("ReplyTo", 213);
		sortOrders.put("ReceivedBy", 214);
		sortOrders.put("ReceivedRepresenting", 215);

		sortOrders.put("ActualWork", 300);
		sortOrders.put("AssignedTime", 301);
		sortOrders.put("BillingInformation", 302);
		sortOrders.put("ChangeCount", 303);
		sortOrders.put("Companies", 304);
		sortOrders.put("CompleteDate", 305);
		sortOrders.put("Contacts", 306);
		sortOrders.put("DelegationState", 307);
		sortOrders.put("Delegator", 308);
		sortOrders.put("DueDate", 309);
		sortOrders.put("IsAssignmentEditable", 310);
		sortOrders.put("IsComplete", 311);
		sortOrders.put("IsRecurring", 312);
		sortOrders.put("IsTeamTask", 313);
		sortOrders.put("Mileage", 314);
		sortOrders.put("Owner", 315);
		sortOrders.put("PercentComplete", 316);
		sortOrders.put("Recurrence", 317);
		sortOrders.put("StartDate", 318);
		sortOrders.put("Status", 319);
		sortOrders.put("StatusDescription", 320);
		sortOrders.put("TotalWork", 321);

		sortOrders.put("UID", 400);
		sortOrders.put("RecurrenceId", 401);
		sortOrders.put("DateTimeStamp", 402);
		sortOrders.put("Start", 403);
		sortOrders.put("End", 404);
		sortOrders.put("OriginalStart", 405);
		sortOrders.put("IsAllDayEvent", 406);
		sortOrders.put("LegacyFreeBusyStatus", 407);
		sortOrders.put("Location", 408);
		sortOrders.put("When", 409);
		sortOrders.put("IsMeeting", 410);
		sortOrders.put("IsCancelled", 411);
		sortOrders.put("IsRecurring", 412);
		sortOrders.put("MeetingRequestWasSent", 413);
		sortOrders.put("IsResponseRequested", 414);
		sortOrders.put("CalendarItemType", 415);
		sortOrders.put("MyResponseType", 416);
		sortOrders.put("Organizer", 417);
		sortOrders.put("RequiredAttendees", 418);
		sortOrders.put("OptionalAttendees", 419);
		sortOrders.put("Resources", 420);
		sortOrders.put("ConflictingMeetingCount", 421);
		sortOrders.put("AdjacentMeetingCount", 422);
		sortOrders.put("ConflictingMeetings", 423);
		sortOrders.put("AdjacentMeetings", 424);
		sortOrders.put("Duration", 425);
		sortOrders.put("TimeZone", 426);
		sortOrders.put("AppointmentReplyTime", 427);
		sortOrders.put("AppointmentSequenceNumber", 428);
		sortOrders.put("AppointmentState", 429);
		sortOrders.put("Recurrence", 430);
		sortOrders.put("FirstOccurrence", 431);
		sortOrders.put("LastOccurrence", 432);
		sortOrders.put("ModifiedOccurrences", 433);
		sortOrders.put("DeletedOccurrences", 434);
		sortOrders.put("MeetingTimeZone", 435);
		sortOrders.put("ConferenceType", 436);
		sortOrders.put("AllowNewTimeProposal", 437);
		sortOrders.put("IsOnlineMeeting", 438);
		sortOrders.put("MeetingWorkspaceUrl", 439);
		sortOrders.put("NetShowUrl", 440);

		sortOrders.put("FileAs", 500);
		sortOrders.put("FileAsMapping", 501);
		sortOrders.put("DisplayName", 502);
		sortOrders.put("GivenName", 503);
		sortOrders.put("Initials", 504);
		sortOrders.put("MiddleName", 505);
		sortOrders.put("Nickname", 506);
		sortOrders.put("CompleteName", 507);
		sortOrders.put("CompanyName", 508);
		sortOrders.put("EmailAddresses", 509);
		sortOrders.put("PhysicalAddresses", 510);
		sortOrders.put("PhoneNumbers", 511);
		sortOrders.put("AssistantName", 512);
		sortOrders.put("Birthday", 513);
		sortOrders.put("BusinessHomePage", 514);
		sortOrders.put("Children", 515);
		sortOrders.put("Companies", 516);
		sortOrders.put("ContactSource", 517);
		sortOrders.put("Department", 518);
		sortOrders.put("Generation", 519);
		sortOrders.put("ImAddresses", 520);
		sortOrders.put("JobTitle", 521);
		sortOrders.put("Manager", 522);
		sortOrders.put("Mileage", 523);
		sortOrders.put("OfficeLocation", 524);
		sortOrders.put("PostalAddressIndex", 525);
		sortOrders.put("Profession", 526);
		sortOrders.put("SpouseName", 527);
		sortOrders.put("Surname", 528);
		sortOrders.put("WeddingAnniversary", 529);

		// Keyed by property, not element name, so getFieldWriter finds these directly without
		// going through the mappings.
		fieldWriters.put(IMessage.READ_FLAG, new FieldValueWriter("Message", "message:IsRead", "IsRead"));
		fieldWriters.put(IAppointment.START_TIME, new FieldValueWriter("CalendarItem", "calendar:Start", "Start"));
		fieldWriters.put(IAppointment.END_TIME, new FieldValueWriter("CalendarItem", "calendar:End", "End"));
		fieldWriters.put(IContact.FILE_AS, new FieldValueWriter("Contact", "contacts:FileAs", "FileAs"));

		fieldWriters.put(ITask.PERCENT_COMPLETE, new PercentCompleteWriter());
		fieldWriters.put(ITask.DUE_DATE, new FieldValueWriter("Task", "task:DueDate", "DueDate"));
		fieldWriters.put(ITask.START_DATE, new FieldValueWriter("Task", "task:StartDate", "StartDate"));

		fieldWriters.put(IContentItem.BODY, new BodyTextWriter("Item", "item:Body", "Body", "Text"));
		fieldWriters.put(IContentItem.HTML, new BodyTextWriter("Item", "item:Body", "Body", "HTML"));
		fieldWriters.put(IMessage.IMPORTANCE, new FieldValueWriter("Item", "item:Importance", "Importance"));
		fieldWriters.put(IContentItem.SENSITIVITY, new FieldValueWriter("Item", "item:Sensitivity", "Sensitivity"));
		fieldWriters.put(IAppointment.BUSY_STATUS, new FieldValueWriter("CalendarItem", "calendar:LegacyFreeBusyStatus", "LegacyFreeBusyStatus"));
		fieldWriters.put(ITask.STATUS, new FieldValueWriter("Task", "task:Status", "Status"));
		// findByName succeeds here only because the constructor registers the RecipientsProperty
		// mappings before calling initSortOrders; called earlier, it would return null.
		fieldWriters.put(EwsProperty.TO_RECIPIENTS, new RecipientsWriter("message:ToRecipients", findByName("ToRecipients")));
		fieldWriters.put(EwsProperty.CC_RECIPIENTS, new RecipientsWriter("message:CcRecipients", findByName("CcRecipients")));
		fieldWriters.put(EwsProperty.BCC_RECIPIENTS, new RecipientsWriter("message:BccRecipients", findByName("BccRecipients")));
	}

	/**
	 * Element names with no rank get -999, so they sort ahead of every ranked field. The lookup
	 * goes through getMapping, so it may create and cache an extended mapping, or throw for an
	 * unsupported property. Example: an ad hoc Proptag maps to element name ExtendedProperty and
	 * so ranks 128.
	 */
	private int getSortOrder(Property field) {
		PropertyMapping mapping = this.getMapping(field);
		String fieldName = mapping.getElementName();
		Integer order = sortOrders.get(fieldName);
		if (order == null) return -999;
		return order.intValue();
	}

	/**
	 * Sorts list[first..last] in place by rank and recurses on each side of the pivot. Ranks are
	 * looked up again on every comparison rather than cached. Elements with equal ranks can end in
	 * any relative order.
	 */
	private void quickSort(Property[] list, int first, int last){
		int i = first;
		int j = last;
		if (i >= j) return;              // if there are 0 or 1 elements in the array
		else if (i == j-1) // if there are 2 elements in the array
		{
			// check if they are already in order
			if (getSortOrder(list[i]) > getSortOrder(list[j])) {
				Property swap = list[i];
				list[i] = list[j];
				list[j] = swap;
			}
			return;
		}
		// If you are here, there are more than 2 elements in the array
		int pivotElement = (i + j)/2;
		// Example: with first=0 and last=4, the pivot comes from index 2 and is parked at index 4
		// while the rest is partitioned.
		Property pivot = list[pivotElement];
		// Move the element in the pivot position to the "last" position in the array
		list[pivotElement] = list[j];
		list[j] = pivot;
		// The left scan stops at a rank above the pivot's and the right scan at a rank below it.
		// Equal ranks are passed over by both scans, so they can land on either side.
		while (i < j) {
			// Search for a value greater than the pivot value
			while (getSortOrder(list[i]) <= getSortOrder(pivot) && i < j) i++;
			// Search for a value less than the pivot value
			while (getSortOrder(pivot) <= getSortOrder(list[j]) && i < j) j--;
			// Swap the values at these two positions in the array
			if (i < j) {
				Property swap = list[i];
				list[i] = list[j];
				list[j] = swap;
			}
		}
		// Now that the stuff is sorted about the pivot value, we need to
		// move the pivot value back to where it goes in the resulting array
		list[last] = list[j];
		list[j] = pivot;
		// Both halves leave out the pivot's slot; each call gets a range of zero, one or two
		// elements, or recurses further.
		quickSort(list,first,i-1);
		quickSort(list,j+1,last);
		}

	/**
	 * An empty array gives last = -1, so quickSort returns at its first check.
	 */
	private void sort(Property[] fieldNames) {
		this.quickSort(fieldNames, 0, fieldNames.length - 1);
	}

}
