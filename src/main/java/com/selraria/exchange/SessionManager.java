package com.selraria.exchange;

import java.util.HashMap;
import java.util.Map;

/**
 * The SessionManager is the mechanism for managing sessions.
 * Technically, the manager is not part of MAPI itself, however it does provide a way to track sessions in a coherent manner.
 * Each session is treated as being unique and separate from the rest.
 * It is a singleton. Do not create the object. Use i().
 *
 *
 */
public class SessionManager {
    
    private static final SessionManager INSTANCE = new SessionManager();
    
    private Map<String, Session> m_sessions = new HashMap<String, Session>();
    
    
    private SessionManager() {  }
    
    public static SessionManager i() { return INSTANCE; }
  
    /**
     * Sessions made here are tracked by ID; Session.create makes untracked ones. The map is not
     * synchronized.
     */
    public Session create(Map<String, String> properties) {
        Session session = new Session(properties);
        m_sessions.put(session.getId(), session);
        return session;
    }
    public Session get(String sSessionId) { return m_sessions.get(sSessionId); }
    
    public void close(String sSessionId) {
        // An unknown ID removes nothing, and the null session is ignored by closeSession.
        closeSession(m_sessions.remove(sSessionId));
    }
    public void closeAll() {
        for (Session session : m_sessions.values()) 
            closeSession(session);
        
        m_sessions.clear();
    }
    /**
     * Close failures are swallowed so that closeAll still reaches every remaining session.
     */
    public void closeSession(Session session) {
        if (session == null)
            return;
        
        try {
        	session.close();
        } 
        catch(ExchangeException ex) { /* ignore */ }
    }
  
  
}
