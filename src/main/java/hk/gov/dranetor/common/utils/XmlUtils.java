package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static helpers that share one namespace-aware DocumentBuilderFactory, set up once when the class
 * loads; each call makes its own DocumentBuilder from it.
 */
public class XmlUtils {

	static DocumentBuilderFactory dbf = null;

	/**
	 * map key for the values of the elements
	 */
	public static final String VALUE_PROP = "value";
	/**
	 * map key for the counts of the elements
	 */
	public static final String COUNT_PROP = "count";
	/**
	 * default encoding
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Namespace awareness is required because the lookups below compare getLocalName and
	 * getNamespaceURI, which are null for nodes built by a parser that is not namespace aware.
	 */
	static void init() {
		try {
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// block external entities and external DTDs
			try {
				// These stop parsing from fetching external entities or external DTDs. If the
				// parser rejects one feature, the features after it in this block are not set, and
				// the factory is still used.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException pce) {
				// parser does not support these features
			}
		} catch (Exception e) {
			m_logger.logError("General exception raised in SoapUtils init", e);
		}
	}

	static {
		init();

	}

	private static Logger m_logger = Logger.getLogger(XmlUtils.class);

	public XmlUtils() {
	}

	/**
	 * This method is used to create a new Document obj
	 * 
	 * @return a new empty Document, or null on failure
	 */
	public static Document createDomDocument() {

		try {

			// Each call builds a new DocumentBuilder, so concurrent callers never share one.
			javax.xml.parsers.DocumentBuilder docBuilder = dbf
					.newDocumentBuilder();

			Document doc = docBuilder.newDocument();

			return doc;
		} catch (Exception e) {
			m_logger.logError(e.toString(), e);
			return null;
		}
	}

	/**
	 * This method is used to create a new Document obj by using default
	 * encoding.
	 * 
	 * @param xml
	 * @return a Document parsed by using the default encoding.
	 */
	public static Document createDomDocument(String xml) {
		return createDomDocument(xml, DEFAULT_ENCODING);
	}
	

	/**
	 * This method is used to create a new Document obj.
	 * 
	 * @param xml
	 * @param encoding
	 * @return a Document.
	 */
	public static Document createDomDocument(String xml, String encoding) {

		// Returns null rather than throwing when the encoding name is unsupported or the XML is
		// malformed, so callers must check for null.
		try {

			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(
					xml.getBytes(encoding));

			javax.xml.parsers.DocumentBuilder docBuilder = dbf
					.newDocumentBuilder();

			// The parser reads the bytes in the encoding they were written in.
			org.xml.sax.InputSource source = new org.xml.sax.InputSource(bais);
			source.setEncoding(encoding);
			Document doc = docBuilder.parse(source);

			return doc;
		} catch (Exception e) {
			m_logger.logError(e.toString(), e);
			return null;
		}
	}

	/**
	 * its used to check the value and number of least one element
	 * 
	 * @param nl :
	 *            nodelist to be checked
	 * @param names :
	 *            the element name
	 * @param namespace
	 * @return: a map that contains the VALUE_PROP of the list and COUNT_PROP
	 *          of the list
	 */
	public static Map getElementDetails(NodeList nl, String[] names,
			String namespace) {
		// Scans the given list itself, not the children of its nodes. For each name, the value
		// comes from the last match that has a child, and the count includes every match. A null
		// namespace matches any namespace. For example, <a>1</a><a>2</a> gives value "2" and count
		// 2.
		Map resultMap = new HashMap();
		int size = names == null ? 0 : names.length;

		// Null or empty names give a map with neither key.
		if (size == 0) {
			return resultMap;
		}

		String[] values = new String[size];
		int[] count = new int[size];

		int nlsize = nl.getLength();
		int i = 0, j = 0;
		Node node = null;
		String name = null, uri = null;

		for (i = 0; i < nlsize; i++) {
			node = nl.item(i);
			name = node.getLocalName();
			uri = node.getNamespaceURI();
			for (j = 0; j < size; j++) {
				if (names[j].equals(name)
						&& (namespace == null || namespace.equals(uri))) {
					// A childless match still counts but keeps the earlier value, or null.
					if (node.getFirstChild() != null) {
						values[j] = node.getFirstChild().getNodeValue();
					}
					count[j]++;
				}
			}
		}

		resultMap.put(VALUE_PROP, values);
		resultMap.put(COUNT_PROP, count);

		return resultMap;
	}

	/**
	 * its used to check the last value of the element
	 * 
	 * @param nl :
	 *            nodelist to be checked
	 * @param names :
	 *            the element names
	 * @return a string array that contains the values of each element
	 */
	public static String[] retrieveElements(NodeList nl, String[] names) {

		// Namespaces are not compared. The last match with a child wins, and names with no match
		// stay null.
		int size = names.length;

		String[] values = new String[size];

		int nlsize = nl.getLength();
		int i = 0, j = 0;
		Node node = null;

		for (i = 0; i < nlsize; i++) {
			node = nl.item(i);
			for (j = 0; j < size; j++) {
				if (names[j].equals(node.getLocalName())
						&& node.getFirstChild() != null) {// ignore namespace
					// comparing

					values[j] = node.getFirstChild().getNodeValue();
				}
			}
		}
		return values;
	}

	public static String[] retrieveElements(Iterator it, String[] tags,
			String[] namespaces) {

		int size = tags.length;

		String[] values = new String[size];
		SOAPElement soapElement = null;
		Name elementName = null;
		String elementValue = null;
		String localName = null;
		String uri = null;
		while (it.hasNext()) {
			// Every item must be a SOAPElement, or the cast throws ClassCastException.
			soapElement = (SOAPElement) it.next();
			elementName = soapElement.getElementName();
			elementValue = soapElement.getValue();// assume no leaf that has
			// children nodes
			// but may be spaces/tabs
			// characters
			localName = elementName.getLocalName();
			uri = elementName.getURI();
			int i = 0;
			for (i = 0; i < size; i++) {

				// When namespaces is given, it is indexed in step with tags. A null array, or a
				// null entry, matches any namespace.
				if (tags[i].equals(localName)
						&& (namespaces == null || namespaces[i] == null || namespaces[i].equals(uri))
						) {
					values[i] = elementValue;
				} else {
					continue;
				}
			}
		}
		return values;
	}

	/**
	 * its used to check the last value of the element
	 * 
	 * @param it :
	 *            iterator under element to be checked
	 * @param tags :
	 *            the element names
	 * @return a string array that contains the values of each element
	 */
	public static String[] retrieveElements(Iterator it, String[] tags) {
		// The cast selects the String[] overload, because a bare null would be ambiguous between
		// the String and String[] overloads.
		return retrieveElements(it, tags, (String[]) null);
	}

	public static String[] retrieveElements(Iterator it, String[] tags,
			String namespace) {
		int size = tags.length;
		// Repeats the single namespace for every tag.
		String[] namespaces = new String[size];
		int i = 0;
		for (i = 0; i < size; i++) {
			namespaces[i] = namespace;
		}
		return retrieveElements(it, tags, namespaces);
	}

	/**
	 * its used to check the number of the element
	 * 
	 * @param parent :
	 *            parent of element condition
	 * @param localname :
	 *            the name of the element that be checked
	 * @param namespace
	 * @return number of the elemnt
	 */
	public static int getElementCount(Node parent, String localname,
			String namespace) {

		m_logger.logDebug("[getElementCount]\t localname: " + localname
				+ " namespace: " + namespace);

		int count = 0;
		int i = 0;

		NodeList nodelist = parent.getChildNodes();
		int nodelen = nodelist.getLength();
		Node dummy = null;
		String name = null;
		String uri = null;
		for (i = 0; i < nodelen; i++) {
			dummy = nodelist.item(i);

			name = dummy.getLocalName();
			uri = dummy.getNamespaceURI();

			m_logger.logDebug("[getElementCount]\t name: " + name + " uri: "
					+ uri);

			// Only direct children are counted. Here a null namespace matches only elements with
			// no namespace, unlike getElementDetails where null matches any.
			if (namespace != null) {
				if (localname.equals(name) && namespace.equals(uri)) {
					count++;
				}
			} else {
				if (localname.equals(name) && (uri == null)) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * its used to check the number of each element
	 * 
	 * @param parent :
	 *            parent of element condition
	 * @param localname :
	 *            the names of the elements that be checked
	 * @param namespace
	 * @return number of each element
	 */

	public static int[] getElementCount(Node parent, String[] localname,
			String namespace) {

		int i = 0, j = 0;

		int[] result = new int[localname.length];

		NodeList nodelist = parent.getChildNodes();
		int nodelen = nodelist.getLength();
		Node dummy = null;
		String name = null;
		String uri = null;

		for (i = 0; i < nodelen; i++) {
			dummy = nodelist.item(i);

			name = dummy.getLocalName();
			uri = dummy.getNamespaceURI();

			for (j = 0; j < localname.length; j++) {

				// Namespace must be non-null here, or this throws NullPointerException once a name
				// matches.
				if (localname[j].equals(name) && namespace.equals(uri)) {
					result[j]++;
				}
			}

		}

		return result;

	}

	/**
	 * its used to check first element
	 * 
	 * @param node :
	 *            parent of element condition
	 * @param localname :
	 *            the name of the element that be checked
	 * @param namespace
	 * @return the element
	 */
	public static Node getFirstElement(Node node, String localname,
			String namespace) {
		int i = 0;
		NodeList nodelist = node.getChildNodes();
		int nodelen = nodelist.getLength();
		Node dummy = null;
		String name = null;
		String uri = null;

		// Searches direct children in document order and returns null when nothing matches. A null
		// namespace means no namespace.
		for (i = 0; i < nodelen; i++) {
			dummy = nodelist.item(i);

			name = dummy.getLocalName();
			uri = dummy.getNamespaceURI();
			if (namespace != null) {
				if (localname.equals(name) && namespace.equals(uri)) {
					return dummy;
				}
			} else {
				if (localname.equals(name) && uri == null) {
					return dummy;
				}
			}
		}
		return null;
	}

	/**
	 * its used to change the DOM to string
	 * 
	 * @param inNode :
	 *            needs to be change DOM
	 * @return String which has been changed
	 * @throws TransformerException
	 */

	public static String DOMtoString(Node inNode) throws TransformerException {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// Leaving out the declaration lets the string be embedded or reparsed as plain content.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		java.io.StringWriter writer = null;

		try {
			writer = new java.io.StringWriter();

			transformer
					.transform(new DOMSource(inNode), new StreamResult(writer));

			return writer.toString();
		} finally {

			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * its used to create the similar DOM object
	 * 
	 * @param doc :
	 *            DOM which needs to be copied
	 * @return DOM
	 * @throws Exception
	 */
	public static Document copyDOM(Document doc) throws Exception {
		// Makes a deep copy by serializing and reparsing, so the copy shares no nodes with the
		// source.
		String docStr = DOMtoString(doc);
		javax.xml.parsers.DocumentBuilder builder = dbf.newDocumentBuilder();
		java.io.StringReader sr = null;
		Document docCopy = null;

		try {
			sr = new java.io.StringReader(docStr);
			docCopy = builder.parse(new InputSource(sr));
		} finally {
			if (sr != null)
				sr.close();
		}

		return docCopy;

	}

	/**
	 * its used to retrieve body from a SOAP message
	 * 
	 * @param soapBody :
	 *            SOAPBody whose content is extracted
	 * @return Document
	 * @throws Exception
	 */
	public static Document extractSoapBodyContent(SOAPBody soapBody)
			throws Exception {
		javax.xml.parsers.DocumentBuilder builder = dbf.newDocumentBuilder();
		Document newDoc = builder.newDocument();

		org.w3c.dom.NodeList nodeList = soapBody.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			// Only element children are copied; text and comments between them are dropped. A
			// Document takes one element child, so a body with two or more element children throws
			// on the second append.
			if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				// importNode deep copies nodeList.item(i)
				Node n = newDoc.importNode(nodeList.item(i), true);
				newDoc.appendChild(n);
			}
		}
		return newDoc;

	}

	/**
	 * its used to build SOAP message
	 * 
	 * @param soapXMLDocument :
	 *            SOAPDocument which needs to be converted
	 * @return SOAPMessage
	 * @throws Exception
	 */
	public static SOAPMessage documentToSOAPMessage(Document soapXMLDocument)
			throws Exception {

		SOAPMessage soapMsg = null;
		ByteArrayInputStream bais = null;
		try {
			MessageFactory mf = MessageFactory.newInstance();
			// The string carries no declaration, so the XML default of UTF-8 applies when the
			// message is parsed. That is why the bytes must be UTF-8.
			bais = new ByteArrayInputStream(DOMtoString(soapXMLDocument)
					.getBytes("UTF-8"));
			soapMsg = mf.createMessage(new MimeHeaders(), bais);

		}

		catch (Exception e) {
			// Logs and rethrows, so callers still see the failure.
			m_logger.logError("documentToSOAPMessage Exception", e);
			throw e;
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}
		return soapMsg;
	}

}
