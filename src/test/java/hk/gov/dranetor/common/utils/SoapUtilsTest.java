/*
 * Tests SoapUtils end to end: building SOAP messages from an envelope string, from header and body
 * fragments plus attachment files, or from MIME text; serializing and rebuilding them; nesting one
 * message as another's attachment; choosing the SOAP version; validating fragments; deserializing
 * MIME headers; and carrying an ApplicationException as a SOAP fault. The helpers env and
 * attachmentBytes reduce a message to its envelope text and first attachment bytes, so round trips
 * can be compared. RestfulUtilsTest also uses ENVELOPE.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.webserver.elements.FaultEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoapUtilsTest {

	/**
	 * A SOAP 1.1 envelope with one header element holding t1 and one body element holding hello.
	 * Assertions here and in RestfulUtilsTest rely on these two values.
	 */
	static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Header><h:Token xmlns:h=\"urn:h\">t1</h:Token></soapenv:Header>"
			+ "<soapenv:Body><b:Req xmlns:b=\"urn:b\">hello</b:Req></soapenv:Body></soapenv:Envelope>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns only the envelope part as text, which is what the round-trip tests compare.
	 */
	static String env(SOAPMessage msg) throws Exception {
		return SoapUtils.getSoapPartAsString(msg, "PART_ENV_ONLY");
	}

	static byte[] attachmentBytes(SOAPMessage msg) throws Exception {
		// Takes only the first attachment, so the message must have at least one or next() throws.
		AttachmentPart part = msg.getAttachments().next();
		return part.getRawContentBytes();
	}

	private File file(String text) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void buildsMessagesFromStringsAndAttachments() throws Exception {
		SOAPMessage fromXml = SoapUtils.generateMessage(ENVELOPE);
		assertEquals("hello", SoapUtils.getFirstBodyElement(fromXml).getValue());
		assertEquals("t1", SoapUtils.getFirstHeaderElement(fromXml).getValue());
		// Newlines and spaces are inserted between elements to show that the first body element is
		// still found rather than a whitespace text node.
		SOAPMessage indented = SoapUtils.generateMessage(ENVELOPE.replace("><", ">\n  <"));
		assertEquals("hello", SoapUtils.getFirstBodyElement(indented).getValue());

		File file = file("attached text");
		// Both sibling elements in the header fragment end up in the header. The one file path
		// becomes one attachment whose raw bytes match the file.
		SOAPMessage built = SoapUtils.generateMessage("<h:Token xmlns:h=\"urn:h\">t1</h:Token><h:Id xmlns:h=\"urn:h\">7</h:Id>",
				"<b:Req xmlns:b=\"urn:b\">hello</b:Req>", Collections.singletonList(file.getPath()));
		assertEquals(2, SoapUtils.getFirstHeaderElement(built).getParentElement().getElementsByTagNameNS("urn:h", "*").getLength());
		assertEquals(1, built.getSOAPBody().getElementsByTagNameNS("*", "*").getLength());
		assertEquals("hello", SoapUtils.getFirstBodyElement(built).getValue());
		assertEquals(1, built.countAttachments());
		assertArrayEquals("attached text".getBytes("UTF-8"), attachmentBytes(built));

		// The selector string chooses what is printed: header only, body only, or the whole
		// envelope.
		String header = SoapUtils.getSoapPartAsString(built, "PART_HDR_ONLY");
		assertTrue(header, header.contains("Header") && header.contains("t1") && !header.contains("hello"));
		String body = SoapUtils.getSoapPartAsString(built, "PART_BODY_ONLY");
		assertTrue(body, body.contains("Body") && body.contains("hello") && !body.contains("t1"));
		assertTrue(env(built).contains("Envelope"));
	}

	@Test
	public void smartGenerateMessageTellsXmlFromMime() throws Exception {
		// Leading spaces before the envelope are accepted.
		assertEquals("hello", SoapUtils.getFirstBodyElement(SoapUtils.smartGenerateMessage("  " + ENVELOPE)).getValue());

		SOAPMessage withAttachment = SoapUtils.generateMessage(ENVELOPE);
		SoapUtils.addAttachment(withAttachment, file("raw").getPath());
		// saveChanges must run before serializing, so the message's MIME structure includes the
		// attachment just added.
		withAttachment.saveChanges();
		SOAPMessage mime = SoapUtils.smartGenerateMessage(new String(SoapUtils.serializeMsg(withAttachment), "UTF-8"));
		assertEquals("hello", SoapUtils.getFirstBodyElement(mime).getValue());
		assertEquals(1, mime.countAttachments());

		try {
			// Text that is neither an envelope nor MIME raises an ApplicationException whose
			// message is the code followed by the input in brackets.
			SoapUtils.smartGenerateMessage("plain text");
			fail();
		} catch (ApplicationException e) {
			assertEquals("00033: [plain text]", e.getMessage());
		}
	}

	@Test
	public void serializedMessageAndHeadersRebuildTheSameMessage() throws Exception {
		SOAPMessage msg = SoapUtils.generateMessage(ENVELOPE);
		File binary = tmp.newFile("data.bin");
		Files.write(binary.toPath(), new byte[] { 0, 1, 2, (byte) 255 });
		SoapUtils.addAttachment(msg, binary.getPath());
		msg.saveChanges();

		// Rebuilding needs both the serialized MIME headers and the serialized message. The byte
		// 255 in the attachment checks that binary content survives the copy unchanged.
		SOAPMessage copy = SoapUtils.generateMessage(SoapUtils.serializeMime(msg.getMimeHeaders()), SoapUtils.serializeMsg(msg));
		assertEquals(env(msg), env(copy));
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, attachmentBytes(copy));
	}

	@Test
	public void embeddedMessageReadsBack() throws Exception {
		SOAPMessage inner = SoapUtils.generateMessage(ENVELOPE);
		SoapUtils.addAttachment(inner, file("inner attachment").getPath());
		inner.saveChanges();
		// The inner message becomes the single attachment of a new message. Passing that
		// attachment to generateMessage restores the inner envelope and the inner message's own
		// attachment.
		SOAPMessage outer = SoapUtils.generateMessageWithSrc(inner);
		assertEquals(1, outer.countAttachments());

		SOAPMessage back = SoapUtils.generateMessage(outer.getAttachments().next());
		assertEquals(env(inner), env(back));
		assertArrayEquals("inner attachment".getBytes("UTF-8"), attachmentBytes(back));
	}

	@Test
	public void soapVersionFollowsTheProperty() throws Exception {
		java.util.Properties prop = new java.util.Properties();
		prop.setProperty("SOAP_VERSION", "SOAP_VERSION_1_2");
		// With SOAP_VERSION set to SOAP_VERSION_1_2, the envelope uses the SOAP 1.2 namespace. The
		// no-argument emptyMessage gives version 1.1.
		SOAPMessage v12 = SoapUtils.emptyMessage(prop);
		assertEquals("http://www.w3.org/2003/05/soap-envelope", v12.getSOAPPart().getEnvelope().getNamespaceURI());
		assertEquals("SOAP_VERSION_1_2", SoapUtils.getSoapVersion(v12));
		assertEquals("SOAP_VERSION_1_1", SoapUtils.getSoapVersion(SoapUtils.emptyMessage()));
	}

	@Test
	public void validatesHeaderAndBodyStrings() throws Exception {
		assertTrue(SoapUtils.isValidHeaderStr("<h:A xmlns:h=\"urn:h\"/><h:B xmlns:h=\"urn:h\"/>"));
		// Blank text counts as a valid header. An unclosed element and the pair <a/> <b/> are both
		// rejected.
		assertTrue(SoapUtils.isValidHeaderStr("  "));
		assertFalse(SoapUtils.isValidHeaderStr("<h:A xmlns:h=\"urn:h\">"));
		assertFalse(SoapUtils.isValidHeaderStr("<a/> <b/>"));
		assertTrue(SoapUtils.isValidBodyStr("<b:Req xmlns:b=\"urn:b\">x</b:Req>"));
		assertFalse(SoapUtils.isValidBodyStr("<b:Req xmlns:b=\"urn:b\">x"));
	}

	@Test
	public void deserializeMimeRefusesOtherClasses() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// A serialized Vector holding a Date is not of a class deserializeMime accepts. For it,
		// the method returns a headers object with no entries instead of the data or an exception.
		Vector<Object> list = new Vector<Object>();
		list.add(new Date());
		out.writeObject(list);
		out.close();
		assertFalse(SoapUtils.deserializeMime(new ByteArrayInputStream(bytes.toByteArray())).getAllHeaders().hasNext());
	}

	@Test
	public void faultRoundTripsThroughTheMessage() throws Exception {
		// Each field set here must survive generateMessage and getFaultEntry unchanged, including
		// the detail timestamp.
		ApplicationException e = new ApplicationException("actor", "00012", "origin");
		Date timestamp = DatetimeUtils.convertToDate("20261217093015");
		e.getFaultEntry().setDetailTimestamp(timestamp);
		e.getFaultEntry().setDetailCategory("WARN");
		e.getFaultEntry().setFaultCode("SOAP-ENV:Server");
		SOAPMessage msg = SoapUtils.generateMessage(e);

		FaultEntry entry = SoapUtils.getFaultEntry(msg);
		assertEquals("actor", entry.getFaultActor());
		assertEquals("00012", entry.getDetailCode());
		assertEquals("origin", entry.getDetailOriginator());
		assertEquals("WARN", entry.getDetailCategory());
		assertEquals("SOAP-ENV:Server", entry.getFaultCode());
		assertEquals(timestamp, entry.getDetailTimestamp());

		FaultEntry unset = SoapUtils.getFaultEntry(SoapUtils.generateMessage(new ApplicationException("actor", "00013", "origin")));
		// When no timestamp is set, the fault carries about the current time, so the check allows
		// a one-minute window.
		assertTrue(Math.abs(unset.getDetailTimestamp().getTime() - System.currentTimeMillis()) < 60000);

		// A plain runtime exception, and an ApplicationException wrapping one, are both reported
		// with detail code 00000.
		FaultEntry wrapped = SoapUtils.getFaultEntry(SoapUtils.generateMessage(new IllegalStateException("boom")));
		assertEquals("00000", wrapped.getDetailCode());
		ApplicationException fromException = new ApplicationException(new IllegalStateException("boom"));
		assertEquals("00000", SoapUtils.getFaultEntry(SoapUtils.generateMessage(fromException)).getDetailCode());
	}

	@Test
	public void safeGetSoapFaultFindsTheFault() throws Exception {
		assertEquals("actor", SoapUtils.safeGetSoapFault(SoapUtils.generateMessage(new ApplicationException("actor", "00012", "origin"))).getFaultActor());
		// A message without a fault gives null from both lookups. A null message makes
		// safeGetSoapFault throw with message 00031.
		assertNull(SoapUtils.safeGetSoapFault(SoapUtils.generateMessage(ENVELOPE)));
		assertNull(SoapUtils.getFaultEntry(SoapUtils.generateMessage(ENVELOPE)));
		try {
			SoapUtils.safeGetSoapFault(null);
			fail();
		} catch (ApplicationException e) {
			assertEquals("00031", e.getMessage());
		}
	}
}
