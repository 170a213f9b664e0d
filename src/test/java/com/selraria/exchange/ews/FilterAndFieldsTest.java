package com.selraria.exchange.ews;

import static org.junit.Assert.*;

import com.selraria.ews.fields.PropertyMapping;
import com.selraria.ews.fields.PropertyMappingRegistry;
import com.selraria.exchange.*;
import com.selraria.exchange.http.EwsXmlWriter;
import com.selraria.exchange.http.XmlParserPool;
import com.selraria.exchange.search.*;
import com.selraria.request.CreateItemRequest;
import com.selraria.request.FolderParser;
import com.selraria.stubs.ews.EwsStandIn;

import java.io.StringReader;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

/**
 * The EWS restriction as FilterConverter writes it, and the field registry that orders, writes and reads item fields.
 */
public class FilterAndFieldsTest
{
	/**
	 * Builds a new converter with "m" and "t" as the message and type prefixes, so every expected
	 * string below uses those prefixes.
	 */
	private static String write(Filter f)
	{
		return new FilterConverter("m", "t").write(f);
	}

	@Test
	public void writesNestedGroupsNegationAndStringModes()
	{
		// The subject holds an ampersand so the assertion also checks that the constant value is
		// escaped as &amp;.
		StringFilter prefix = new StringFilter(IContentItem.SUBJECT, "Re: A&B");
		prefix.setMatch(StringFilter.Match.PREFIX);
		prefix.setIgnoreCase(false);
		StringFilter full = new StringFilter(IContentItem.SUBJECT, "x");
		full.setMatch(StringFilter.Match.FULL);
		full.setNegative(true);
		OrFilter or = new OrFilter(full, new StringFilter(IContentItem.SUBJECT, "y"));
		or.setNegative(true);
		// The expected nesting shows that a negative flag wraps a filter in its own Not element.
		// The negated Or becomes Not>Or, and the negated full-string filter inside it becomes a
		// second Not.
		String xml = write(new AndFilter(prefix, or));
		assertTrue(xml, xml.startsWith("<m:Restriction><t:And><t:Contains ContainmentMode=\"Prefixed\"><t:ExtendedFieldURI PropertyTag=\"0x37\" PropertyType=\"String\"/>"
			+ "<t:Constant Value=\"Re: A&amp;B\"/></t:Contains><t:Not><t:Or><t:Not><t:Contains "));
		assertTrue(xml, xml.endsWith("</t:Contains></t:Or></t:Not></t:And></m:Restriction>"));
		// Splitting on the opening Contains tag gives the text before it in parts[0], then the
		// prefix, "x" and "y" filters in parts[1] to parts[3].
		String[] parts = xml.split("<t:Contains ");
		// The "x" filter never set ignoreCase, yet IgnoreCase is expected, so the converter
		// defaults to it when the flag is left alone.
		assertTrue(parts[2], parts[2].contains("ContainmentMode=\"FullString\"") && parts[2].contains("ContainmentComparison=\"IgnoreCase\"")
			&& parts[2].contains("Value=\"x\"/></t:Contains></t:Not>"));
		assertTrue(parts[3], parts[3].contains("ContainmentMode=\"Substring\"") && parts[3].contains("Value=\"y\""));
	}

	@Test
	public void writesEachRelationWithTheFieldFirstAndTheValueByItsType()
	{
		// Each row holds the operation, its EWS element, the property, the value, the expected
		// field element and the expected constant text. For example, a Date of 86400000 ms is one
		// day after the epoch and is written in UTC as 1970-01-02T00:00:00Z.
		Object[][] cases = {
			{ValueFilter.Operation.LESS, "IsLessThan", IMessage.SIZE, 5, "<t:ExtendedFieldURI PropertyTag=\"0xe08\" PropertyType=\"Integer\"/>", "5"},
			{ValueFilter.Operation.LESS_EQUAL, "IsLessThanOrEqualTo", IAppointment.START_TIME, new Date(86400000L), "<t:FieldURI FieldURI=\"calendar:Start\"/>", "1970-01-02T00:00:00Z"},
			{ValueFilter.Operation.EQUAL, "IsEqualTo", IContentItem.HAS_ATTACH, Boolean.TRUE, "PropertyTag=\"0xe1b\" PropertyType=\"Boolean\"/>", "true"},
			{ValueFilter.Operation.NOT_EQUAL, "IsNotEqualTo", ITask.DUE_DATE, new Date(0), "<t:FieldURI FieldURI=\"task:DueDate\"/>", "1970-01-01T00:00:00Z"},
			{ValueFilter.Operation.GREATER_EQUAL, "IsGreaterThanOrEqualTo", ITask.OWNER_NAME, "bob",
				"<t:ExtendedFieldURI PropertySetId=\"00062003-0000-0000-c000-000000000046\" PropertyType=\"String\" PropertyId=\"33055\"/>", "bob"},
			{ValueFilter.Operation.GREATER, "IsGreaterThan", IMessage.READ_FLAG, Boolean.FALSE, "<t:FieldURI FieldURI=\"message:IsRead\"/>", "false"}};
		for (Object[] c : cases) {
			String xml = write(new ValueFilter((Property) c[2], (ValueFilter.Operation) c[0], c[3]));
			// Only the end is matched exactly, so the field element must come before
			// FieldURIOrConstant and close the relation element.
			String expected = c[4] + "<t:FieldURIOrConstant><t:Constant Value=\"" + c[5] + "\"/></t:FieldURIOrConstant></t:" + c[1] + "></m:Restriction>";
			assertTrue(xml, xml.startsWith("<m:Restriction><t:" + c[1] + "><t:"));
			assertTrue(xml, xml.endsWith(expected));
		}
	}

	@Test
	public void ordersFieldsInSchemaOrderWhateverTheInputOrder()
	{
		// Subject 104, DateTimeCreated 120, ReminderDueBy 122, DisplayCc 125, DisplayTo 126, ExtendedProperty 128, Start 403, End 404, Location 408
		List<Property> expected = Arrays.asList(IContentItem.SUBJECT, IMessage.DELIVERY_TIME, IAppointment.FLAG_DUE_BY, IMessage.DISPLAY_CC,
			IMessage.DISPLAY_TO, IMessage.SIZE, IAppointment.START_TIME, IAppointment.END_TIME, IAppointment.LOCATION);
		Random random = new Random(7);
		for (int round = 0; round < 200; round++) {
			// The slice size is 2 + round % 8, which runs from 2 to 9 across the nine properties.
			// Round 0 takes two of them and round 7 takes all nine.
			List<Property> input = new ArrayList<Property>(expected.subList(0, 2 + round % 8));
			Collections.shuffle(input, random);
			List<Property> before = new ArrayList<Property>(input);
			assertEquals(before.toString(), expected.subList(0, input.size()), Arrays.asList(PropertyMappingRegistry.getInstance().toSortedArray(input)));
			// Shows that toSortedArray returns a new order and leaves the caller's list as it was.
			assertEquals(before, input);
		}
	}

	@Test
	public void writesAndReadsBackTypedFieldsAndMessageClasses() throws Exception
	{
		PropertyMappingRegistry reg = PropertyMappingRegistry.getInstance();
		Map<Property, Object> values = new HashMap<Property, Object>();
		values.put(IAppointment.START_TIME, new Date(1234567000L));
		values.put(IContentItem.HAS_ATTACH, Boolean.TRUE);
		values.put(IContentItem.SUBJECT, "a < b & c");
		// Percent complete is kept as a fraction; the field writer below turns 0.58 into the text
		// 58.
		values.put(ITask.PERCENT_COMPLETE, 0.29);
		for (Property p : values.keySet()) {
			PropertyMapping m = reg.getMapping(p);
			EwsXmlWriter xml = new EwsXmlWriter(false);
			m.writeXml(xml, "t", values);
			XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
			// Wraps the fragment in a root that declares the t prefix so it parses. The two
			// nextTag calls then step onto the root and then onto the field element that readXml
			// expects.
			parser.setInput(new StringReader("<r xmlns:t=\"urn:t\">" + xml + "</r>"));
			parser.nextTag();
			parser.nextTag();
			assertEquals(m.getElementName(), parser.getName());
			Map<Property, Object> read = new HashMap<Property, Object>();
			m.readXml(parser, read, null);
			// A round trip passes only if readXml restores an equal value, for example the subject
			// text with its < and & unescaped.
			assertEquals(xml.toString(), values.get(p), read.get(p));
		}
		EwsXmlWriter update = new EwsXmlWriter(false);
		reg.getFieldWriter(ITask.PERCENT_COMPLETE).writeValue(update, "t", ITask.PERCENT_COMPLETE, 0.58);
		// The update writer nests the field inside its item-type element, here Task.
		assertEquals("<t:Task><t:PercentComplete>58</t:PercentComplete></t:Task>", update.toString());
		// Each message class must survive a round trip through its class name.
		for (MessageClass mc : new MessageClass[] {MessageClass.APPOINTMENT, MessageClass.CONTACT, MessageClass.NOTE, MessageClass.TASK})
			assertEquals(mc, reg.findMessageClass(reg.getClassName(mc)));
		assertEquals("CalendarItem", reg.getClassName(MessageClass.APPOINTMENT));
	}

	@Test
	public void recipientsReadFromAReplyAreWrittenBack() throws Exception
	{
		PropertyMapping to = PropertyMappingRegistry.getInstance().findByName("ToRecipients");
		XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
		parser.setInput(new StringReader("<t:ToRecipients xmlns:t=\"urn:t\"><t:Mailbox><t:Name>Bob Jones</t:Name>"
			+ "<t:EmailAddress>bob@example.com</t:EmailAddress></t:Mailbox></t:ToRecipients>"));
		parser.nextTag();
		Map<Property, Object> read = new HashMap<Property, Object>();
		to.readXml(parser, read, null);
		EwsXmlWriter xml = new EwsXmlWriter(false);
		to.writeXml(xml, "t", read);
		assertEquals("<t:ToRecipients><t:Mailbox><t:Name>Bob Jones</t:Name><t:EmailAddress>bob@example.com</t:EmailAddress></t:Mailbox></t:ToRecipients>",
			xml.toString());
	}

	@Test
	public void extendedMappingsAreCreatedOnceAcrossThreads() throws Exception
	{
		final PropertyMappingRegistry reg = PropertyMappingRegistry.getInstance();
		final Proptag[] tags = new Proptag[8000];
		for (int i = 0; i < tags.length; i++)
			tags[i] = new Proptag(0x60000003 + (i << 16));
		final PropertyMapping[][] got = new PropertyMapping[4][tags.length];
		// The latch holds all four threads until countDown, so they request the same new tags at
		// the same moment.
		final CountDownLatch go = new CountDownLatch(1);
		Thread[] threads = new Thread[got.length];
		for (int t = 0; t < threads.length; t++) {
			final PropertyMapping[] mine = got[t];
			threads[t] = new Thread() {
				public void run() {
					try {
						go.await();
					} catch (InterruptedException e) {
						return;
					}
					for (int i = 0; i < tags.length; i++)
						mine[i] = reg.getMapping(tags[i]);
				}
			};
			threads[t].start();
		}
		go.countDown();
		for (Thread thread : threads)
			thread.join();
		for (int i = 0; i < tags.length; i++)
			for (PropertyMapping[] mine : got)
				assertSame(tags[i].getKey(), reg.getMapping(tags[i]), mine[i]);
		assertEquals("Subject", reg.getMapping(IContentItem.SUBJECT).getElementName());
	}

	/**
	 * The timeout turns a reader that never gets past the indentation whitespace into a failure
	 * instead of a hang.
	 */
	@Test(timeout = 10000)
	public void readsAFolderFromAnIndentedReply() throws Exception
	{
		XmlPullParser parser = XmlParserPool.getInstance().newPullParser();
		parser.setInput(new StringReader("<m:Folders xmlns:m=\"urn:m\" xmlns:t=\"urn:t\">\n  <t:Folder>\n    <t:FolderId Id=\"F1\"/>\n"
			+ "    <t:DisplayName>Inbox</t:DisplayName>\n  </t:Folder>\n</m:Folders>"));
		parser.nextTag();
		// The reply has whitespace text between every element, and the folder name must still be
		// read.
		assertEquals("Inbox", FolderParser.readFolder(parser, null).getName());
	}

	@Test
	public void refusesAReferenceWithoutItsChangeKey() throws Exception
	{
		CreateItemRequest request = new CreateItemRequest();
		request.setMessageClass(MessageClass.MEETING_ACCEPT);
		// A null change key goes with the item id, and buildEntity must then throw
		// UnsupportedOperationException.
		request.setReferenceItem("AAMkItem", null);
		try {
			request.buildEntity();
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}

	@Test
	public void enumFieldsWriteWhatTheStoreReadsBack() throws Exception
	{
		EwsStandIn server = EwsJobsTest.server("basic");
		try {
			Map<String, String> p = EwsJobsTest.params(server, "alice", "pw");
			p.put("http.auth_type", "BASIC");
			StoreProtocol store = new StoreProtocol(null, server.getUrl() + EwsStandIn.EWS_PATH, EwsJobsTest.login(server, p));
			EnumProperty[] props = {IMessage.IMPORTANCE, IContentItem.SENSITIVITY, ITask.STATUS, IAppointment.BUSY_STATUS};
			for (EnumProperty prop : props) {
				for (Object constant : prop.getValueClass().getEnumConstants()) {
					Map<Property, Object> values = new HashMap<Property, Object>();
					values.put(prop, constant);
					EwsXmlWriter xml = new EwsXmlWriter(false);
					PropertyMappingRegistry.getInstance().getMapping(prop).writeXml(xml, "t", values);
					// Removing every tag leaves only the value text that the mapping wrote for the
					// constant.
					String text = xml.toString().replaceAll("<[^>]*>", "");
					// The store must give the same text for the constant as the mapping writes,
					// and must map that text back to the same constant.
					assertEquals(constant.toString(), text, store.getStoreValue(prop, (Enum<?>) constant));
					assertEquals(text, constant, store.getApiValue(prop, text));
				}
			}
		} finally {
			server.stop();
		}
	}
}
