/*
 * Opens one Exchange Web Services session on demand and hands out its Store and AddressBook.
 * open() passes a license check for a session unit, builds the endpoint URL from the server
 * parameter, logs in through the shared authenticator with an FbaHandler, and then creates the
 * Store. getStore() and getAddressBook() call open() themselves, so callers need not open first.
 * The address book reuses the URL and authenticator that open() sets. close() lowers the unit
 * count and drops the store, so a later open() runs the whole sequence again.
 */
package com.selraria.exchange.ews;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.http.auth.ExchangeAuthenticator;
import com.selraria.exchange.internal.AddressBook;
import com.selraria.exchange.internal.Store;
import com.selraria.exchange.protocol.ISessionProtocol;
import com.selraria.license.License;
import com.selraria.license.Units;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class SessionProtocol
    implements ISessionProtocol
{
    private static final Units UNITS = new Units("sessions", 281474976710658L);
    private AddressBook m_ab = null;
    private Store m_store = null;
    private ExchangeAuthenticator m_auth = null;
    private String m_sUrl = null;
    
    SessionProtocol(Map<String, String> mapParams) {
        m_auth = new ExchangeAuthenticator(mapParams);
    }
    
    @Override
    public void close() 
            throws ExchangeException
    {
        UNITS.decrement();
        m_store = null;
    }

    @Override
    public AddressBook getAddressBook()
            throws ExchangeException
    {
        if(null == m_ab) {
            // m_sUrl is set only by open(), so the address book cannot be built before a login.
            if(null == m_sUrl)
                open();
            m_ab = new AddressBook(new GalProtocol(m_sUrl, m_auth));
        }
        return m_ab;
    }

    @Override
    public Store getStore() 
            throws ExchangeException
    {
        if(null == m_store)
            open();
        return m_store;
    }
    
    @Override
    public void open()
            throws ExchangeException
    {
        // Returning early while a store is held means repeated calls neither log in again nor
        // count the session twice.
        if(null != m_store)
            return;
        
        License.getInstance().check(UNITS);

        String sUser = m_auth.getParams().get("exchange.mailbox");
        String sUrl = m_auth.getParams().get("exchange.server");
  
        URL url = null;
        try {
            url = new URL(sUrl);
        }
        catch(MalformedURLException ue) {
            throw new ExchangeException("Server URL is invalid.", ue);
        }
        
        int port = -1 == url.getPort() ? url.getDefaultPort() : url.getPort();
        String sEndpointUri = m_auth.getParams().get("ews.endpoint_uri");
        if(null == sEndpointUri)
            sEndpointUri = "/ews/exchange.asmx";
        m_sUrl = new StringBuilder(url.getProtocol())
            .append("://")
            .append(url.getHost())
            .append(":")
            .append(port)
            .append(sEndpointUri)
            .toString();
        
        try {
            m_auth.login(m_sUrl, new FbaHandler());
        }
        catch(Exception e) {
            throw new ExchangeException(e.getMessage(), e);
        }
        
        m_store = new Store(new StoreProtocol(sUser, m_sUrl, m_auth));
        // The count rises only after login and store creation succeed, so a failure above leaves
        // it unchanged.
        UNITS.increment();
    }
}
