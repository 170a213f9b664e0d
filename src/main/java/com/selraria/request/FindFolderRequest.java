/*
 * Builds a FindFolder request that lists the folders under one parent folder, using a configurable
 * Traversal attribute. writeOperationStart requires the parent id and opens the element.
 * writeOperationContent asks for the default folder shape plus the parent id, the folder class and
 * the last-modified time, then names the parent folder.
 */
package com.selraria.request;

import com.selraria.exchange.IFolder;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.ews.fields.PropertyMappingRegistry;

import java.util.HashMap;

/**
 * Create a standard ews request to find folders
 *
 */
public 
class FindFolderRequest 
extends EwsRequest 
{

	/**
	 * Not final; the default is Deep. setTraversal stores any string unchecked.
	 */
	public static String TRAVERSAL_DEEP    = "Deep";
	public static String TRAVERSAL_SHALLOW = "Shallow";
	
	private String parentFolderId = null;
	private String traversal = TRAVERSAL_DEEP;
	
	public void setParentFolderId(String folderId)
	{
		this.parentFolderId = folderId;
	}
	
	public void setTraversal(String traversal)
	{
		this.traversal = traversal;
	}
	
	
	@Override
	void writeOperationStart(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		// Throwing here leaves buildEntity before setEntity, so no entity is set.
		if (parentFolderId==null)
		{
			throw new UnsupportedOperationException("Parent ID must be specified.");
		}
		
		hm.put("Traversal",traversal);
		writer.writeTagWithAttributes("m", hm, "FindFolder",EwsXmlWriter.OPEN_TAG);
	}

	@Override
	void writeOperationEnd(EwsXmlWriter writer) 
	{
		writer.writeTag("m", "FindFolder",EwsXmlWriter.CLOSE_TAG);
	}

	@Override
	void writeOperationContent(EwsXmlWriter writer, HashMap<String, String> hm)
			throws Exception 
	{
		writer.writeTag("m", "FolderShape",EwsXmlWriter.OPEN_TAG);
		writer.writeTextElement("t", "BaseShape","Default");

		writer.writeTag("t", "AdditionalProperties",EwsXmlWriter.OPEN_TAG);
		
		hm.clear();
		// One map is reused; the second put replaces the FieldURI value, so each element carries a
		// single attribute.
		hm.put("FieldURI","folder:ParentFolderId");
		writer.writeEmptyElementWithAttributes("t",hm,"FieldURI");
		hm.put("FieldURI","folder:FolderClass");
		writer.writeEmptyElementWithAttributes("t",hm,"FieldURI");

		// The last-modified field reference comes from the registry's field writer rather than a
		// literal FieldURI.
		PropertyMappingRegistry.getInstance().getFieldWriter(IFolder.LAST_MODIFIED_TIME).writeFieldUri(writer, "t");
		
		writer.writeTag("t", "AdditionalProperties",EwsXmlWriter.CLOSE_TAG);
		writer.writeTag("m", "FolderShape",EwsXmlWriter.CLOSE_TAG);

		writer.writeTag("m", "ParentFolderIds",EwsXmlWriter.OPEN_TAG);
		
		hm.clear();
		hm.put("Id",this.parentFolderId);
		writer.writeEmptyElementWithAttributes("t", hm, "FolderId");
		writer.writeTag("m", "ParentFolderIds",EwsXmlWriter.CLOSE_TAG);
	}

}
