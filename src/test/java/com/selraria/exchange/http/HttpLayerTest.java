/*
 * Tests the HTTP layer below the EWS jobs with local data or a local server only. NTLM type 1 and
 * type 3 messages are decoded and their fields read by little-endian offsets, and an XML request
 * is written and parsed back. The sign-in type is detected against a JDK HttpServer that answers
 * each path differently. EWS reply envelopes are passed to BaseResponseHandler to see which ones
 * throw RequestException and with what code and message.
 */
package com.selraria.exchange.http;

import static org.junit.Assert.*;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.ews.BaseResponseHandler;
import com.selraria.exchange.http.auth.ExchangeAuthenticator;
import com.selraria.request.RequestException;
import com.selraria.shared.NtlmCrypto;
import com.selraria.util.Base64;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The HTTP layer under the EWS jobs: the NTLM messages, how request text is written, how the sign-in type is told from the
 * server's first answer, and how an EWS reply's response code becomes an exception.
 */
public class HttpLayerTest
{
	/**
	 * The eight-byte server challenge is passed directly to the response function and is also
	 * placed into the hand-built challenge message.
	 */
	private static final byte[] SERVER_CHALLENGE = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef};

	private static int le(byte[] b, int o, int n)
	{
		int v = 0;
		// Reads n bytes as a little-endian unsigned value, starting from the highest byte. For
		// bytes 03 00 00 00 with n = 4, v stays 0 until the last step, where it becomes 3.
		for (int i = n - 1; i >= 0; i--)
			v = v << 8 | (b[o + i] & 0xff);
		return v;
	}

	/** The bytes a security buffer (length, max length, offset) at header position o points at. */
	private static byte[] field(byte[] msg, int o)
	{
		// The 2-byte length is at o and the 4-byte offset is at o + 4, so the copy covers offset
		// up to offset + length.
		return Arrays.copyOfRange(msg, le(msg, o + 4, 4), le(msg, o + 4, 4) + le(msg, o, 2));
	}

	@Test
	public void ntlmMessagesMatchTheSpecification() throws Exception
	{
		// MS-NLMP 4.2.3.2.2: the NTLMv1 response with client challenge aa..aa to "Password"
		byte[] client = new byte[8];
		Arrays.fill(client, (byte) 0xaa);
		byte[] expected = {0x75, 0x37, (byte) 0xf8, 0x03, (byte) 0xae, 0x36, 0x71, 0x28, (byte) 0xca, 0x45, (byte) 0x82, 0x04,
			(byte) 0xbd, (byte) 0xe7, (byte) 0xca, (byte) 0xf8, 0x1e, (byte) 0x97, (byte) 0xed, 0x26, (byte) 0x83, 0x26, 0x72, 0x32};
		assertArrayEquals(expected, NtlmCrypto.Responses.ntlm2SessionResponse("Password", SERVER_CHALLENGE, client));

		// Only the signature, the message type 2 at offset 8 and the server challenge at offset 24
		// are filled in; the other bytes of the 48 stay zero.
		byte[] challenge = new byte[48];
		System.arraycopy("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII), 0, challenge, 0, 8);
		challenge[8] = 2;
		System.arraycopy(SERVER_CHALLENGE, 0, challenge, 24, 8);
		NtlmMessageFactory ntlm = new NtlmMessageFactory();
		byte[] msg = Base64.decode(ntlm.generateType3Msg("User", "Password", "Domain", "computer", new String(Base64.encode(challenge))).getBytes());
		assertEquals("NTLMSSP\0", new String(msg, 0, 8, StandardCharsets.US_ASCII));
		assertEquals(3, le(msg, 8, 4));
		// The security buffers sit at 12 (LM), 20 (NT), 28 (domain), 36 (user) and 44
		// (workstation). The domain and workstation come back upper-cased while the user keeps its
		// case.
		assertEquals("DOMAIN", new String(field(msg, 28), StandardCharsets.UTF_16LE));
		assertEquals("User", new String(field(msg, 36), StandardCharsets.UTF_16LE));
		assertEquals("COMPUTER", new String(field(msg, 44), StandardCharsets.UTF_16LE));
		// All three bits of the mask must be set in the flags at offset 60; other bits may vary.
		assertTrue((le(msg, 60, 4) & 0x00080201) == 0x00080201);
		byte[] lm = field(msg, 12);
		// The LM field carries the random client challenge in its first 8 bytes followed by 16
		// zero bytes. The NT response is then recomputed from those 8 bytes to check it.
		assertArrayEquals(new byte[16], Arrays.copyOfRange(lm, 8, 24));
		assertArrayEquals(NtlmCrypto.Responses.ntlm2SessionResponse("Password", SERVER_CHALLENGE, Arrays.copyOf(lm, 8)), field(msg, 20));

		msg = Base64.decode(ntlm.generateType1Msg("corp", "ws1").getBytes());
		assertEquals(1, le(msg, 8, 4));
		// In type 1, the flags are at offset 12 and the domain and workstation buffers at 16 and
		// 24. They are encoded in ASCII and upper-cased.
		assertEquals(0x3000, le(msg, 12, 4) & 0x3000);
		assertEquals("CORP", new String(field(msg, 16), StandardCharsets.US_ASCII));
		assertEquals("WS1", new String(field(msg, 24), StandardCharsets.US_ASCII));
	}

	@Test
	public void requestWriterKeepsTypographicCharactersEmojiAndCdataText() throws Exception
	{
		// Curly quotes, dashes, a ligature, a trademark sign and an emoji written as a surrogate
		// pair must all survive writing.
		String subject = "\u201cQuoted\u201d \u2013 \u2014 \u0153uvre\u2122 \ud83d\ude00";
		// The text holds "]]>", which cannot sit inside a single CDATA section. The Body assertion
		// passes only if the writer still yields exactly this text.
		String html = "<p>a[1]]>b</p>";
		EwsXmlWriter writer = new EwsXmlWriter(false);
		writer.writeTag("t", "Message", EwsXmlWriter.OPEN_TAG);
		writer.writeTextElement("t", "Subject", subject);
		writer.writeElement("t", "Body", null, html, true);
		writer.writeTag("t", "Message", EwsXmlWriter.CLOSE_TAG);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader("<r xmlns:t=\"urn:t\">" + writer + "</r>"))).getDocumentElement();
		assertEquals(subject, root.getElementsByTagName("t:Subject").item(0).getTextContent());
		assertEquals(html, root.getElementsByTagName("t:Body").item(0).getTextContent());
	}

	@Test
	public void detectsSignInTypeFromChallengeOrPage() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			// /page answers 200, /denied answers 403 and every other path answers 401. Only /basic
			// and /both add challenge headers, and every answer carries the same sign-in form
			// page.
			int status = path.equals("/page") ? 200 : path.equals("/denied") ? 403 : 401;
			if (path.equals("/basic"))
				x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"mail.example.com\"");
			if (path.equals("/both")) {
				x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"mail.example.com\"");
				x.getResponseHeaders().add("WWW-Authenticate", "NTLM");
			}
			byte[] body = "<html><form action=\"/owa/auth.owa\"></form></html>".getBytes(StandardCharsets.US_ASCII);
			x.sendResponseHeaders(status, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals(AuthType.BASIC, ExchangeAuthenticator.detectAuthType(url + "/basic"));
			// When Basic and NTLM are both offered NTLM is chosen, and a 401 with no challenge at
			// all also falls back to NTLM.
			assertEquals(AuthType.NTLM, ExchangeAuthenticator.detectAuthType(url + "/both"));
			assertEquals(AuthType.NTLM, ExchangeAuthenticator.detectAuthType(url + "/none"));
			// A 200 answer gives null rather than a type, while a 403 throws an ExchangeException
			// whose message names the status.
			assertNull(ExchangeAuthenticator.detectAuthType(url + "/page"));
			try {
				ExchangeAuthenticator.detectAuthType(url + "/denied");
				fail();
			} catch (ExchangeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("forbidden (403"));
			}
		} finally {
			server.stop(0);
		}
	}

	private static void handle(String body) throws Exception
	{
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// Every body goes into a SOAP envelope on a 200 OK response, so only the response message
		// decides whether handle throws.
		response.setEntity(new StringEntity("<s:Envelope xmlns:s=\"urn:s\" xmlns:m=\"urn:m\"><s:Body>" + body + "</s:Body></s:Envelope>", "UTF-8"));
		new BaseResponseHandler("GetItem").handle(response);
	}

	@Test
	public void turnsAResponseCodeOtherThanNoErrorIntoItsException() throws Exception
	{
		// NoError must return without throwing.
		handle("<m:GetItemResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode></m:GetItemResponseMessage>");
		// The exception message is the MessageText when present and the response code otherwise.
		// With no response code at all, the code is empty and the message names the request, here
		// GetItem.
		String[][] cases = {
			{"<m:MessageText>The specified object was not found in the store.</m:MessageText><m:ResponseCode>ErrorItemNotFound</m:ResponseCode>",
				"ErrorItemNotFound", "The specified object was not found in the store."},
			{"<m:ResponseCode>ErrorAccessDenied</m:ResponseCode>", "ErrorAccessDenied", "ErrorAccessDenied"},
			{"<s:Fault><faultstring>Bad request</faultstring></s:Fault>", "", "Expected a response code for GetItem"}};
		for (String[] c : cases) {
			try {
				handle("<m:GetItemResponseMessage ResponseClass=\"Error\">" + c[0] + "</m:GetItemResponseMessage>");
				fail(c[0]);
			} catch (RequestException e) {
				assertEquals(c[1], e.getCode());
				assertEquals(c[2], e.getMessage());
			}
		}
	}
}
