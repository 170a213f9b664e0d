package com.selraria.exchange.ews;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.http.XmlParserPool;
import com.selraria.exchange.internal.Appointment;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.MeetingRequest;
import com.selraria.exchange.internal.MeetingResponse;
import com.selraria.exchange.protocol.ICalendarItemProtocol;
import com.selraria.exchange.protocol.ProtocolType;
import com.selraria.request.CreateItemRequest;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;

public class CalendarItemProtocol extends ContentProtocol implements ICalendarItemProtocol {

    public CalendarItemProtocol(StoreProtocol storeProto) {
        super(storeProto);
    }
    
    @Override
    public ProtocolType getProtocolType() { return ProtocolType.EWS; }
    
    
    /**
     * Accept the meeting invite through tentative or committed.
     * @param message the message being accepted
     * @param bTentative true if tentative, false if committed
     * @throws ExchangeException on operation error
     */
    public void accept(MeetingRequest message, boolean bTentative) throws ExchangeException {
         // Tentative and committed acceptance differ only in the message class sent with the
         // response.
         MessageClass messageClass = bTentative ? MessageClass.MEETING_TENTATIVE : MessageClass.MEETING_ACCEPT;
         respond(message, messageClass);
    }
    /**
     * Declines the invite, if permitted
     * @param message the message being declined
     * @throws ExchangeException on operation error
     */
    public void decline(MeetingRequest message) throws ExchangeException {
         respond(message, MessageClass.MEETING_DECLINE);
    }
    /**
     * Not supported by this protocol.
     * @return always null
     */
    public Appointment getAssociated(MeetingResponse message) throws ExchangeException {
        return null;
    }
    
    /**
     * Responds to a MeetingRequest Object
     * @param message the object being responded to
     * @param messageClass the message class of the response
     * @return always null
     * @throws ExchangeException on operation error
     * @see MessageClass
     */
    private MeetingResponse respond(MeetingRequest message, MessageClass messageClass) throws ExchangeException {
         
        // The current change key is fetched first; it is sent with the item ID in the request.
        String sId = message.getId();
        String sChangeKey = getStoreProtocol().getChangeKey(sId);
                  
        CreateItemRequest request = new CreateItemRequest();
            request.setMessageClass(messageClass);
            // SendAndSaveCopy sends the response and keeps a copy in the sender's mailbox.
            request.setMessageDisposition("SendAndSaveCopy");
            request.setReferenceItem(sId, sChangeKey);
        
        try {
            request.buildEntity();
            HttpResponse response = getStoreProtocol().execute(request);
            // A missing response or missing body is treated as failure before any parsing.
            if (response == null || response.getEntity() == null)
                throw new ExchangeException("Expected response for save()");

            XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
            parser.setInput(response.getEntity().getContent(), null);
             int eventType;
             
             // read until END_DOCUMENT, failing on any response code other than NoError
             while (XmlPullParser.END_DOCUMENT != (eventType = parser.next())) {
                switch (eventType) {
                    
                    case XmlPullParser.START_TAG:
                      
                        String sElement = parser.getName();
                        if (sElement.equals("ResponseCode")) {
                            // Advances to the element's text; this assumes the code text directly
                            // follows the start tag.
                            parser.next();
                            String sMessage = parser.getText();
                            if (!sMessage.equals("NoError")) {
                                throw new ExchangeException(parser.getText());
                            }
                            
                        }
                        else if (sElement.equals("ItemId")) {
                          // Ignore
                            
                        }
                   }
               }
            
        }
        catch(Exception ex) {
            // Every failure, including the ExchangeException thrown above, is wrapped again in a
            // new ExchangeException, so callers see it as the cause.
            ex.printStackTrace();
            throw new ExchangeException(ex);
        }
         // The response is sent but no MeetingResponse is built, so callers always get null.
         return null;
    }
    /**
     * Not supported by this protocol.
     * @param appointment the appointment represented by the meeting
     * @param folder the folder for the meeting
     * @return always null
     * @throws ExchangeException on error
     */
    public MeetingRequest createMeeting(Appointment appointment, Folder folder) throws ExchangeException {
        return null;
    }
}
