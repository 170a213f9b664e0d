package com.selraria.exchange.mapi;

import com.selraria.exchange.DefaultFolder;
import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAppointment;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.MeetingStatus;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.NamedProperty;
import com.selraria.exchange.Property;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.internal.Appointment;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.MeetingRequest;
import com.selraria.exchange.internal.MeetingResponse;
import com.selraria.exchange.protocol.ICalendarItemProtocol;
import com.selraria.exchange.protocol.ProtocolType;
import com.selraria.exchange.search.ValueFilter;
import com.selraria.util.ByteBuffer;
import com.selraria.util.DateUtility;

import java.util.Date;
import java.util.UUID;

/**
 * Meeting requests, responses and appointments over MAPI. A meeting and its responses are tied
 * together by the global object id that the appointment carries.
 */
class CalendarItemProtocol extends ContentProtocol implements ICalendarItemProtocol {

	// PidLidGlobalObjectId and PidLidCleanGlobalObjectId (PSETID_Meeting)
	static final Property GLOBAL_OBJID = new NamedProperty("global_objid", NamedProperty.CUSTOM_APPOINTMENTS, 0x0003, Property.Type.BINARY);
	/**
	 * createMeeting gives both properties the same new id.
	 */
	static final Property CLEAN_GLOBAL_OBJID = new NamedProperty("clean_global_objid", NamedProperty.CUSTOM_APPOINTMENTS, 0x0023, Property.Type.BINARY);

	// The class id that starts every global object id
	private static final byte[] GLOBAL_ID_CLASS = {
		0x04, 0x00, 0x00, 0x00, (byte)0x82, 0x00, (byte)0xE0, 0x00,
		0x74, (byte)0xC5, (byte)0xB7, 0x10, 0x1A, (byte)0x82, (byte)0xE0, 0x08
	};

	/**
	 * What a meeting request takes over from its appointment.
	 */
	private static final Property[] MEETING_PROPS = {
		IContentItem.SUBJECT, IAppointment.LOCATION, IAppointment.START_TIME, IAppointment.END_TIME,
		Appointment.START_WHOLE, Appointment.END_WHOLE, IAppointment.ALL_DAY_EVENT, IContentItem.BODY,
		GLOBAL_OBJID, CLEAN_GLOBAL_OBJID
	};

	CalendarItemProtocol(StoreProtocol store) {
		super(store);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.MAPI;
	}

	/**
	 * A new global object id: the class id, no instance date, the creation time and 16 random
	 * bytes of data.
	 */
	static byte[] generateGlobalId() {
		// Always 56 bytes: 16 class id, 4 instance date, 8 creation time, 8 zero, 4 data length
		// and 16 data. The length 16 matches the two longs that follow.
		UUID uuid = UUID.randomUUID();
		ByteBuffer bb = new ByteBuffer(true);
		bb.writeBytes(GLOBAL_ID_CLASS);
		bb.writeInt(0);
		bb.writeLong(DateUtility.dateToFileTime(new Date()));
		bb.writeLong(0);
		bb.writeInt(16);
		bb.writeLong(uuid.getMostSignificantBits());
		bb.writeLong(uuid.getLeastSignificantBits());
		return bb.pack();
	}

	/**
	 * Accepts the request, or accepts it tentatively, by sending the response to the organizer.
	 */
	public void accept(MeetingRequest meetingRequest, boolean tentative) throws ExchangeException {
		// The prefix goes before the request's subject, as in "Accepted: Review".
		respond(meetingRequest, tentative ? MessageClass.MEETING_TENTATIVE : MessageClass.MEETING_ACCEPT,
				tentative ? "Tentative: " : "Accepted: ");
	}

	public void decline(MeetingRequest meetingRequest) throws ExchangeException {
		respond(meetingRequest, MessageClass.MEETING_DECLINE, "Declined: ");
	}

	/**
	 * Sends a response of the given class to the sender of the request. It carries the request's
	 * global object id, so the organizer can find the appointment it answers.
	 */
	private void respond(MeetingRequest request, MessageClass messageClass, String prefix) throws ExchangeException {
		// Fetches the properties used below before they are read.
		request.getProperties(new Property[] {
			IContentItem.SUBJECT, IContentItem.SENT_REPRESENTING_NAME, IContentItem.SENT_REPRESENTING_ADDRESS,
			GLOBAL_OBJID, CLEAN_GLOBAL_OBJID
		});

		EmailInfo organizer = request.getSender();
		// Checked before anything is added to the outbox, so a failed check leaves no stray
		// response.
		if (organizer == null || organizer.getAddress() == null)
			throw new ExchangeException("The meeting request has no organizer to respond to.");

		Folder outbox = getStoreProtocol().getFolder(DefaultFolder.OUTBOX);
		// The response is created in the outbox and sent from there.
		MeetingResponse response = (MeetingResponse)getStoreProtocol().getFolderProtocol().add(outbox, messageClass);
		String subject = request.getSubject();
		// A request without a subject gives the prefix alone, such as "Declined: ".
		response.setSubject(subject == null ? prefix : prefix + subject);
		response.set(GLOBAL_OBJID, request.get(GLOBAL_OBJID));
		response.set(CLEAN_GLOBAL_OBJID, request.get(CLEAN_GLOBAL_OBJID));
		response.addRecipient(new Recipient(Recipient.Type.TO, organizer.getName(), organizer.getAddress()));
		response.send();
	}

	/**
	 * The appointment in the calendar with the response's global object id, or null when there is
	 * none.
	 */
	public Appointment getAssociated(MeetingResponse meetingResponse) throws ExchangeException {
		// The id already loaded is used, and it is fetched from the store only when missing.
		// Without one there is nothing to match.
		byte[] id = meetingResponse.get(byte[].class, GLOBAL_OBJID);
		if (id == null) {
			meetingResponse.getProperties(new Property[] { GLOBAL_OBJID });
			id = meetingResponse.get(byte[].class, GLOBAL_OBJID);
		}
		if (id == null)
			return null;

		Folder calendar = getStoreProtocol().getFolder(DefaultFolder.CALENDAR);
		// Only calendar items whose global id equals this one are fetched.
		ContentItem[] items = getStoreProtocol().getFolderProtocol().getItems(calendar, new Property[] {
			IContentItem.SUBJECT, IAppointment.LOCATION, IAppointment.START_TIME, IAppointment.END_TIME, GLOBAL_OBJID
		}, new ValueFilter(GLOBAL_OBJID, ValueFilter.Operation.EQUAL, id), null);

		// Other item kinds with the same id are skipped. With several appointments, the first one
		// returned wins.
		for (ContentItem item : items) {
			if (item instanceof Appointment)
				return (Appointment)item;
		}
		return null;
	}

	/**
	 * A meeting request in the given folder with the appointment's times, subject and global
	 * object id, addressed to the appointment's recipients. The appointment becomes a meeting; it
	 * is given a global object id first when it has none.
	 */
	public MeetingRequest createMeeting(Appointment appointment, Folder folder) throws ExchangeException {
		// An existing id is kept, so a later request for the same appointment carries the id its
		// earlier responses match.
		if (appointment.get(GLOBAL_OBJID) == null) {
			byte[] id = generateGlobalId();
			appointment.set(GLOBAL_OBJID, id);
			appointment.set(CLEAN_GLOBAL_OBJID, id);
		}
		appointment.setMeetingStatus(MeetingStatus.MEETING);
		// Saved before the request is made, so the stored appointment holds the id the request
		// copies.
		appointment.save();

		MeetingRequest request = (MeetingRequest)getStoreProtocol().getFolderProtocol().add(folder, MessageClass.MEETING_REQUEST);
		// Only values the appointment holds are copied. Unset ones stay unset on the request.
		for (Property prop : MEETING_PROPS) {
			Object value = appointment.get(prop);
			if (value != null)
				request.set(prop, value);
		}
		request.setMeetingStatus(MeetingStatus.RECEIVED);
		for (Recipient recipient : appointment.getRecipients())
			request.addRecipient(recipient);

		// The request is saved here, not sent.
		request.save();
		return request;
	}
}
