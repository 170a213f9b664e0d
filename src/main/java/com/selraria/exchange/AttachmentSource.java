package com.selraria.exchange;

import java.io.InputStream;

/**
 * Describes the source of an attachment. The API allows you to
 * attach either a file or an <code>IContentItem</code> object to another item.
 */
public class AttachmentSource
{
	/**
	 * Null when the source is an embedded item, since the item constructor never sets it.
	 */
	private String m_sFilename = null;
	private InputStream m_source = null;
	/**
	 * -1 means the length is unknown; only the three-argument constructor sets it.
	 */
	private int m_iLength = -1;
	private AttachmentType m_type = AttachmentType.BINARY;
	private IContentItem m_itemSource = null;
	/**
	 * Defaults to true, so a file stream is closed after attaching unless the caller turns this
	 * off.
	 */
	private boolean m_bAutoClose = true;	// automatically close file source after attachment
	
	/**
	 * Creates an attachment source from a file.
	 * @param sFilename  The filename of the attachment.
	 * @param in  The stream of data for the file attachment.
	 */
	public AttachmentSource(String sFilename, InputStream in)
	{
		m_sFilename = sFilename;
		m_source = in;
	}

	/**
	 * Creates an attachment source from a file with a known length.
	 * @param sFilename  The filename of the attachment.
	 * @param in  The stream of data for the file attachment.
	 * @param length  The length of the data.
	 */
	public AttachmentSource(String sFilename, InputStream in, int length)
	{
		m_sFilename = sFilename;
		m_source = in;
		m_iLength = length;
	}
	
	/**
	 * Creates an attachment source from an <code>IContentItem</code>
	 * @param source  The item to embed.
	 */
	public AttachmentSource(IContentItem source)
	{
		// Rejects null at once, so an EMBEDDED source always carries an item.
		if (source==null)
		{
			throw new NullPointerException("Source cannot be null.");
		}

		m_itemSource = source;
		// The item constructor is the only path that changes the type from BINARY.
		m_type = AttachmentType.EMBEDDED;
	}

	public String getFilename() 				{ return m_sFilename; }
	public InputStream getInputStream() 		{ return m_source; }
	public int getLength() 						{ return m_iLength; }
	public IContentItem getItemSource() 		{ return m_itemSource; }
	public AttachmentType getType() 			{ return m_type; }
	
	public void setAutoClose( boolean bAuto )	{ m_bAutoClose = bAuto; }
	public boolean isAutoClose()				{ return m_bAutoClose; }
}
