package com.selraria.exchange.ews;

import com.selraria.request.RequestException;
import com.selraria.request.ResponseHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base Response Handler
 * For parsing various events of the XML Input stream.
 * 
 *
 */
public class BaseResponseHandler extends ResponseHandler {
    
    /**
     * The service name is passed unchanged to the base handler.
     */
    public BaseResponseHandler(String sServiceName) {
        super(sServiceName);
    }
    
    /**
     * Reads the XML from the parser and processes the information received from the Server
     * @param parser the reader for the parsed input
     * @throws RequestException on any type of Web or Server error
     * @throws XmlPullParserException on any type of XML parsing error
     * @throws IOException on any type of I/O error (typically from the parser, a reader, or a stream)
     */
    @Override
    protected void handle(XmlPullParser parser) throws RequestException, XmlPullParserException, IOException {
        
    }
}
