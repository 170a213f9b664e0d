package com.selraria.exchange;

import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.Sort;
import com.selraria.shared.IProptag;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * IFolder represents exchange folder that may contain other IFolder's and IContentItems.
 * IFolder-related properties:
 * <i>pr_display_name:folder</i> - the exact name of folder shown to user
 * <i>pr_container_class</i> - "outlook-friendly" type of folder. Example: "IPF.Appointment". see {@link ContainerClass}
 * <i>pr_assoc_content_count</i> - number of possibly hidden IContentItem that the folder contains
 * <i>pr_content_count</i> - number of actual IContentItem that the folder contains
 * <i>pr_content_unread</i> - number of unread messages also referred as "folder size"
 * <i>pr_folder_child_count</i> - number of children folders
 * <i>pr_subfolders</i> - set if the folder has children
 *
 */
public interface IFolder extends IItem
{
	/**
	 * The name of folder shown to user.
	 * See {@link #getName()}
	 */
	public static final Property NAME = new Proptag("pr_display_name:folder", IProptag.PR_DISPLAY_NAME);

	/**
	 * Type of folder. Example: "IPF.Appointment". See {@link ContainerClass}
	 * See {@link #getContainerClass()}
	 */
	public static final Property CONTAINER_CLASS = new Proptag("pr_container_class", IProptag.PR_CONTAINER_CLASS);

	/**
	 * Number of possibly hidden {@link IContentItem} that the folder contains. In regular mail folder
	 * this counter may include hidden messages and associated calendar items.
	 * See {@link #getContentCount()}
	 * See {@link IFolder#HIDDEN_COUNT}
	 * See {@link IFolder#CONTENT_COUNT}
	 */
	public static final Property HIDDEN_COUNT = new Proptag("pr_assoc_content_count", IProptag.PR_ASSOC_CONTENT_COUNT);

	/**
	 * Number actual {@link IContentItem} that the folder contains.
	 * See {@link #getContentCount()}
	 * See {@link IFolder#HIDDEN_COUNT}
	 * See {@link IFolder#CONTENT_COUNT}
	 */
	public static final Property CONTENT_COUNT = new Proptag("pr_content_count", IProptag.PR_CONTENT_COUNT);

	/**
	 * Number of unread {@link IContentItem}. It is also referred as "folder size"
	 * See {@link #getUnreadCount()}
	 * See {@link IFolder#CONTENT_COUNT}
	 */
	public static final Property CONTENT_UNREAD = new Proptag("pr_content_unread", IProptag.PR_CONTENT_UNREAD);

	/**
	 * Number of children folders.
	 * See {@link #getSubfolderCount()}
	 */
	public static final Property FOLDER_CHILD_COUNT = new Proptag("pr_folder_child_count", IProptag.PR_FOLDER_CHILD_COUNT);

	/**
	 * If the folder has children. see {@link #hasSubfolders()}
	 */
	public static final Property HAS_SUBFOLDERS = new Proptag("pr_subfolders", IProptag.PR_SUBFOLDERS);

	/**
	 * If the folder is not regular folder. it may be one of {@link DefaultFolder} value. See {@link #isDefaultFolder(DefaultFolder)}
	 * See {@link #isDefaultFolder(DefaultFolder)}
	 */
	public static final Property DEFAULT_FOLDER = new EnumProperty("default_folder", DefaultFolder.class);

	/**
	 * Last time the folder items were updated
	 * See {@link #getLastModifiedTime()}
	 */
	public static final Property LAST_MODIFIED_TIME = new Proptag("pr_local_commit_time_max", IProptag.PR_LOCAL_COMMIT_TIME_MAX);

	/**
	 * Get "friendly" container class of this folder. See {@link ContainerClass}
	 * See {@link #CONTAINER_CLASS}
	 */
	public ContainerClass getContainerClass();

	/**
	 * If folder is not a regular folder. One of {@link DefaultFolder}
	 * See {@link #DEFAULT_FOLDER}
	 */
	public boolean isDefaultFolder(DefaultFolder defaultFolder);

	/**
	 * If folder has children
	 * @see #getSubfolderCount()
	 */
	public boolean hasSubfolders();

	/**
	 * Number of possibly hidden {@link IContentItem} that the folder contains. In regular mail folder
	 * this counter may include hidden messages and associated calendar items.
	 * See {@link IFolder#HIDDEN_COUNT}
	 * See {@link IFolder#CONTENT_COUNT}
	 */
	public int getContentCount();

	/**
	 * Number of unread {@link IContentItem}. It is also referred as "folder size"
	 * See {@link #getContentCount()}
	 * See {@link IFolder#CONTENT_UNREAD}
	 */
	public int getUnreadCount();

	/**
	 * Number of children folders
	 * See {@link #hasSubfolders()}
	 */
	public int getSubfolderCount();

	/**
	 * Last time the folder items have been updated
	 */
	public Date getLastModifiedTime();

	/**
	 * Returns array of all subfolders. If recursive is true, returned array will include the whole subfolder tree.
	 */
	public IFolder[] getSubfolders(boolean recursive) throws ExchangeException;

	/**
	 * Returns array of all subfolders and their properties.
	 * If recursive is true, returned array will include the whole subfolder tree.
	 */
	public IFolder[] getSubfolders(boolean recursive, Property[] propertiesToLoad) throws ExchangeException;

	/**
	 * Get the friendly name shown to user:
	 * "Inbox" or "Папка"
	 * See {@link #NAME}
	 */
	public String getName();

	/**
	 * The filter is held on the folder and used by later item listings rather than passed per
	 * call.
	 */
	public void setFilter(Filter filter);
	public Filter getFilter();

	/**
	 * The sort is held on the folder like the filter, so it stays in effect for later listings.
	 */
	public void setSort(Sort sort);
	public Sort getSort();

	/**
	 * Returns the items of this folder under the current filter and sort.
	 */
	public IContentItem[] getItems() throws ExchangeException;

	/**
	 * Get content items with the given properties loaded.
	 */
	public IContentItem[] getItems(Property[] propertiesToLoad) throws ExchangeException;

	/**
	 * Same as the two-argument form, limited to at most limit items from offset on.
	 */
	public IContentItem[] getItems(Property[] propertiesToLoad, int offset, int limit) throws ExchangeException;

	/**
	 * Loads one item by its id with only the given properties.
	 */
	public IContentItem getItem(String id, Property[] propertiesToLoad) throws ExchangeException;

	/**
	 * Move the whole folder in the target location.
	 * (All items and sub folders as well)
	 */
	public void moveTo(IFolder newParent) throws ExchangeException;

	/**
	 * Copy the whole folder in the target location.
	 * (All items and sub folders as well)
	 */
	public void copyTo(IFolder newParent) throws ExchangeException;

	//
	// Operations
	//

	public IContentItem add();

	/**
	 * Creates a new item of the given message class in this folder.
	 */
	public IContentItem add(MessageClass messageClass);

	public void deleteItem(String messageId) throws ExchangeException;

	/**
	 * Deletes every item whose id is in the array.
	 */
	public void deleteItems(String[] messageIds) throws ExchangeException;

	/**
	 * Removes all items of this folder, leaving its subfolders in place.
	 */
	public void emptyItems() throws ExchangeException;

	/**
	 * Moves the listed items into the destination folder.
	 */
	public void moveItems(String[] messageIds, IFolder destFolder) throws ExchangeException;

	/**
	 * Reads a WBXML sync request from the stream and writes the response to out, using changes to
	 * track what the client has already seen.
	 */
	public void synchronize(InputStream wbxmlRequest, OutputStream out, IChanges changes) throws IOException, ExchangeException;

	/**
	 * Creates a child folder with the given name.
	 */
	public IFolder addFolder(String name) throws ExchangeException;

	public IFolder addFolder(String name, ContainerClass containerClass) throws ExchangeException;

	/**
	 * Sets or clears the read flag on every listed item.
	 */
	public void markRead(String[] messageIds, boolean read) throws ExchangeException;

}
