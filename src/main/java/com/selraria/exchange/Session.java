package com.selraria.exchange;

import com.selraria.exchange.protocol.ISessionProtocol;
import com.selraria.exchange.protocol.Protocol;

import java.util.Map;
import java.util.UUID;

/**
 * Session bootstrapping an actual protocol such as MAPI or EWS.
 * 
 *
 */
public class Session {

    public static final String PROTOCOL = "selraria.protocol";
    public static final String MAPI_PROTOCOL = "mapi";
    public static final String EWS_PROTOCOL = "ews";
    public static final String USERNAME = "user.username";
    public static final String DOMAIN = "user.domain";
    public static final String PASSWORD = "user.password";
    public static final String SERVER = "exchange.server";
    public static final String MAILBOX = "exchange.mailbox";
    
    
    private ISessionProtocol m_sessionProto = null;
    
    private boolean m_opened = false;
    
    private String m_sId = null;
    
    /**
     * Constructor
     * @param properties the properties to use in establishing the session with Exchange
     * @see Session#MAPI_PROTOCOL
     * @see Session#EWS_PROTOCOL
     * @see Session#PROTOCOL
     * @see Session#USERNAME
     * @see Session#DOMAIN
     * @see Session#PASSWORD
     * @see Session#SERVER
     * @see Session#MAILBOX
     */
    Session(Map<String, String> properties) {
        
        // A missing protocol property falls back to MAPI, and so does an unknown protocol name, so
        // only these two properties decide the protocol.
        String sProto = properties.get(PROTOCOL);
        if (sProto == null)
            sProto = MAPI_PROTOCOL;
        
        Protocol proto = Protocol.getProtocol(sProto);
        if (proto == null)
            proto = Protocol.getProtocol(MAPI_PROTOCOL); 
      
        m_sessionProto = proto.getSession(properties);
        // A random UUID gives each session its own key for SessionManager, even when two are built
        // with identical properties.
        m_sId = UUID.randomUUID().toString();
    }
    
    /**
     * Creates a new session with the given properties.
     * 
     * @param properties the properties to use in establishing the session with Exchange
     * @see Session#MAPI_PROTOCOL
     * @see Session#EWS_PROTOCOL
     * @see Session#PROTOCOL
     * @see Session#USERNAME
     * @see Session#DOMAIN
     * @see Session#PASSWORD
     * @see Session#SERVER
     * @see Session#MAILBOX
     * @return a new, not yet opened session
     */
    public static Session create(Map<String, String> properties) { 
        return new Session(properties);
    }
    
    /**
     * Returns the current store associated with the session.
     * Opens the session first if it is not open yet.
     * @return the store from the session
     * @throws ExchangeException 
     */
    public IStore getStore() throws ExchangeException {
    	// The first store request opens the session; if open throws, m_opened stays false and the
    	// next call retries.
    	if (!m_opened)
    		this.open(); // opens implicitly
    	
        return m_sessionProto.getStore();
    }
    
    /**
     * Return the Address Book from the session
     * @return the given Address Book
     * @throws ExchangeException address not retrieved in the session setup
     */
    public IAddressBook getAddressBook() throws ExchangeException {
        // As getStore, this opens the session first, so that close() closes it again.
        if (!m_opened)
            this.open();
        return m_sessionProto.getAddressBook();
    }
    
    /**
     * Open the session with the remote source, that may be an Exchange server, for example.<br>
     * This is an "implicit" call, meaning that you don't have to call this method directly; the system
     * will call when a store is requested.
     */
    public void open() throws ExchangeException { 
    	
    	// The flag is set only after the protocol open returns normally.
    	m_sessionProto.open();
        m_opened = true;
    }
    /**
     * Close the session, if it was opened.
     * @throws ExchangeException
     */
    public void close() throws ExchangeException { 
               
        // m_opened is never reset here, so a second close calls the protocol close again.
        if (!m_opened)
            return;
        
        m_sessionProto.close();
    }
    
    /**
     * Returns the ID of the session.
     * This is internal to the library only.  It is not part of MAPI.
     * @return the id
     */
    public String getId() { return m_sId; }
}
