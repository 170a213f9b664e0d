/*
 * Speaks EWS for one mailbox. The constructor sends one GetFolder request for the distinguished
 * folder names and stores the returned ids by position. Later lookups fetch folders by id and
 * parse them with FolderParser. Every request passes through execute(), which points it at the
 * endpoint, drains the previous reply, and retries once after reauthenticating when the session
 * has expired or a non-XML page comes back. The class also maps library enums to EWS strings and
 * keeps a per-item table of change keys and message classes that callers fill and clear. Email
 * info, option messages and notifications throw UnsupportedOperationException.
 */
package com.selraria.exchange.ews;

import com.selraria.exchange.BusyStatus;
import com.selraria.exchange.DefaultFolder;
import com.selraria.exchange.EmailInfo;
import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.INotification;
import com.selraria.exchange.Importance;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Sensitivity;
import com.selraria.exchange.TaskStatus;
import com.selraria.exchange.http.auth.ExchangeAuthenticator;
import com.selraria.exchange.http.XmlParserPool;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.protocol.AbstractStoreProtocol;
import com.selraria.request.EwsRequest;
import com.selraria.request.FolderParser;
import com.selraria.request.GetFolder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.util.EntityUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.xmlpull.v1.XmlPullParser;

public class StoreProtocol
    extends AbstractStoreProtocol
{
    /**
     * Keys are enum constants of several types, so Sensitivity.NONE and Importance.NORMAL can both
     * map to "Normal" without clashing.
     */
    private static final Map<Enum<?>, Object> ENUM_VALUES = new HashMap<Enum<?>, Object>();
    /**
     * Per-id change key and message class, filled and cleared only through the public accessors
     * below.
     */
    private Map<String, ItemInfo> m_itemInfo = new HashMap<String, ItemInfo>();
    
    /**
     * Two parallel rows: index i of the first row is the library folder, and index i of the second
     * row is its EWS distinguished name. loadRoot() sends the second row in this order.
     */
    private static final Object[][] DEFAULT_MAPPINGS = new Object[][] {
        new DefaultFolder[] {
            DefaultFolder.ROOT,
            DefaultFolder.CALENDAR,
            DefaultFolder.CONTACTS,
            DefaultFolder.DELETED_ITEMS,
            DefaultFolder.DRAFTS,
            DefaultFolder.INBOX,
            DefaultFolder.OUTBOX,
            DefaultFolder.SENT_ITEMS,
            DefaultFolder.TASKS
        },
        new String[] {
            "msgfolderroot",
            "calendar",
            "contacts",
            "deleteditems",
            "drafts",
            "inbox",
            "outbox",
            "sentitems",
            "tasks"
        }
    };
    
    static {
        ENUM_VALUES.put(Importance.LOW, "Low");
        ENUM_VALUES.put(Importance.NORMAL, "Normal");
        ENUM_VALUES.put(Importance.HIGH, "High");
        
        ENUM_VALUES.put(BusyStatus.BUSY, "Busy");
        ENUM_VALUES.put(BusyStatus.FREE, "Free");
        ENUM_VALUES.put(BusyStatus.OUT_OF_OFFICE, "OOF");
        ENUM_VALUES.put(BusyStatus.TENTATIVE, "Tentative");
        
        ENUM_VALUES.put(TaskStatus.COMPLETED, "Completed");
        ENUM_VALUES.put(TaskStatus.DEFERRED, "Deferred");
        ENUM_VALUES.put(TaskStatus.IN_PROGRESS, "InProgress");
        ENUM_VALUES.put(TaskStatus.NOT_STARTED, "NotStarted");
        ENUM_VALUES.put(TaskStatus.WAITING_ON_SOMEONE_ELSE, "WaitingOnOthers");
        
        ENUM_VALUES.put(Sensitivity.NONE, "Normal");
        ENUM_VALUES.put(Sensitivity.PERSONAL, "Personal");
        ENUM_VALUES.put(Sensitivity.PRIVATE, "Private");
        ENUM_VALUES.put(Sensitivity.COMPANY_CONFIDENTIAL, "Confidential");
    }

    private URI m_uri = null;
    private ExchangeAuthenticator m_auth = null;
    private FolderProtocol m_folderProtocol = null;
    /**
     * One slot per distinguished folder, filled by loadRoot() in the order the FolderId elements
     * arrive, so slot i belongs to DEFAULT_MAPPINGS[0][i].
     */
    private String[] m_defaultIds = new String[
        DEFAULT_MAPPINGS[0].length
    ];
    private String m_sMailbox = null;
    // The last reply, which a caller may have left unread; it holds a pooled connection.
    private HttpResponse m_lastResponse = null;
    
    @Override
    protected Object getProtocolEnumValue(Enum<?> val) {
        // Yields null for any enum constant not put in the static table.
        return ENUM_VALUES.get(val);
    }
    /**
     * Construction performs a network round trip through loadRoot(), so an unreachable server or a
     * refused login surfaces here as ExchangeException.
     */
    public StoreProtocol(
        final String sMailbox,
        final String sUrl,
        final ExchangeAuthenticator auth)
      throws ExchangeException
    {
        try {
            m_uri = new URI(sUrl);
        }
        catch(URISyntaxException ue) {
            throw new ExchangeException(ue.getMessage(), ue);
        }
        m_sMailbox = sMailbox;
        m_auth = auth;
        loadRoot();
    }
    
    @Override
    public EmailInfo getEmailInfo() {
        throw new UnsupportedOperationException(
            "EmailInfo is not supported in EWS.");
    }
    
    @Override
    public Folder getFolder(
        final DefaultFolder df)
      throws ExchangeException
    {
        // Linear search that stops at the first match; for example, INBOX sits at index 5 and so
        // takes m_defaultIds[5].
        String sId = null;
        for(int i = 0;
            null == sId && i < DEFAULT_MAPPINGS[0].length;
            ++i)
        {
            if(df.equals(DEFAULT_MAPPINGS[0][i]))
                sId = m_defaultIds[i];
        }
        // This is reached when df is not in the table or its slot was never filled by loadRoot().
        if(null == sId)
            throw new ExchangeException("Root folders not loaded.");
        Folder folder = getFolder(sId);
        folder.set(IFolder.DEFAULT_FOLDER, df, false);
        return folder;
    }
    
    @Override
    public Folder getFolder(
        final String sId)
      throws ExchangeException
    {
        if(null == sId)
            throw new ExchangeException("Folder id not specified.");
        // Asks for every property of exactly one folder, addressed by its real id rather than a
        // distinguished name.
        GetFolder request = new GetFolder();
        request.setBaseShape("AllProperties");
        request.setFolderIds(
            "FolderId",
            new String[] { sId });
        try {
            request.buildEntity();
            HttpResponse response = execute(request);
            if(null == response.getEntity())
                throw new ExchangeException("Expected response for getting a folder.");
            XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
            parser.setInput(response.getEntity().getContent(), null);
            boolean bDone = false;
            Folder folder = null;
            // Reads to the end of the document. A ResponseCode other than NoError throws with that
            // code as its message, and the Folders element is handed to FolderParser. Without a
            // Folders element the method returns null.
            while(!bDone) {
                switch(parser.next()) {
                case XmlPullParser.START_TAG:
                    if(parser.getName().equals("ResponseCode")) {
                        // Steps from the ResponseCode start tag to its text content.
                        parser.next();
                        if(!parser.getText().equals("NoError"))
                            throw new ExchangeException(parser.getText());
                    }
                    else if(parser.getName().equals("Folders"))
                        folder = FolderParser.readFolder(
                                parser,
                                m_folderProtocol);
                    break;
                case XmlPullParser.END_DOCUMENT:
                    bDone = true;
                    break;
                }
            }
            return folder;
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new ExchangeException(e.getMessage(), e);
        }
    }
    
    public HttpResponse execute(
        final EwsRequest request) 
      throws IOException 
    {
        // The URI is set on every call, so a request object never keeps a stale endpoint.
        request.setURI(m_uri);
        // The previous reply is read to its end first, so its pooled connection is free again.
        if(null != m_lastResponse)
            EntityUtils.consumeQuietly(m_lastResponse.getEntity());
        HttpResponse response =
            m_auth.getHttpClient().execute(request);
        
        String sContentType = null;
        if((null != response.getEntity())
            && (null != response.getEntity().getContentType()))
        {
            sContentType = response.getEntity()
                .getContentType().getValue();
        }
        // A retry happens on 440 regardless of body type. Below 400 it happens only when a content
        // type is present and lacks "text/xml"; for example, 200 with text/html (a login page)
        // retries, while 500 with text/html or a reply with no content type does not. The retried
        // response is returned whatever its status.
        StatusLine status = response.getStatusLine();
        // Session timed out (440) or a non-XML page came back: log in again and retry once
        if(440 == status.getStatusCode()
            || ((status.getStatusCode() < 400)
                    && (null != sContentType) 
                    && (-1 == sContentType.indexOf("text/xml"))))
        {
            try {
                // The refused reply is read to its end, so its pooled connection is free again.
                EntityUtils.consumeQuietly(response.getEntity());
                m_auth.reauthenticate();
                response = m_auth.getHttpClient().execute(request);
            }
            catch(Exception e) {
              // Only the message is carried over; callers see an IOException without the original
              // cause.
              throw new IOException(e.getMessage());
            }
        }
        // Kept so the next execute() can drain it before reusing the connection.
        m_lastResponse = response;
        return response;
    }
    
    @Override
    public IContentItem getOptionMessage(
        String sName)
      throws ExchangeException
    {
        throw new UnsupportedOperationException(
            "Option message is not supported in EWS.");
    }
    
    @Override
    public Folder getRootFolder()
      throws ExchangeException
    {
        return getFolder(DefaultFolder.ROOT);
    }
    
    @Override
    public void registerNotification(
        INotification l)
      throws ExchangeException
    {
        throw new UnsupportedOperationException(
            "Notifications are not supported in EWS.");
    }
    
    private void loadRoot()
      throws ExchangeException
    {
        GetFolder request = new GetFolder();
        // IdOnly keeps the reply small, since only the ids of the distinguished folders are needed
        // here.
        request.setBaseShape("IdOnly");
        request.setFolderIds(
            "DistinguishedFolderId", 
            (String[])DEFAULT_MAPPINGS[1]);
        // Binds the request to the configured mailbox rather than only the logged-in account.
        request.setMailbox(m_sMailbox);
        try {
            request.buildEntity();
            HttpResponse response = execute(request);
            if(null == response.getEntity()) {
                throw new ExchangeException("Expected loadRoot() response");
            }
            // This check comes after the entity check, so a 401 without a body reports the missing
            // response instead.
            if(HttpStatus.SC_UNAUTHORIZED == response.getStatusLine().getStatusCode()) {
                throw new ExchangeException(
                    "Could not login using provided credentials.");
            }

            XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
            parser.setInput(response.getEntity().getContent(), null);
            boolean bDone = false;
            int nCount = 0;
            String sError = null;
            String sNestedCode = null;
            String sNestedMessage = null;
            while(!bDone) {
                switch(parser.next()) {
                case XmlPullParser.START_TAG:
                    // Each FolderId fills the next slot, so the ids line up with DEFAULT_MAPPINGS
                    // only through the reply's order.
                    if(parser.getName().equals("FolderId")) {
                        m_defaultIds[nCount++] =
                            parser.getAttributeValue("", "Id");
                    }
                    else if(parser.getName().equals("ResponseCode")) {
                        // Only a failing code is kept, and a later failing code overwrites an
                        // earlier one.
                        parser.next();
                        if(!parser.getText().equals("NoError")) {
                            sError = parser.getText();
                        }
                    }
                    else if(parser.getName().equals("Value")) {
                        // Value elements carry the nested error details; only the two names below
                        // are read, and their text is the next event.
                        String sName = parser.getAttributeValue("", "Name");
                        if((null != sName) 
                                && sName.equals("InnerErrorResponseCode"))
                        {
                            parser.next();
                            sNestedCode = parser.getText();
                        }
                        else if((null != sName)
                                && sName.equals("InnerErrorMessageText"))
                        {
                            parser.next();
                            sNestedMessage = parser.getText();
                        }
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    bDone = true;
                    break;
                }
            }
            // The nested details are appended in parentheses. A code C with message M turns error
            // E into "E (C: M)", only M gives "E (M)", and only C gives "E (C: )".
            if(null != sError) {
                if((null != sNestedCode) || (null != sNestedMessage)) {
                    sError += " (";
                    if(null != sNestedCode) {
                        sError += sNestedCode + ":";
                        sError += " ";
                    }
                    if(null != sNestedMessage) {
                        sError += sNestedMessage;
                    }
                    sError += ")";
                }
                throw new ExchangeException(sError);
            }
        }
        catch(ExchangeException ee) {
            throw ee;
        }
        catch(SSLException ue) {
            throw new ExchangeException(ue.getMessage(), ue);
        }
        catch(Exception e) {
            throw new ExchangeException("Could not load root folders.", e);
        }
        // This runs only after the root folders load without error, and before the constructor
        // returns, so getFolder() always has a FolderProtocol to pass to the parser.
        m_folderProtocol = new FolderProtocol(this);
    }
    
    public String getMailbox() {
        return m_sMailbox;
    }
    
    FolderProtocol getFolderProtocol() {
        return m_folderProtocol;
    }
    
    public String getChangeKey(String sId) {
        // Returns null for an id that was never stored or was removed.
        if(m_itemInfo.containsKey(sId))
            return m_itemInfo.get(sId).change_key;
        return null;
    }
    
    public ItemInfo getItemInfo(String sId) {
      return m_itemInfo.get(sId);
    }
    
    /**
     * Replaces the whole entry, so an earlier message class for the same id is lost.
     */
    public void setChangeKey(String sId, String sChangeKey, MessageClass mc) {
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.change_key = sChangeKey;
        itemInfo.message_class = mc;
        m_itemInfo.put(sId, itemInfo);
    }
    
    /**
     * Returns the removed entry, or null when the id was not present.
     */
    public ItemInfo removeChangeKey(String sId) {
      return m_itemInfo.remove(sId);
    }
}
