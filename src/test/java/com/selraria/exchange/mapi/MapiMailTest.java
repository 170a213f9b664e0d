/*
 * Tests mail jobs on MAPI stores opened through the inherited open and user helpers. The jobs are
 * sending one user's message to another, saving and rereading recipients, building replies and
 * forwards, and adding, reading and deleting attachments. The two static helpers work as a pair:
 * send puts a draft on its way through the sender's Drafts and Sent Items folders, and arrived
 * polls the receiver's folder for that subject. Most checks reread saved items by id with the
 * shared COLS columns, so they see the stored copy rather than the object that was edited.
 */
package com.selraria.exchange.mapi;

import static org.junit.Assert.*;

import com.selraria.exchange.AttachmentSource;
import com.selraria.exchange.AttachmentType;
import com.selraria.exchange.IAttachment;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.INotification;
import com.selraria.exchange.IProgress;
import com.selraria.exchange.Property;
import com.selraria.exchange.Recipient;
import com.selraria.exchange.ResponseValues;
import com.selraria.exchange.internal.Folder;
import com.selraria.exchange.internal.Message;
import com.selraria.exchange.internal.Store;
import com.selraria.exchange.search.StringFilter;
import com.selraria.stubs.mapi.MapiUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * MAPI mail: sending with the new-mail notification, recipients, reply, reply-all and forward,
 * and file and embedded-message attachments.
 */
public class MapiMailTest extends MapiJobs {

	/**
	 * Subject and message class are the columns that each getItems and getItem call in this class
	 * passes.
	 */
	private static final Property[] COLS = { IContentItem.SUBJECT, IContentItem.MESSAGE_CLASS };

	/**
	 * The message with that subject in the folder, waited for a little as delivery may lag.
	 */
	static Message arrived(Folder folder, String subject) throws Exception {
		// The filter is set on the folder before polling, so each getItems call below returns only
		// items that match this subject.
		StringFilter filter = new StringFilter(IContentItem.SUBJECT, subject);
		filter.setMatch(StringFilter.Match.FULL);
		folder.setFilter(filter);
		// Up to 50 polls, 100 ms apart, so a message has about five seconds plus query time to
		// appear before the AssertionError is thrown.
		for (int i = 0; i < 50; i++) {
			IContentItem[] found = folder.getItems(COLS);
			// The first match is taken; because callers build subjects from System.nanoTime, more
			// than one match is unlikely.
			if (found.length > 0)
				return (Message)found[0];
			Thread.sleep(100);
		}
		throw new AssertionError(subject + " did not arrive");
	}

	static Message send(Store from, MapiUser to, String subject) throws Exception {
		// The draft starts in the sender's Drafts folder, and its body is derived from the subject
		// so that a receiver can check it, as sendAndNotify does.
		Message m = (Message)from.getDrafts().add();
		m.setSubject(subject);
		m.setBody("body of " + subject);
		m.addRecipient(new Recipient(Recipient.Type.TO, to.displayName, to.smtp));
		m.send(from.getSentItems());
		return m;
	}

	@Test
	public void sendAndNotify() throws Exception {
		Store a = open(user(0)), b = open(user(1));
		final CountDownLatch mail = new CountDownLatch(1);
		b.registerNotification(new INotification() {
			public void newMail() { mail.countDown(); }
			public int getCheckInterval() { return 1; }
		});
		// nanoTime makes the subject unique per run, so arrived cannot pick up a message left by
		// an earlier run.
		String subject = "hello " + System.nanoTime();
		send(a, user(1), subject);
		// The notification is awaited before the inbox is searched; five seconds without it fails
		// the test.
		assertTrue("no new-mail notification", mail.await(5, TimeUnit.SECONDS));
		Message got = arrived(b.getInbox(), subject);
		// The body proves the received item is the one send built, since send writes "body of "
		// plus the subject.
		assertEquals("body of " + subject, got.getBody());
	}

	@Test
	public void recipientsAndResponses() throws Exception {
		Store a = open(user(0));
		Folder drafts = (Folder)a.getDrafts();
		Message m = (Message)drafts.add();
		m.setSubject("with recipients");
		m.addRecipient(new Recipient(Recipient.Type.TO, user(1).displayName, user(1).smtp));
		m.addRecipient(new Recipient(Recipient.Type.CC, user(2).displayName, user(2).smtp));
		// The message is saved before rereading, since getItem loads the stored message by id, not
		// the object m.
		m.save();
		Message read = (Message)drafts.getItem(m.getId(), COLS);
		// Each recipient type has exactly one entry here, so index 0 is the recipient added for
		// that type.
		assertEquals(user(1).smtp, read.getRecipients(Recipient.Type.TO)[0].getEmail().getAddress());
		assertEquals(user(2).displayName, read.getRecipients(Recipient.Type.CC)[0].getEmail().getName());
		// a removed recipient is left out of the next save
		m.removeRecipient(m.getRecipients(Recipient.Type.TO)[0]);
		// The removal is made on m, so this save is what drops the TO recipient from the stored
		// copy.
		m.save();
		Message left = (Message)drafts.getItem(m.getId(), COLS);
		assertEquals(1, left.getRecipients().length);
		assertEquals(user(2).smtp, left.getRecipients()[0].getEmail().getAddress());

		ResponseValues values = new ResponseValues();
		values.setNewBody("my answer");
		// A single TO recipient is set on the values, which all three responses share.
		values.setRecipients(new Recipient[] { new Recipient(Recipient.Type.TO, user(1).displayName, user(1).smtp) });
		// The prefixes are matched by index to the made array: reply, reply-all, then forward.
		String[] prefixes = { "RE: ", "RE: ", "FW: " };
		Message[] made = { read.reply(drafts, values), read.replyAll(drafts, values), read.forward(drafts, values) };
		for (int i = 0; i < made.length; i++) {
			// Each response is saved in Drafts and read back, and must carry the prefixed subject,
			// the new body and exactly the one recipient from values, reply-all included.
			made[i].save();
			Message back = (Message)drafts.getItem(made[i].getId(), COLS);
			assertEquals(prefixes[i] + "with recipients", back.getSubject());
			assertEquals("my answer", back.getBody());
			assertEquals(1, back.getRecipients().length);
		}
	}

	@Test
	public void attachments() throws Exception {
		Store a = open(user(0));
		Folder f = folder(a, "attach");
		Message inner = (Message)f.add();
		inner.setSubject("inner");
		inner.save();
		Message m = (Message)f.add();
		m.setSubject("outer");
		// Byte i holds i cast to byte, so values wrap to negative from 128 and repeat every 256
		// bytes; for example data[200] is -56 and data[256] is 0.
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte)i;
		m.addAttachment(new AttachmentSource("data.bin", new ByteArrayInputStream(data)));
		m.addAttachment(new AttachmentSource(inner));

		// The attachments are read back through the folder by id rather than from m, and their
		// order is not relied on.
		IAttachment[] atts = f.getItem(m.getId(), COLS).getAttachments();
		assertEquals(2, atts.length);
		// The file attachment is picked by type BINARY, and the embedded one is whichever is left.
		IAttachment file = atts[0].getType() == AttachmentType.BINARY ? atts[0] : atts[1];
		IAttachment embedded = file == atts[0] ? atts[1] : atts[0];
		assertEquals("data.bin", file.getName());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An array is used so the anonymous IProgress can write counts: slot 0 counts begin and
		// end calls, and slot 1 keeps the last current value.
		final long[] progress = new long[2];
		file.writeTo(out, new IProgress() {
			public void begin() { progress[0]++; }
			public void end() { progress[0]++; }
			public void progress(long current, long end) { progress[1] = current; }
		});
		assertArrayEquals(data, out.toByteArray());
		// Two means begin and end were each called once, and the last progress value must equal
		// the 10000 bytes written.
		assertEquals(2, progress[0]);
		assertEquals(data.length, progress[1]);
		// The embedded attachment must open as the inner message saved above, recognised by its
		// subject.
		assertEquals("inner", embedded.getEmbedded(COLS).getSubject());

		// Deletion is checked on m itself, which must then list only the embedded message.
		m.deleteAttachment(file);
		assertEquals(1, m.getAttachments().length);
	}
}
