/*
 * Checks XmlUtils against one small namespaced document: parsing, element lookup and counting by
 * local name and namespace, DOM copying, and conversion between DOM and SOAP using the envelope
 * from SoapUtilsTest. Each test parses its own copy of the shared string, so neither depends on
 * the other.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.Map;

import javax.xml.soap.SOAPMessage;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtilsTest {

	/**
	 * The root holds three n:a elements with the last one empty, an unqualified b and one n:c, so
	 * results differ by name, namespace and emptiness.
	 */
	static final String XML = "<r xmlns:n=\"urn:n\"><n:a>1</n:a><n:a>2</n:a><n:a/><b>x</b><n:c>3</n:c></r>";

	@Test
	public void parsesAndLooksUpElements() throws Exception {
		Document doc = XmlUtils.createDomDocument(XML);
		// Malformed XML is expected to give null rather than an exception.
		assertNull(XmlUtils.createDomDocument("<r><a></r>"));
		Element root = doc.getDocumentElement();

		Map details = XmlUtils.getElementDetails(root.getChildNodes(), new String[] { "a", "b" }, "urn:n");
		// Expects "2" for a even though the last n:a is empty, and null with a count of 0 for b
		// because b is not in urn:n.
		assertArrayEquals(new String[] { "2", null }, (String[]) details.get(XmlUtils.VALUE_PROP));
		assertArrayEquals(new int[] { 3, 0 }, (int[]) details.get(XmlUtils.COUNT_PROP));
		Map any = XmlUtils.getElementDetails(root.getChildNodes(), new String[] { "b" }, null);
		assertArrayEquals(new int[] { 1 }, (int[]) any.get(XmlUtils.COUNT_PROP));

		// Without a namespace argument, the lookup expects the same "2" for a, plus the values of
		// b and c.
		assertArrayEquals(new String[] { "2", "x", "3" }, XmlUtils.retrieveElements(root.getChildNodes(), new String[] { "a", "b", "c" }));

		assertEquals(3, XmlUtils.getElementCount(root, "a", "urn:n"));
		assertEquals(1, XmlUtils.getElementCount(root, "b", null));
		// A null namespace does not match the qualified n:a, so the count is 0, while the
		// unqualified b is counted once.
		assertEquals(0, XmlUtils.getElementCount(root, "a", null));
		assertArrayEquals(new int[] { 3, 1 }, XmlUtils.getElementCount(root, new String[] { "a", "c" }, "urn:n"));

		assertEquals("1", XmlUtils.getFirstElement(root, "a", "urn:n").getTextContent());
		assertEquals("x", XmlUtils.getFirstElement(root, "b", null).getTextContent());
		// b has no namespace, so asking for it in urn:n yields null.
		assertNull(XmlUtils.getFirstElement(root, "b", "urn:n"));
	}

	@Test
	public void copiesAndConvertsToSoap() throws Exception {
		Document doc = XmlUtils.createDomDocument(XML);
		Document copy = XmlUtils.copyDOM(doc);
		// The copy must be a separate tree that serialises to the same text.
		assertNotSame(doc.getDocumentElement(), copy.getDocumentElement());
		assertEquals(XmlUtils.DOMtoString(doc), XmlUtils.DOMtoString(copy));

		Document envelope = XmlUtils.createDomDocument(SoapUtilsTest.ENVELOPE);
		SOAPMessage msg = XmlUtils.documentToSOAPMessage(envelope);
		assertEquals("hello", SoapUtils.getFirstBodyElement(msg).getValue());

		Document body = XmlUtils.extractSoapBodyContent(msg.getSOAPBody());
		assertEquals("Req", body.getDocumentElement().getLocalName());
		assertEquals("hello", body.getDocumentElement().getTextContent());
		// retrieveElements also accepts the body's child-element iterator, matched here by local
		// name and the body namespace.
		assertEquals("hello", XmlUtils.retrieveElements(msg.getSOAPBody().getChildElements(), new String[] { "Req" }, "urn:b")[0]);
		// The cast makes Java pick the overload whose third parameter is a String when the
		// argument is null.
		assertEquals("hello", XmlUtils.retrieveElements(msg.getSOAPBody().getChildElements(), new String[] { "Req" }, (String) null)[0]);
	}
}
