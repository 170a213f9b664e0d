package com.selraria.exchange;

import com.selraria.shared.IProptag;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An <code>IAttachment</code> represents a file attachment off of an <code>IItem</code>.
 * The user can access the filename, the size of the attachment, and the contents
 * of the attachments itself.
 * <p>
 * The following example illustrates how to save the attachments of a message
 * to local files:<br>
 * <code>
 * if (mail.hasAttachments())<br>
 * {<br>
 *     IAttachment[] list = mail.getAttachments();<br>
 *         for (IAttachment a : list)<br>
 *         {<br>
 *             OutputStream out = new FileOutputStream(a.getName());<br>
 *             a.writeTo(out);<br>
 *         }<br>
 * }<br>
 * </code>
 */
public interface IAttachment extends IItem
{
	/**
	 * Read through isHidden(); the 000B suffix matches the boolean HAS_ATTACH tag.
	 */
	public static final Property IS_HIDDEN = 
		new Proptag("pr_attach_hidden", IProptag.PR_ATTACH_HIDDEN);
	
	public static final Property CONTENT_ID = 
		new Proptag("pr_attach_contentid", IProptag.PR_ATTACH_CONTENT_ID);
		
	public static final Property MIME_TAG = 
		new Proptag("pr_attach_mimetag", IProptag.PR_ATTACH_MIME_TAG);

	/**
	 * Holds an AttachmentType, which tells whether writeTo or getEmbedded is the right reader.
	 */
	public static final EnumProperty ATTACH_METHOD =
		new EnumProperty("pr_attach_method", AttachmentType.class);

	/**
	 * Gets the filename of the attachment.
	 * @return  The filename of the attachment (if it has one and if it's a file)
	 */
	public String getName();
	
	/**
	 * Returns the long name of the attachment.
	 * @return  The long name of the attachment
	 */
	public String getLongName();
	
	/**
	 * Writes the contents to the output stream without progress reporting.
	 * @throws IOException 
	 */
	public void writeTo(OutputStream out) 
		throws ExchangeException, IOException;
	
	/**
	 * Writes the contents to the output stream.  This option should be used only for
	 * attachments of type <code>AttachmentType.BINARY</code>.  If the attachment is
	 * an embedded item, use <code>getEmbedded</code> instead.
	 * @param out
	 * @param callback  An optional progress implementation.
	 * @throws IOException 
	 * @see #getEmbedded(Property[])
	 */
	public void writeTo(OutputStream out, IProgress callback) 
		throws ExchangeException, IOException;
	
	/**
	 * Gets a value indicating whether this attachment is hidden.
	 */
	public boolean isHidden();

	/**
	 * Gets the content identifier for the attachment if a body part.
	 * @return  The content ID
	 */
	public String getContentId();
	
	/**
	 * Gets the MIME tag for the attachment
	 * @return  The MIME tag.
	 */
	public String getMimeTag();
	
	/**
	 * The type of attachment.  Note that if the attachment type is of 
	 * <code>AttachmentType.EMBEDDED</code>, then the client must process 
	 * this as an <code>IContentItem</code> with <code>getEmbedded()</code>.
	 * @return  The type of attachment.
	 */
	public AttachmentType getType();
	
	/**
	 * If the attachment type is of <code>AttachmentType.EMBEDDED</code>, 
	 * then this is the method that must be called to obtain it.
	 * <p>
	 * For a list of available properties, see the reference documentation for 
	 * the specific item class, such as <code>IAppointment</code>, 
	 * <code>IContact</code> or <code>IContentItem</code>.
	 * @param props  The properties to retrieve
	 * @return  The embedded item
	 * @throws ExchangeException
	 */
	public IContentItem getEmbedded(Property[] props) 
		throws ExchangeException;
}
