/*
 * Maps the exchange API's folder operations onto a MAPI message store. Most methods take the
 * numeric folder id stored on the API object, open the matching MAPI folder or message, act
 * through it and release every opened handle in a finally block. MAPI failures are rethrown as
 * ExchangeException, or as NotFoundException when getItem finds no message. Listing methods read
 * table rows, convert each row's values into API properties through PropValueToApiMap, and build
 * Folder or ContentItem objects tagged with folder and message ids so that later calls can find
 * the same objects again. getAppointments limits a contents table to a date window and turns each
 * recurring master into one VirtualAppointment per instance, built from its recurrence and
 * time-zone blobs.
 */
package com.selraria.exchange.mapi;

import com.selraria.exchange.ContainerClass;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IAppointment;
import com.selraria.exchange.IChanges;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IItem;
import com.selraria.exchange.IMessage;
import com.selraria.exchange.IRecipientSupport;
import com.selraria.exchange.MeetingStatus;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.NamedProperty;
import com.selraria.exchange.NotFoundException;
import com.selraria.exchange.Property;
import com.selraria.exchange.Proptag;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.internal.Appointment;
import com.selraria.exchange.internal.CalendarFolder;
import com.selraria.exchange.internal.ContentItem;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.protocol.AbstractFolderProtocol;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.Sort;
import com.selraria.mapi.AndRestriction;
import com.selraria.mapi.AppointmentRecurrenceHelper;
import com.selraria.mapi.Bookmark;
import com.selraria.mapi.CopyFolderFlag;
import com.selraria.mapi.ErrorInfo;
import com.selraria.mapi.ExceptionInfo;
import com.selraria.mapi.FolderType;
import com.selraria.mapi.IMapiFolder;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.IMsgStore;
import com.selraria.mapi.MapiException;
import com.selraria.mapi.NameId;
import com.selraria.mapi.OpenModeFlag;
import com.selraria.mapi.OrRestriction;
import com.selraria.mapi.PropValue;
import com.selraria.mapi.PropertyRestriction;
import com.selraria.mapi.ReadFlag;
import com.selraria.mapi.RecurrenceInfo;
import com.selraria.mapi.Relop;
import com.selraria.mapi.Restriction;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.SortOrder;
import com.selraria.shared.IProptag;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class FolderProtocol extends AbstractFolderProtocol<StoreProtocol> {

    /**
     * Zero-length array that fixes the element type when getItems turns its result list into an
     * array.
     */
    private static final ContentItem[] ITEM_TEMPLATE = new ContentItem[0];
    /**
     * Shared empty result that expand returns when a recurring master lacks either of its two
     * blobs.
     */
    private static final Appointment[] APPT_TEMPLATE = new Appointment[0];
    // PidTagFolderId
    static final Property FID = new Proptag(IProptag.PR_FID);
    // PidTagMid
    static final Property MID = new Proptag(IProptag.PR_MID);
    /**
     * Start and end date properties of an appointment. getAppointmentRows builds its date-window
     * restriction on these two and always adds them to the table columns.
     */
    static final Property APPT_START_ABS = new NamedProperty("appt_start_abs", NamedProperty.APPOINTMENTS, 0x00008235, Property.Type.DATE);
    static final Property APPT_END_ABS = new NamedProperty("appt_end_abs", NamedProperty.APPOINTMENTS, 0x00008236, Property.Type.DATE);
    /**
     * Columns that getItems reads when the caller passes no property list.
     */
    private static final Property[] DEFAULT_PROPS = { 
        IMessage.IMPORTANCE, IMessage.MESSAGE_CLASS, IMessage.HAS_ATTACH, 
        IMessage.SUBJECT, IMessage.SENT_REPRESENTING_NAME, IMessage.FLAGS
        };

    FolderProtocol(StoreProtocol store) {
        super(store);
    }
    
    /**
     * The raw MAPI store behind the owning StoreProtocol. Every folder and message handle opened
     * in this class comes from it.
     */
    private IMsgStore getMapiStore() {
        return getStoreProtocol().getBackingStore();
    }

    @Override
    public Folder[] getSubfolders(Folder folder, boolean recursive, Property[] properties) throws ExchangeException {
        IMapiTable table = null;
        IMapiFolder fd = null;
        Folder[] kids;
        // Folder.ID must already hold the MAPI folder id as a Long, because openFolder takes that
        // number.
        long fid = folder.get(Long.class, Folder.ID);
        try {
            fd = getMapiStore().openFolder(fid);
            // Passing recursive through means the table lists the whole subtree instead of only
            // direct children when the caller asks for it.
            table = fd.getHierarchyTable(recursive, true);
            // With no property list the table keeps the columns it opens with, and each row still
            // has to carry PR_FID for the id lookup below.
            if (properties != null) {
                table.setColumns(getStoreProtocol().getProptags(fd, properties));
            }
            SRowSet rows = new SRowSet();
            // Rows are read 50 at a time until the table runs out.
            while (table.queryRows(50, rows) != 0);
            // The loop above has left all rows in one row set, so its count sizes the result
            // array.
            kids = new Folder[rows.count()];
            // One map is cleared and refilled for each row, starting with IItem.ID set from the
            // row's folder id.
            Map<Property,Object> map = new HashMap<>();
            for (int ii = 0; ii < rows.count(); ii++) {
                PropValue pv = rows.getValue(ii);
                map.clear();
                long id = pv.getLong(IProptag.PR_FID);
                map.put(IItem.ID, id);
                for (int jj = 0; jj < pv.count(); jj++) { 
                    // Each column's proptag is mapped back to an API Property, so the folder gets
                    // every column the table returned under its API name.
                    map.put(getStoreProtocol().getProperty(pv.getProptag(jj)), pv.getValue(jj));
                }
                kids[ii] = getStoreProtocol().constructFolder(pv);
                kids[ii].setProperties(map); 
            }
        } catch (MapiException e) {
            throw new ExchangeException(getClass().getName() + ".getSubfolders", e);
        } finally {
            // The folder handle is released before the table handle, whether the query succeeded
            // or failed.
            if ( fd != null ) { fd.release(); }
            if ( table != null ) { table.release(); }
        }
        return kids;
    }

    @Override
    public ContentItem[] getItems(Folder folder, Property[] properties, Filter filter, Sort sort) throws ExchangeException {
    	return getItems(folder, properties, filter, sort, -1, -1);
    }

    @Override
    public ContentItem[] getItems(Folder folder, Property[] properties, Filter filter, Sort sort, int start, int limit) throws ExchangeException {
        if (properties == null) {
            properties = DEFAULT_PROPS;
        }
        properties = withClass(properties);
        // A limit below 1 means "no limit" and is capped at 32767 items, and a negative start
        // means the first row. For example, start=20 and limit=10 skip twenty rows and return at
        // most ten items, while start=-1 and limit=0 read from row 0 up to 32767 items.
        int max = limit < 1 ? 32767 : limit;
        int from = start < 0 ? 0 : start;
        List<ContentItem> list = new ArrayList<>();
        long fid = folder.get(Long.class, Folder.ID);
        int[] tags;
        IMapiTable table = null;
        IMapiFolder fd = null;
        boolean restrict = false;
        try {
            // Filter and sort are converted against the open folder because named properties need
            // that folder to resolve to proptags.
            fd = getStoreProtocol().getBackingStore().openFolder(fid);
            Restriction restriction = null;
            SortOrder order = null;
            if (filter != null) {
                restriction = getStoreProtocol().convertFilter(fd, filter);
            }
            if (sort != null) {
            	order = getStoreProtocol().convertSortOrder(fd, sort);
            }
            tags = getStoreProtocol().getProptags(fd, properties);
            // Columns are set first, then the sort order, then the restriction, and the seek comes
            // last. The start offset therefore counts rows of the filtered and sorted view.
            table = fd.getContentsTable(false, true);
            table.setColumns(tags);
            
            if (order != null) {
                table.sortTable(order);
            }

            if (restriction != null) {
                table.restrict(restriction);
                // Recorded so that the finally block lifts the restriction only when one was
                // applied.
                restrict = true;
            }
            if (from > 0) {
                table.seekRow(Bookmark.BEGINNING, from);
            }
            
            SRowSet rows = new SRowSet();
            int batch = 512;
            int total = 0;
            int count;
            PropValueToApiMap converter = new PropValueToApiMap(getStoreProtocol());
            // Batches of up to 512 rows are read until the table runs dry or max items are built.
            // The inner loop also checks total, so with limit=10 only the first 10 rows of a
            // 512-row batch become items.
            while (total < max && (count = table.queryRows(batch, rows)) != 0) {
                for (int ii = 0; ii < count && total < max; ii ++) {
                    total ++;
                    PropValue pv = rows.getValue(ii);
                    Map<Property,Object> map = pv.convert(converter);
                    long mid = pv.getLong(IProptag.PR_MID);
                    // The message id goes under both IItem.ID and MID, and the folder id under
                    // FID, so later item operations can reopen the message from the item alone.
                    map.put(IItem.ID, mid);
                    map.put(MID, mid);
                    map.put(FID, fid);
                    String mclass = (String) map.get(IContentItem.MESSAGE_CLASS);
                    // The message class read from the row picks the concrete ContentItem subtype.
                    // withClass guarantees that column was asked for.
                    ContentItem item = getStoreProtocol().createItem(mclass);
                    item.setProperties(map);
                    list.add(item);
                }
                // Each batch is cleared after it is consumed, so rows.getValue(ii) with ii below
                // count addresses only the current batch.
                rows.clear();
            }
            return list.toArray(ITEM_TEMPLATE);
        } catch (MapiException e) {
            throw new ExchangeException(getClass().getName() + ".getItems", e);
        } finally {
            if ( table != null ) { 
            	// The restriction is removed before release, and a failure while removing it is
            	// swallowed so the table and folder still get released.
            	if ( restrict ) {
            		try {
                		table.restrict(null);
            		} catch (MapiException e) {
            			// ignore
            		}
            	}
            	table.release(); 
            }
            if ( fd != null ) { fd.release(); }
        }
    }

    /**
     * The asked properties with PR_MESSAGE_CLASS, which decides the kind of item built.
     */
    private static Property[] withClass(Property[] properties) {
        // Returns the caller's array unchanged when it already lists the message class. Otherwise
        // it returns a copy one element longer, so [SUBJECT] becomes [SUBJECT, MESSAGE_CLASS], and
        // the caller's array is never modified.
        if (Arrays.asList(properties).contains(IContentItem.MESSAGE_CLASS)) {
            return properties;
        }
        Property[] all = Arrays.copyOf(properties, properties.length + 1);
        all[properties.length] = IContentItem.MESSAGE_CLASS;
        return all;
    }

    @Override
    public void getProperties(Folder resource, Property[] properties) throws ExchangeException {
        long fid = resource.get(Long.class, Folder.ID);
        IMapiFolder fd = null;
        try {
            fd = getMapiStore().openFolder(fid);
            PropValue values = new PropValue();
            // Reads only the asked proptags from the folder and merges the converted values into
            // the resource's properties.
            fd.getProps(getStoreProtocol().getProptags(fd, properties), values);
            resource.setProperties(values.convert(new PropValueToApiMap(getStoreProtocol())));
        } catch (MapiException e) {
            throw new ExchangeException(getClass().getName() + ".getProperties", e);
        } finally {
            if ( fd != null ) { fd.release(); }
        }
    }

    /**
     * Writes the folder's changed properties (for example its name) and deletes its removed ones.
     */
    @Override
    public void save(Folder folder) throws ExchangeException {
        List<Property> updated = folder.getUpdated();
        List<Property> removed = folder.getRemoved();
        // Nothing is opened when the folder has no pending changes.
        if (updated.isEmpty() && removed.isEmpty()) {
            return;
        }
        long fid = folder.get(Long.class, Folder.ID);
        IMapiFolder fd = null;
        try {
            fd = getMapiStore().openFolder(fid);
            PropValue pv = new PropValue();
            for (Property prop : updated) {
                Object value = folder.get(prop);
                // Updated properties whose value is now null are skipped, so they are neither
                // written nor deleted here.
                if (value != null) {
                    pv.set(getStoreProtocol().convertProperty(fd, prop), value);
                }
            }
            // setProps and saveChanges run only when at least one value was queued. Deletions go
            // through deleteProps afterwards as a separate call.
            if (pv.count() > 0) {
                fd.setProps(pv);
                fd.saveChanges();
            }
            if (!removed.isEmpty()) {
                fd.deleteProps(getStoreProtocol().getProptags(fd, removed.toArray(new Property[0])));
            }
        } catch (MapiException e) {
            throw new ExchangeException(getClass().getName() + ".save", e);
        } finally {
            // Both change lists are cleared in finally, so after a failed save the folder no
            // longer reports those properties as pending.
            updated.clear();
            removed.clear();
            if ( fd != null ) { fd.release(); }
        }
    }

    @Override
    public ContentItem getItem(Folder folder, String id, Property[] properties) throws ExchangeException {
        // The string id must parse as a long message id. Anything else throws
        // NumberFormatException before the store is touched.
        long mid = Long.parseLong(id);
        long fid = folder.get(Long.class, Folder.ID);
        com.selraria.mapi.IMessage msg = null;
        try {
            msg = getMapiStore().openMessage(fid, mid, OpenModeFlag.READ_ONLY, true);
            PropValue values = new PropValue();
            ContentItem answer;
            // Without a property list nothing is read from the message and a plain NOTE item is
            // built. With one, the message class is added to the list so the right item type can
            // be created.
            if (properties != null) {
                msg.getProps(getStoreProtocol().getProptags(msg, withClass(properties)), values);
                PropValueToApiMap converter = new PropValueToApiMap(getStoreProtocol());
                // PR_MESSAGE_CLASS (unicode)
                String mclass = values.getString(IProptag.PR_MESSAGE_CLASS);
                answer = getStoreProtocol().createItem(mclass);
                answer.setProperties(values.convert(converter));
            } else {
                answer = getStoreProtocol().createItem(MessageClass.NOTE);
            }
            // Only item types that take recipients get the message's recipient table.
            if (IRecipientSupport.class.isInstance(answer)) {
                List<Recipient> recipients = new ArrayList<>();
                for (PropValue recipient : msg.getRecipients().getValues()) {
                    // display name, SMTP address (unicode and ANSI) and recipient type
                    String display = recipient.getString(IProptag.PR_DISPLAY_NAME);
                    String smtp = recipient.getString(IProptag.PR_SMTP_ADDRESS_W);
                    String smtpAnsi = recipient.getString(IProptag.PR_SMTP_ADDRESS_A);
                    int type = recipient.getInt(IProptag.PR_RECIPIENT_TYPE, IProptag.MAPI_TO);
                    // The unicode SMTP address wins and the ANSI one is the fallback. A recipient
                    // with neither address is left out.
                    String email = smtp;
                    if (email == null) { email = smtpAnsi; }
                    if ( email != null) {
                        // A missing recipient type defaults to MAPI_TO, and any type other than CC
                        // or BCC is treated as TO.
                        Recipient.Type rrtype = Recipient.Type.TO;
                        if (type == IProptag.MAPI_CC) {
                            rrtype = Recipient.Type.CC;
                        } else if (type == IProptag.MAPI_BCC) { 
                            rrtype = Recipient.Type.BCC;
                        }
                        recipients.add(new Recipient(rrtype, display, email));
                    }
                }
                ((IRecipientSupport) answer).putAll(recipients);
                // Marks the recipient list as read-only on the returned item.
                answer.set(IMessage.READONLY_RECIPIENTS, Boolean.TRUE);
            }
            // The ids are set with false as the third argument, the same form used for other
            // values this class fills in after building an item.
            answer.set(FID, fid, false);
            answer.set(MID, mid, false);
            answer.set(IItem.ID, mid, false);
            return answer;
        } catch (MapiException e) {
            // Only the NotFound error becomes NotFoundException, and every other MAPI error
            // becomes a plain ExchangeException.
            if (ErrorInfo.NotFound.equals(e.getErrorInfo())) {
                throw new NotFoundException(e);
            } else {
                throw new ExchangeException(e);
            }
        } finally {
            if ( msg != null ) {
                msg.release();
            }
        }
    }

    @Override
    public void removeItem(Folder folder, String id) throws ExchangeException {
        // Goes through removeItems with a one-element array, so single and bulk removal take the
        // same path.
        removeItems(folder, new String[] { id });
    }

    @Override
    public void removeItems(Folder folder, String[] ids) throws ExchangeException {
        long fid = folder.get(Long.class, Folder.ID);
        long[] mids = new long[ids.length];
        // All ids are parsed before the folder is opened, so one malformed id stops the whole call
        // before anything is deleted.
        for (int ii = 0; ii < ids.length; ii++) {
            mids[ii] = Long.parseLong(ids[ii]);
        }
        IMapiFolder fd = null;
        try {
            fd = getMapiStore().openFolder(fid);
            fd.deleteMessages(mids);
        } catch (MapiException e) {
            throw new ExchangeException(e.getMessage());
        } finally {
            if ( fd != null ) { fd.release(); }
        }
    }

    /**
     * Builds a new, unsaved item in memory and never touches the store. It records the target
     * folder id and the message class on the item.
     */
    public ContentItem add(Folder folder, MessageClass mclass) {
        ContentItem item = getStoreProtocol().createItem(mclass);
        item.set(FID, folder.get(IItem.ID), false);
        item.set(IContentItem.MESSAGE_CLASS, mclass.getMessageClass());
        switch (mclass) {
        // New appointments run from now to 60 minutes later, are neither recurring nor meetings,
        // and carry one freshly generated global id under both the global and clean global object
        // id.
        case APPOINTMENT:
            Appointment appt = (Appointment) item;
            Calendar cal = Calendar.getInstance();
            Date start = cal.getTime();
            cal.add(Calendar.MINUTE, 60);
            Date end = cal.getTime();
            appt.set(IAppointment.IS_RECURRING, Boolean.FALSE);
            appt.setTimes(start, end);
            appt.set(IAppointment.MEETING_STATUS, MeetingStatus.NON_MEETING);
            byte[] id = CalendarItemProtocol.generateGlobalId();
            appt.set(CalendarItemProtocol.GLOBAL_OBJID, id);
            appt.set(CalendarItemProtocol.CLEAN_GLOBAL_OBJID, id);
        }
        return item;
    }

    @Override
    public void synchronize(Folder folder, InputStream input, OutputStream output, IChanges changes) throws IOException, ExchangeException  {
        // Reads the folder id from IItem.ID. The work of reading input, writing output and
        // recording changes belongs to FolderSynch on the opened folder.
        long fid = folder.get(Long.class, IItem.ID);
        IMapiFolder fd = null;
        try {
            fd = getMapiStore().openFolder(fid);
            FolderSynch synch = new FolderSynch();
            synch.synch(fd, input, output, changes);
        } catch (MapiException e) {
            throw new ExchangeException("Cannot synchronize folder contents.", e);
        } finally {
            if ( fd != null ) { fd.release(); }
        }
    }

    @Override
    public void moveItems(Folder folder, String[] itemIds, Folder dest) throws ExchangeException {
        long fid = folder.get(Long.class, Folder.ID);
        long destId = dest.get(Long.class, Folder.ID);
        // Ids are converted up front, as in removeItems, so a bad id fails before either folder is
        // opened.
        long[] mids = new long[itemIds.length];
        for (int ii = 0; ii < itemIds.length; ii++) {
            mids[ii] = Long.parseLong(itemIds[ii]);
        }
        IMapiFolder fd = null;
        IMapiFolder destFolder = null;
        try {
            fd = getMapiStore().openFolder(fid);
            destFolder = getMapiStore().openFolder(destId);
            // Both source and destination folders stay open for the copyMessages call and are
            // released in the reverse order of opening.
            fd.copyMessages(mids, destFolder, true);
        } catch (MapiException e) {
            throw new ExchangeException(e.getMessage());
        } finally {
            if ( destFolder != null ) { destFolder.release(); }
            if ( fd != null ) { fd.release(); }
        }
    }

    @Override
    public void moveTo(Folder folder, Folder destination) throws ExchangeException {
        moveOrCopy(folder, destination, true);
    }

    @Override
    public void copyTo(Folder folder, Folder destination) throws ExchangeException {
        moveOrCopy(folder, destination, false);
    }
    
    /**
     * The folder is moved or copied through its parent, because copyFolder is called on the folder
     * that contains the one named by fid. The parent id is therefore read first.
     */
    private void moveOrCopy(Folder folder, Folder destination, boolean move) throws ExchangeException {
        long fid = folder.get(Long.class, Folder.ID);
        long destId = destination.get(Long.class, Folder.ID);

        IMapiFolder fd = null;
        IMapiFolder parent = null;
        IMapiFolder destFolder = null;
        try {
        	IMsgStore store = getMapiStore();
            fd = store.openFolder(fid);
            PropValue pvOut = new PropValue();
            // PidTagParentFolderId
            fd.getProps(new int[] { IProptag.PR_PARENT_FID }, pvOut);
            long parentFid = pvOut.getLong(IProptag.PR_PARENT_FID);
            // A parent id of zero is taken as "no parent". The ExchangeException thrown here is
            // not a MapiException, so it passes the catch unchanged while finally still releases
            // fd.
            if ( 0L == parentFid ) {
                throw new ExchangeException("Error getting the parent folder to move");
            }
            parent = store.openFolder(parentFid);

            
            destFolder = store.openFolder(destId);
            // A move uses the MOVE flag, and a copy uses SUBFOLDERS so that the folder's subtree
            // goes along with it.
            parent.copyFolder(fid, destFolder, null, EnumSet.of(move ? CopyFolderFlag.MOVE : CopyFolderFlag.SUBFOLDERS));
        } catch (MapiException e) {
            throw new ExchangeException(e.getMessage(), e);
        } finally {
            if ( fd != null ) { fd.release(); }
            if ( destFolder != null ) { destFolder.release(); }
            if ( parent != null ) { parent.release(); }
        }
    }

    @Override
    public Folder createFolder(Folder parent, String displayName, ContainerClass container) throws ExchangeException {
        long fid = parent.get(Long.class, Folder.ID);
        IMapiFolder parentFolder = null;
        IMapiFolder folder = null;
        try {
        	parentFolder = getMapiStore().openFolder(fid);
        	// The new folder is always created as GENERIC. A different container class is then
        	// written as PR_CONTAINER_CLASS and saved in a second step.
        	folder = parentFolder.createFolder(FolderType.GENERIC, displayName, null, true, true);
            if (!container.equals(ContainerClass.GENERIC)) {
	        	PropValue pv = new PropValue();
	        	// PR_CONTAINER_CLASS (unicode)
	        	pv.setString(IProptag.PR_CONTAINER_CLASS, container.getContainerClass());
	        	folder.setProps(pv);
	        	folder.saveChanges();
            }

            // The API folder is built while the MAPI handle is still open, and both handles are
            // released only after that.
            return getStoreProtocol().constructFolder(folder);
        } catch (MapiException e) {
            throw new ExchangeException(e.getMessage());
        } finally {
        	if ( folder != null ) { folder.release(); }
        	if ( parentFolder != null ) { parentFolder.release(); }
        }
    }

    @Override
    public void emptyFolder(Folder folder) throws ExchangeException {
        long fid = folder.get(Long.class, Folder.ID);
        IMapiFolder fd = null;
        try {
            fd = getMapiStore().openFolder(fid);
            // Empties the folder through MAPI's empty call with false as its only argument.
            fd.empty(false);
        } catch (MapiException e) {
            throw new ExchangeException(e.getMessage());
        } finally {
            if ( fd != null ) { fd.release(); }
        }
    }

    @Override
    public Appointment[] getAppointments(CalendarFolder folder, Property[] properties, Date start, Date end) throws ExchangeException {
        long fid = folder.get(Long.class, Folder.ID);
        SRowSet rowSet = null;
        try {
            // A failure while reading rows aborts the whole call, so no partial list is returned.
            rowSet = getAppointmentRows(fid, folder.getFilter(), properties, start, end);
        } catch (MapiException e) {
            throw new ExchangeException(e.getMessage(), e);
        }
        List<Appointment> answer = new ArrayList<>();
        PropValueToApiMap converter = new PropValueToApiMap(getStoreProtocol());
        for (int ii = 0; ii < rowSet.count(); ii++) {
            PropValue pv = rowSet.getValue(ii);
            Map<Property,Object> map = pv.convert(converter);
            Boolean isRec = (Boolean) map.get(IAppointment.IS_RECURRING);
            // Recurring masters are not returned themselves. They are replaced by their expanded
            // instances within the window.
            if (isRec != null && isRec) {
                try {
                    Appointment[] vAppts = expand(pv, start, end);
                    // PR_SUBJECT and PR_LOCATION (unicode) of the master appointment
                    String sub = pv.getString(IProptag.PR_SUBJECT);
                    String loc = pv.getString(IProptag.PR_LOCATION);
                    for (Appointment exp : vAppts) {
                        // Instances with no subject or location of their own inherit the master's.
                        // Values set by an exception are kept.
                        if (exp.getSubject() == null && sub != null) {
                            exp.set(IContentItem.SUBJECT, sub, false);
                        }
                        if (exp.getLocation() == null && loc != null) {
                            exp.set(IAppointment.LOCATION, loc, false);
                        }
                        answer.add(exp);
                    }
                } catch (MapiException e) {
                    throw new ExchangeException(e.getMessage(), e);
                }
            } else {
                // Single appointments get their message and folder ids the same way getItems
                // attaches them.
                long mid = pv.getLong(IProptag.PR_MID);
                map.put(IItem.ID, mid);
                map.put(MID, mid);
                map.put(FID, fid);
                Appointment item = (Appointment) getStoreProtocol().createItem(MessageClass.APPOINTMENT);
                item.setProperties(map);
                answer.add(item);
            }
        }
        return answer.toArray(new Appointment[0]);
    }
    
    private Appointment[] expand(PropValue pv, Date rangeStart, Date rangeEnd) throws MapiException {
        long fid = pv.getLong(IProptag.PR_FID);
        long mid = pv.getLong(IProptag.PR_MID);
        // recurrence pattern and time zone blobs
        NameId patternId = new NameId(NamedProperty.APPOINTMENTS, 0x8216, IProptag.PT_UNSPECIFIED);
        NameId timeZoneId = new NameId(NamedProperty.APPOINTMENTS, 0x8233, IProptag.PT_UNSPECIFIED);
        PropValue pvOut = new PropValue();
        com.selraria.mapi.IMessage msg = null;
        try {
            IMsgStore store = getMapiStore();
            // The ids that come back for the two names are combined with PT_BINARY so that
            // getProps and getBytes read them as byte-array values.
            int[] tags = store.getIdsFromNames(new NameId[] { patternId, timeZoneId }, true);
            // PT_BINARY
            tags[0] |= IProptag.PT_BINARY;
            tags[1] |= IProptag.PT_BINARY;
    
            // The master is opened read-only. Its folder and message ids come from the row, so the
            // row must carry PR_FID and PR_MID.
            msg = store.openMessage(fid, mid, OpenModeFlag.READ_ONLY, false);
            
            msg.getProps(tags, pvOut);
            
            byte[] recBytes = pvOut.getBytes(tags[0]);
            byte[] tzBytes = pvOut.getBytes(tags[1]);
            
            if ( recBytes != null && tzBytes != null ) {
                RecurrenceInfo pat = RecurrenceInfo.parsePattern(recBytes);
                TimeZone tz = RecurrenceInfo.parseTz(tzBytes);
                // The pattern and time zone give the instance dates in the window, and the
                // calendar works in that same time zone so minute offsets follow its local clock.
                Date[] instances = AppointmentRecurrenceHelper.instances(pat, tz, rangeStart, rangeEnd);
                Calendar cal = Calendar.getInstance(tz);
                List<VirtualAppointment> answer = new ArrayList<>();
                for (int ii = 0; ii < instances.length; ii++) {
                    // Instances the pattern marks as deleted are skipped entirely.
                    if (!pat.isDeleted(instances[ii], tz)) {
                        VirtualAppointment va = new VirtualAppointment(getStoreProtocol().getCalendarProtocol());
                        cal.setTime(instances[ii]);
                        // Start and end are minute offsets from the instance date. With the
                        // instance at 00:00, iStartTimeOffset=540 and iEndTimeOffset=600 give
                        // 09:00 to 10:00.
                        cal.add(Calendar.MINUTE, pat.iStartTimeOffset);
                        Date start = cal.getTime();
                        cal.add(Calendar.MINUTE, pat.iEndTimeOffset - pat.iStartTimeOffset);
                        Date end = cal.getTime();
                        ExceptionInfo exception = pat.getExceptionFor(instances[ii], tz);
                        if (exception != null) {
                            va.setIsException(true);
                            // Wide exception strings take precedence over narrow ones. When
                            // neither is set, the field stays empty for getAppointments to fill
                            // from the master.
                            if (exception.sWideSubject != null) {
                                va.set(IContentItem.SUBJECT, exception.sWideSubject, false);
                            } else if (exception.sSubject != null) {
                                va.set(IContentItem.SUBJECT, exception.sSubject, false);
                            }
					
                            if (exception.sWideLocation != null) {
                                va.set(IAppointment.LOCATION, exception.sWideLocation, false);
                            } else if (exception.sLocation != null) {
                                va.set(IAppointment.LOCATION, exception.sLocation, false);
                            }

                            // A moved instance shifts by the difference between its new and
                            // original start, and its end is recomputed from the new start using
                            // the exception's own length. From 09:00, a 120-minute shift and a
                            // 90-minute length give 11:00 to 12:30.
                            int offset = exception.iStartDateTime - exception.iOriginalDateTime;
                            cal.setTime(start);
                            cal.add(Calendar.MINUTE, offset);
                            start = cal.getTime();
					
                            cal.add(Calendar.MINUTE, exception.iEndDateTime - exception.iStartDateTime);
                            end = cal.getTime();
                        }
                        va.set(IAppointment.START_TIME, start, false);
                        va.set(IAppointment.END_TIME, end, false);
                        va.set(IAppointment.IS_RECURRING, Boolean.TRUE, false);
                        answer.add(va);
                    }
                }
                return answer.toArray(new VirtualAppointment[0]);
            } else {
                return APPT_TEMPLATE;
            }
        } finally {
            if ( msg != null ) { msg.release(); }
        }
    }
    
    /**
     * Builds a restriction that takes two kinds of row. Single appointments must start on or after
     * start and end before end, so they lie wholly inside the window. Recurring ones need only
     * start by end and end at or after start, so their series overlaps the window.
     */
    private SRowSet getAppointmentRows(long fid, Filter filter, Property[] properties, Date start, Date end) throws MapiException {
        IMapiFolder fd = null;
        IMapiTable table = null;
        try {
            fd = getMapiStore().openFolder(fid);
        	// The tags come back in the given order: [0] is the start, [1] the end and [2] the
        	// recurring flag, and the restrictions below index them that way.
        	int[] tags = getStoreProtocol().getProptags(fd, new Property[] { APPT_START_ABS, APPT_END_ABS, IAppointment.IS_RECURRING });
            PropertyRestriction notRec = new PropertyRestriction(tags[2], Relop.EQUAL, Boolean.FALSE);
            PropertyRestriction notRecStart = new PropertyRestriction(tags[0], Relop.GREATER_EQUAL, start);
            PropertyRestriction notRecEnd = new PropertyRestriction(tags[1], Relop.LESS_THAN, end);
            AndRestriction singleRestriction = new AndRestriction(notRec, notRecStart, notRecEnd);
        
            PropertyRestriction rec = new PropertyRestriction(tags[2], Relop.EQUAL, Boolean.TRUE);
            PropertyRestriction recEnd = new PropertyRestriction(tags[0], Relop.LESS_EQUAL, end);
            PropertyRestriction recBegin = new PropertyRestriction(tags[1], Relop.GREATER_EQUAL, start);
            AndRestriction recRestriction = new AndRestriction(rec, recEnd, recBegin);
        
            OrRestriction rest = new OrRestriction(singleRestriction, recRestriction);
        
            int[] columns = getStoreProtocol().getProptags(fd, properties);
        
            // The caller's columns and the three restriction tags are merged through a set so that
            // no proptag appears twice in setColumns, and the order of the columns does not
            // matter.
            Set<Integer> uniq = new HashSet<>();
            for (int ii = 0; ii < columns.length; ii++) { uniq.add(columns[ii]); }
            for (int ii = 0; ii < tags.length; ii++) { uniq.add(tags[ii]); }
            Integer[] colBoxed = uniq.toArray(new Integer[0]);
            int[] cols = new int[colBoxed.length];
            for (int ii = 0; ii < colBoxed.length; ii++) { cols[ii] = colBoxed[ii]; }

            table = fd.getContentsTable(false, true);
            table.setColumns(cols);

            // A folder filter is combined with the date restriction by AND. With no filter, the
            // date restriction is applied alone.
            Restriction restriction = getStoreProtocol().convertFilter(fd, filter);
            if (restriction == null) {
                table.restrict(rest);
            } else {
                table.restrict(new AndRestriction(restriction, rest));
            }

            SRowSet rowSet = new SRowSet();
            // The row set is never cleared, so rows from every batch stay together. Requests stop
            // once at least 1024 rows have come back or the table is exhausted.
            int total = 0, max = 1024, batch = 512, count;
            while (total < max && (count = table.queryRows(batch, rowSet)) != 0) {
                total += count;
            }

            // The restriction is removed on success only. An exception skips this line, although
            // finally still releases the table and folder.
            table.restrict(null);

            return rowSet;
        } finally {
            if ( table != null ) { table.release(); }
            if ( fd != null ) { fd.release(); }
        }
    }

    @Override
    public void markRead(Folder folder, String[] itemIds, boolean read) throws ExchangeException {
        IMapiFolder fd = null;
        long fid = folder.get(Long.class, Folder.ID);
        long[] mids = new long[itemIds.length];
        for (int ii = 0; ii < itemIds.length; ii++) {
            mids[ii] = Long.parseLong(itemIds[ii]);
        }
        try {
            fd = getMapiStore().openFolder(fid);
            // true sets the read flag and false clears it, applied to all the given message ids in
            // one call.
            fd.setReadFlags(mids, read ? ReadFlag.READ : ReadFlag.CLEAR_READ_FLAG);
        } catch (MapiException e) {
            throw new ExchangeException(getClass().getName() + ".markRead", e);
        } finally {
            if ( fd != null ) { fd.release(); }
        }
    }

	@Override
	public void delete(Folder folder) throws ExchangeException {
        // Reads the folder id from the FID property, whereas the other methods use Folder.ID.
        long fid = folder.get(Long.class, FID);
        IMapiFolder fd = null, parent = null;
        try {
        	IMsgStore store = getMapiStore();
            fd = store.openFolder(fid);
            PropValue pvOut = new PropValue();
            // PidTagParentFolderId
            fd.getProps(new int[] { IProptag.PR_PARENT_FID }, pvOut);
            long parentFid = pvOut.getLong(IProptag.PR_PARENT_FID);
            if ( 0L == parentFid ) {
                throw new ExchangeException("Error getting the parent folder to move");
            }
            parent = store.openFolder(parentFid);
        	// The folder is deleted through its parent, which was found by the same PR_PARENT_FID
        	// lookup moveOrCopy uses. The two true flags are passed straight to MAPI's
        	// deleteFolder.
        	parent.deleteFolder(fid, true, true);
        } catch (MapiException e) {
	        throw new ExchangeException(e.getMessage(), e);
		} finally {
        	if ( parent != null ) { parent.release(); }
        	if ( fd != null ) { fd.release(); }
        }
	}
}
