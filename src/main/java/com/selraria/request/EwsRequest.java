/*
 * Base class for SOAP requests sent as an Apache HttpClient POST. buildEntity writes the envelope
 * and body, then calls the subclass hooks in a fixed order: start, content, end. It then closes
 * the envelope, calls writeExtra, and sets the XML string as the entity. The same attribute map
 * passes through the hooks: it holds the m and t namespace declarations when writeOperationStart
 * receives it.
 */
package com.selraria.request;

import com.selraria.exchange.http.EwsXmlWriter;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public abstract class 
EwsRequest 
extends HttpPost 
{
	/**
	 * Declared on the soapenv, m and t prefixes used by every subclass.
	 */
	protected static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	protected static final String MESSAGES_NS      = "http://schemas.microsoft.com/exchange/services/2006/messages";
	protected static final String TYPES_NS         = "http://schemas.microsoft.com/exchange/services/2006/types";

	
	EwsRequest()
	{
		super();
		setHeader("Content-type","text/xml; charset=utf-8");
	}
	
	abstract void writeOperationStart(EwsXmlWriter writer,
			HashMap<String,String> hm) throws Exception;
	
	abstract void writeOperationContent(EwsXmlWriter writer,
			HashMap<String,String> hm) throws Exception;
	
	abstract  void writeOperationEnd(EwsXmlWriter writer);
	
	/** 
	 * A hook so subclasses can write more after the envelope is closed.
	 * @param writer
	 * @throws Exception
	 */
	void writeExtra(EwsXmlWriter writer) throws Exception
	{
		
	}
	
	/**
	 * Final so the hook order cannot change. The entity is a string snapshot, so setter calls made
	 * after buildEntity have no effect until it is called again.
	 */
	public final void 
	buildEntity() 
	throws Exception
	{
		EwsXmlWriter writer = new EwsXmlWriter();

		HashMap<String,String> hm = new HashMap<String,String>();
		
		hm.put("xmlns:soapenv",SOAP_ENVELOPE_NS);
		writer.writeTagWithAttributes("soapenv",hm,"Envelope",EwsXmlWriter.OPEN_TAG);
		writer.writeTag("soapenv","Body",EwsXmlWriter.OPEN_TAG);		
		// Cleared so the envelope's xmlns is not repeated; the map then goes to
		// writeOperationStart, so the namespaces land on the operation element.
		hm.clear();
		hm.put("xmlns:m",MESSAGES_NS);
		hm.put("xmlns:t",TYPES_NS);	
		writeOperationStart(writer,hm);
		writeOperationContent(writer,hm);
		writeOperationEnd(writer);
		writer.writeTag("soapenv","Body",EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("soapenv","Envelope",EwsXmlWriter.CLOSE_TAG);
		// Runs after the envelope is closed; the default writes nothing.
		writeExtra(writer);
		// UTF-8 encoding matches the charset declared in the constructor's Content-type header.
		StringEntity requestEntity = new StringEntity(writer.toString(), "UTF-8");
		requestEntity.setContentType("text/xml");
		setEntity(requestEntity);
	}
}
