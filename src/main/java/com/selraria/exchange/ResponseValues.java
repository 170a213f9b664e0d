/*
 * Mutable holder for the values of a response: subject, new plain body, new HTML body, recipients
 * and time zone. Every field starts null and stays null until its setter is called.
 */
package com.selraria.exchange;

import java.util.TimeZone;

/**
 * Holds the values for a response: subject, body, HTML,
 * recipients and time zone.
 * 
 *
 */
public class ResponseValues {
      
    private String m_sSubject = null;  
    private String m_sBody = null;
    private String m_sHtml = null;
    /**
     * getRecipients returns this same array reference, so changing its elements changes the stored
     * recipients.
     */
    private Recipient[] m_recipients = null;
    private TimeZone m_timeZone = null;
    
    public ResponseValues() { }
    
    public void setTimeZone(TimeZone tz) { m_timeZone = tz; }
    public TimeZone getTimeZone() { return m_timeZone; }
    
    
    public String getSubject() { return m_sSubject; }
    public void setSubject(String sSubject) { m_sSubject = sSubject; }
    
    public String getNewBody() { return m_sBody; }
    public void setNewBody(String sBody) { m_sBody = sBody; }
    
    public String getNewHtml() { return m_sHtml; }
    public void setNewHtml(String sHtml) { m_sHtml = sHtml; }
    
    public Recipient[] getRecipients() { return m_recipients; }
    public void setRecipients(Recipient[] recipients) { m_recipients = recipients; }
}
