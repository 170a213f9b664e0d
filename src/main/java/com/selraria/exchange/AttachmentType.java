package com.selraria.exchange;

/**
 * Used to identify the type of attachments.
 */
public enum AttachmentType
{
	/**
	 * BINARY sources carry a stream, and EMBEDDED sources carry an IContentItem.
	 */
	BINARY, EMBEDDED;
}
