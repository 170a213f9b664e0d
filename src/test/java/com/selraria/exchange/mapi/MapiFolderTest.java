package com.selraria.exchange.mapi;

import static org.junit.Assert.*;

import com.selraria.exchange.IChanges;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.IFolder;
import com.selraria.exchange.Property;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.Store;
import com.selraria.mapi.Bookmark;
import com.selraria.mapi.IMapiFolder;
import com.selraria.mapi.IMapiTable;
import com.selraria.mapi.IMsgStore;
import com.selraria.mapi.OpenModeFlag;
import com.selraria.mapi.PropertyRestriction;
import com.selraria.mapi.Relop;
import com.selraria.mapi.SRowSet;
import com.selraria.mapi.SortOrder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * MAPI folders: subfolders and folder properties; creating, moving, copying, deleting and
 * emptying folders; synchronising a folder's items.
 */
public class MapiFolderTest extends MapiJobs {

	@Test
	public void subfoldersAndProperties() throws Exception {
		Store store = open(user(0));
		Folder top = folder(store, "tree");
		Folder child = (Folder)top.addFolder("child");
		child.addFolder("grandchild");
		// false lists direct children only; true also includes the grandchild.
		assertEquals(1, top.getSubfolders(false).length);
		assertEquals(2, top.getSubfolders(true).length);

		child.set(IFolder.NAME, "renamed");
		child.save();
		// Read with only the folder id column, the name is null until getProperties loads it. The
		// child count loaded with it is 1, the grandchild.
		Folder read = top.getSubfolders(false, new Property[] { FolderProtocol.FID })[0];
		assertNull(read.getName());
		read.getProperties(new Property[] { IFolder.NAME, IFolder.FOLDER_CHILD_COUNT });
		assertEquals("renamed", read.getName());
		assertEquals(1, read.getSubfolderCount());
	}

	@Test
	public void moreThanFiftySubfolders() throws Exception {
		Store store = open(user(0));
		Folder top = folder(store, "many");
		// 51 is one more than fifty, so the listing must return more than fifty folders.
		for (int i = 0; i < 51; i++)
			top.addFolder("sub" + i);
		assertEquals(51, top.getSubfolders(false).length);
	}

	@Test
	public void createMoveCopyDeleteEmpty() throws Exception {
		Store store = open(user(0));
		Folder a = folder(store, "a");
		Folder b = folder(store, "b");
		Folder moved = (Folder)a.addFolder("moved");
		Folder copied = (Folder)a.addFolder("copied");
		// Moving takes the folder out of a, while copying leaves it there, so a keeps one and b
		// holds two.
		moved.moveTo(b);
		copied.copyTo(b);
		assertEquals(1, a.getSubfolders(false).length);
		assertEquals(2, b.getSubfolders(false).length);

		// Deleting the original copied folder empties a and leaves its copy in b.
		copied.delete();
		assertEquals(0, a.getSubfolders(false).length);

		IContentItem item = b.add();
		item.setSubject("to be emptied");
		item.save();
		assertEquals(1, b.getItems().length);
		// emptyItems removes the folder's items while the folder itself stays.
		b.emptyItems();
		assertEquals(0, b.getItems().length);
	}

	/**
	 * Reads Store's private m_protocol field by reflection and returns its backing MAPI store;
	 * renaming that field breaks this helper.
	 */
	private static IMsgStore backing(Store store) throws Exception {
		Field f = Store.class.getDeclaredField("m_protocol");
		f.setAccessible(true);
		return ((StoreProtocol)f.get(store)).getBackingStore();
	}

	@Test
	public void contentsTableReadsAgainAfterItsEnd() throws Exception {
		Store store = open(user(0));
		Folder f = folder(store, "table");
		for (String s : new String[] { "b", "a" }) {
			IContentItem i = f.add();
			i.setSubject(s);
			i.save();
		}
		IMapiFolder fd = backing(store).openFolder(f.get(Long.class, Folder.ID));
		IMapiTable table = fd.getContentsTable(false, true);
		SRowSet rows = new SRowSet();
		// The first query returns both rows and leaves the cursor at the end, so the next one
		// returns none.
		assertEquals(2, table.queryRows(50, rows));
		assertEquals(0, table.queryRows(50, rows));
		// a seek, a sort and a restriction each start again at the first row
		table.seekRow(Bookmark.BEGINNING, 0);
		assertEquals(2, table.queryRows(50, rows));
		table.sortTable(new SortOrder(0x0037001F, SortOrder.Order.ASCEND));
		assertEquals(2, table.queryRows(50, rows));
		// The restriction keeps one of the two rows.
		table.restrict(new PropertyRestriction(0x0037001F, Relop.EQUAL, "a"));
		assertEquals(1, table.queryRows(50, rows));
		// The table is released before the folder it came from.
		table.release();
		fd.release();
	}

	@Test
	public void bodyStreamReadsInParts() throws Exception {
		Store store = open(user(0));
		Folder f = folder(store, "stream");
		StringBuilder body = new StringBuilder();
		// The body grows to at least 6000 chars; as UTF-16LE that is at least 12000 bytes.
		for (int i = 0; body.length() < 6000; i++)
			body.append(i).append(' ');
		IContentItem item = f.add();
		item.setBody(body.toString());
		item.save();
		byte[] expected = body.toString().getBytes(StandardCharsets.UTF_16LE);
		IMsgStore ms = backing(store);
		// The item id parses as the numeric message id that openMessage takes.
		long fid = f.get(Long.class, Folder.ID), mid = Long.parseLong(item.getId());
		// in one go, with InputStream's own buffer
		try (InputStream in = ms.openMessage(fid, mid, OpenModeFlag.READ_ONLY).getInputStream(0x1000001F)) {
			assertArrayEquals(expected, in.readAllBytes());
		}
		// a head, then the rest after it in the same array
		byte[] read = new byte[expected.length];
		try (InputStream in = ms.openMessage(fid, mid, OpenModeFlag.READ_ONLY).getInputStream(0x1000001F)) {
			// The second read fills the rest from offset 16 and must join the head with no gap or
			// overlap.
			assertEquals(16, in.readNBytes(read, 0, 16));
			assertEquals(expected.length - 16, in.readNBytes(read, 16, expected.length - 16));
		}
		assertArrayEquals(expected, read);
	}

	@Test
	public void synchronize() throws Exception {
		Store store = open(user(0));
		Folder f = folder(store, "sync");
		IContentItem kept = f.add(), changed = f.add(), gone = f.add();
		for (IContentItem i : new IContentItem[] { kept, changed, gone }) {
			i.setSubject("one");
			i.save();
		}
		ByteArrayOutputStream state = new ByteArrayOutputStream();
		Recorder first = new Recorder();
		// An empty input state makes the first sync report all three items as new. The state it
		// writes becomes the input to the next call.
		f.synchronize(new ByteArrayInputStream(new byte[0]), state, first);
		assertEquals(3, first.newItems.size());

		changed.setSubject("two");
		changed.save();
		gone.delete();
		IContentItem added = f.add();
		added.setSubject("three");
		added.save();

		Recorder second = new Recorder();
		// With the saved state, the second sync reports only what changed since: the added,
		// changed and deleted item once each, and then end. The state this call writes is not
		// used.
		f.synchronize(new ByteArrayInputStream(state.toByteArray()), new ByteArrayOutputStream(), second);
		assertEquals(List.of(added.getId()), second.newItems);
		assertEquals(List.of(changed.getId()), second.changed);
		assertEquals(List.of(gone.getId()), second.deleted);
		assertTrue(second.ended);
	}

	/**
	 * Collects the ids passed to each callback in arrival order and notes whether end was called;
	 * begin does nothing.
	 */
	static class Recorder implements IChanges {
		List<String> newItems = new ArrayList<String>(), changed = new ArrayList<String>(), deleted = new ArrayList<String>();
		boolean ended;
		public void begin() { }
		public void end() { ended = true; }
		public void newItem(String id) { newItems.add(id); }
		public void changedItem(String id) { changed.add(id); }
		public void deletedItem(String id) { deleted.add(id); }
	}
}
