package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.logging.Logger;
import hk.gov.dranetor.common.types.ByteArrayDataSource;
import hk.gov.dranetor.common.types.IErrorCodes;
import hk.gov.dranetor.common.webserver.elements.CommonBodyBase;
import hk.gov.dranetor.common.webserver.elements.CommonHeaderBase;
import hk.gov.dranetor.common.webserver.elements.FaultEntry;
import hk.gov.dranetor.common.webserver.elements.SerializableMimeHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.DataContentHandler;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * <p><strong>Description: </strong> Provides SOAP message related services.</p>
 */
public class SoapUtils {

	/** Default connection timeout **/
	public static final int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;

	/** Default timeout **/
	public static final int DEFAULT_TIMEOUT = 60 * 1000;

	/** Default flag for setting connection timeout **/
	public static final boolean DEFAULT_CHECK_CONNECTION_TIMEOUT_FLAG = true;

	/** Default flag for setting timeout **/
	public static final boolean DEFAULT_TIMEOUT_FLAG = true;

	/** App namespace **/
	public static final String APP_NS = "http://spica-scopes.hksarg/";

	/** App prefix **/
	public static final String APP_PREFIX = "Scopes";

	/** Fault tag **/
	public static final String FAULT_TAG = "ScopesFault";
	
	/**
	 * MIME header name used to give a multipart body its Content-Type before parsing.
	 */
	public static final String CONTENT_TYPE_PROP = "Content-Type";
	
	public static final String CONTENT_LOCATION_PROP = "Content-Location";
	/** Multipart Content Type **/
	public static final String MULTIPART_CONTENT = "multipart/related; type=\"text/xml\"";

	/** Plain Message Token **/
	public static final String PLAIN_MSG_TOKEN = "<";

	/** MIME Message token **/
	public static final String MIME_MSG_TOKEN = "-";

	/** SOAP Action **/
	public static final String SOAP_ACTION = "SOAPAction";
	
	/** Get a property from the SOAPMessage.
	 * 
	 * @param soapMsg Message being extracted.
	 * @return The extracted properties.
	 * @throws SOAPException
	 * @see SoapUtils#properties2SOAP(SOAPMessage,Properties,String)
	 */
	public static Properties extractSOAPProperties(SOAPMessage soapMsg) throws SOAPException {
		// Only these keys are copied. A key the message lacks is left out of the result rather
		// than stored as empty.
		Properties properties = new Properties();
		extractProperty(soapMsg, properties, "AUTH_TYPE");
		extractProperty(soapMsg, properties, "SSL_HANDSHAKE_HOSTNAME_VERIFICATION");
		extractProperty(soapMsg, properties, "SSL_PROTOCOL");
		extractProperty(soapMsg, properties, "TRUST_STORE_FILE_NAME");
		extractProperty(soapMsg, properties, "TRUST_STORE_PASSWORD");
		extractProperty(soapMsg, properties, "TRUST_STORE_PROVIDER");
		extractProperty(soapMsg, properties, "TRUST_STORE_TYPE");
		extractProperty(soapMsg, properties, "TRUST_STORE_ALGORITHM");
		extractProperty(soapMsg, properties, "KEY_STORE_FILE_NAME");
		extractProperty(soapMsg, properties, "KEY_STORE_PASSWORD");
		extractProperty(soapMsg, properties, "KEY_STORE_TYPE");
		extractProperty(soapMsg, properties, "KEY_STORE_PROVIDER");
		extractProperty(soapMsg, properties, "KEY_STORE_ALGORITHM");
		extractProperty(soapMsg, properties, "KEY_ALIAS");
		extractProperty(soapMsg, properties, "KEY_ALIAS_PASSWORD");
		extractProperty(soapMsg, properties, "CHECK_CONNECTION_TIMEOUT_FLAG");
		extractProperty(soapMsg, properties, "CONNECTION_TIMEOUT");
		extractProperty(soapMsg, properties, "CHECK_TIMEOUT_FLAG");
		extractProperty(soapMsg, properties, "TIMEOUT");
		return properties;
	}

	/** Extracts properties information form SOAPMessage.
	 * 
	 * @param soapMsg SOAPMessage.
	 * @param properties Containing the extracted properties.
	 * @param propertyName Properties being inspected.
	 * @throws SOAPException
	 */
	public static void extractProperty(SOAPMessage soapMsg, Properties properties, String propertyName) throws SOAPException {
		// Message property values must be Strings; any other type throws ClassCastException here.
		String value = (String)soapMsg.getProperty(propertyName);
		if (value != null) {
			properties.setProperty(propertyName, value);
		}
	}

	/** Creates SOAPMessage object using the XML Document.
	 * 
	 * @param doc XML Document.
	 * @return SOAPMessage object.
	 * @throws Exception
	 */
	public static SOAPMessage toSOAPMessage(Document doc) throws Exception {
		// The document is serialized and reparsed as a plain XML envelope using UTF-8 bytes.
		return generateMessage(XmlUtils.DOMtoString(doc));
	}

	/** Retrieves the SOAPFault object from a SOAPMessage.
	 * 
	 * @param soapMessage Message containing the SOAPFault object.
	 * @return The SOAPFault object.
	 * @throws Exception
	 */
	public static SOAPFault safeGetSoapFault(SOAPMessage soapMessage) throws Exception {
		// A null message or body is reported as an ApplicationException with a code. A message
		// with no fault returns null instead.
		if (soapMessage == null) {
			m_logger.logError("SOAPMessage is null");
			throw new ApplicationException(IErrorCodes.GEN_NULL_SOAP_MESSAGE);
		}
		
		SOAPBody soapBody = soapMessage.getSOAPPart().getEnvelope().getBody();
		if (soapBody == null) {
			m_logger.logError("SOAPBody is null");
			throw new ApplicationException(IErrorCodes.GEN_NULL_SOAP_BODY);
		}
		
		if (soapBody.hasFault() == true) {
			return soapBody.getFault();
		}

		return null;
	}
	/**
	 * 
	 * <p><strong>Description: </strong>Adds the specified fault entry to the SOPA message. 
	 * Note: only one fault entry will be added to SOAP message.</p>
	 *
	 * @param soapMessage SOAPMessage 
	 * @param entry FaultEntry
	 * @throws SOAPException
	 */
	public static void addFault(SOAPMessage soapMessage, FaultEntry entry) throws SOAPException {
		SOAPBody soapBody = soapMessage.getSOAPPart().getEnvelope().getBody();
		addFault(soapBody, entry);
	}

	/**	 
	 * <p><strong>Description: </strong>Adds the specified fault message to the SOPA message body element.
	 * Note: only one fault entry will be added to SOAP message body element.</p>
	 *
	 * @param soapBody SOAPBody 
	 * @param entry FaultEntry
	 * @throws SOAPException
	 */
	public static void addFault(SOAPBody soapBody, FaultEntry entry) throws SOAPException {
		// Reuses an existing fault, so actor, code and string are overwritten when set. addDetail
		// then throws on a fault that already has a Detail, as SAAJ allows one per fault. This is
		// what keeps a body to a single fault entry.
		SOAPFault soapFault = soapBody.getFault();

		if (soapFault == null) {
			soapFault = soapBody.addFault();
		}

		if (entry.getFaultActor() != null) {
			soapFault.setFaultActor(entry.getFaultActor());
		}

		if (entry.getFaultCode() != null) {
			soapFault.setFaultCode(entry.getFaultCode());
		}

		if (entry.getFaultString() != null) {
			soapFault.setFaultString(entry.getFaultString());
		}

		Detail detail = soapFault.addDetail();
		DetailEntry detailEntry = null;
		SOAPElement soapElement = null;

		Name faultName = createName(FAULT_TAG, APP_PREFIX, APP_NS);

		detailEntry = detail.addDetailEntry(faultName);

		soapElement = detailEntry.addChildElement("timestamp", APP_PREFIX, APP_NS);
		// A missing timestamp on the entry is filled with the current time, so the detail always
		// carries one.
		if (entry.getDetailTimestamp() == null) {
			soapElement.addTextNode(DatetimeUtils.getCurrentTimestampStr());
		} else {
			soapElement.addTextNode(DatetimeUtils.formatDate(entry.getDetailTimestamp(), DatetimeUtils.SCOPES_DATE_FORMAT));
		}

		soapElement = detailEntry.addChildElement("originator", APP_PREFIX, APP_NS);
		soapElement.addTextNode(entry.getDetailOriginator());

		soapElement = detailEntry.addChildElement("category", APP_PREFIX, APP_NS);
		soapElement.addTextNode(entry.getDetailCategory());

		soapElement = detailEntry.addChildElement("code", APP_PREFIX, APP_NS);
		soapElement.addTextNode(entry.getDetailCode());

		soapElement = detailEntry.addChildElement("description", APP_PREFIX, APP_NS);
		soapElement.addTextNode(entry.getDetailDescription());
	}
	/**
	 * <p>
	 * <b>Description: </b> Creates an XML name object from a local name.
	 * 
	 * @param localName The local name.
	 * @return Name object.
	 * @throws SOAPException
	 * @see SoapUtils#createName(String, String, String)
	 */
	public static Name createName(String localName) throws SOAPException {
		return SOAPFactory.newInstance().createName(localName);
	}
	/**
	 * <p>
	 * <b>Description: </b> Creates an XML name object from the local name, namespace prefix, and namespace URI.
	 * 
	 * @param localName The local name.
	 * @param prefix The namespace prefix.
	 * @param uri The namespace URI.
	 * @return Name object.
	 * @throws SOAPException
	 * @see SoapUtils#createName(String)
	 */
	public static Name createName(String localName, String prefix, String uri) throws SOAPException {
		return SOAPFactory.newInstance().createName(localName, prefix, uri);
	}

	/** Creates an empty SOAPMessage using the default protocol.
	 * 
	 * @return Generated message.
	 * @throws SOAPException
	 */
	public static SOAPMessage emptyMessage() throws SOAPException {
		return emptyMessage(null);
	}

	/** Creates an empty SOAPMessage using SOAP 1.1 if no SOAP 1.2 version is found.
	 * 
	 * @param prop Contains information of the protocol (SOAP version), this parameter could be null. 
	 * @return Generated message with the genuine SOAP version if possible.
	 * @throws SOAPException
	 */
	public static SOAPMessage emptyMessage(Properties prop) throws SOAPException {
		// These strings are the SAAJ protocol names for SOAP 1.1 and 1.2. Only SOAP_VERSION
		// "SOAP_VERSION_1_2" in prop selects 1.2, and a null prop gives 1.1.
		String protocol = "SOAP 1.1 Protocol";
		if ("SOAP_VERSION_1_2".equals(getSoapVersion(prop))) {
			protocol = "SOAP 1.2 Protocol";
		}
		// Create a MessageFactory.
		MessageFactory msgFactory = MessageFactory.newInstance();
		// The Axis 1 factory is used as is; any other implementation
		// is created again for the chosen protocol.
		if (!AXIS1_MESSAGE_FACTORY_IMPLEMENTATION.equals(msgFactory.getClass().getName())) {
			msgFactory = MessageFactory.newInstance(protocol);
		}
		// Create a default message.
		return msgFactory.createMessage();
	}

	/** Retrieves the version of SOAP which the message used.
	 * 
	 * @param soapMsg Message being inspected.
	 * @return SOAP_VERSION_1_1 or SOAP_VERSION_1_2.
	 * @throws SOAPException 
	 */
	public static String getSoapVersion(SOAPMessage soapMsg) throws SOAPException {
		SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
		return getSoapVersion(soapEnv);
	}

	/** Retrieves the version of SOAP which the message envelope used.
	 * 
	 * @param soapEnv Envelope being inspected.
	 * @return SOAP_VERSION_1_1 or SOAP_VERSION_1_2.
	 * @throws SOAPException
	 */
	public static String getSoapVersion(SOAPEnvelope soapEnv) throws SOAPException {
		// Only the exact SOAP 1.2 envelope namespace gives SOAP_VERSION_1_2; any other URI, null
		// included, reports 1.1.
		String uri = soapEnv.getNamespaceURI();
		String soapVersion = "SOAP_VERSION_1_1";
		if ("http://www.w3.org/2003/05/soap-envelope".equals(uri)) {
			soapVersion = "SOAP_VERSION_1_2";
		}
		return soapVersion;
	}

	/** Retrieves the version of SOAP which may be included in the Map.
	 * 
	 * @param inMap Map which may contain the SOAP_VERSION string.
	 * @return SOAP_VERSION_1_1 or SOAP_VERSION_1_2.
	 */
	public static String getSoapVersion(Map inMap) {
		String soapVersion = "SOAP_VERSION_1_1";
		if (inMap != null) {
			if ("SOAP_VERSION_1_2".equals(inMap.get("SOAP_VERSION"))) {
				soapVersion = "SOAP_VERSION_1_2";
			}
		}
		return soapVersion;
	}

	/** Creates a SOAPMessage from string. Note it is smart, which will detect if the message is single part or multi-part MIME form and tell the difference from XML string.
	 * 
	 * @param s Input string.
	 * @return Generated message.
	 * @throws ApplicationException
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage smartGenerateMessage(String s) throws ApplicationException, IOException, SOAPException {
		// Leading whitespace is ignored. A leading "<" is read as a plain XML envelope. A leading
		// "-" is read as a MIME body starting with a boundary line and parsed as
		// multipart/related. Anything else, including an empty string, throws with the whole input
		// in the message; null throws NullPointerException.
		if (s.trim().startsWith(PLAIN_MSG_TOKEN)) {
			return generateMessage(s);
		} else if (s.trim().startsWith(MIME_MSG_TOKEN)) {
			MimeHeaders mimeHeader = new MimeHeaders();
			// The parser needs the boundary: the first line without its leading "--".
			String boundary = s.trim().split("\r?\n", 2)[0].substring(2);
			mimeHeader.addHeader(CONTENT_TYPE_PROP, MULTIPART_CONTENT + "; boundary=\"" + boundary + "\"");
			return generateMessage(mimeHeader, s);
		} else {
			throw new ApplicationException(IErrorCodes.GEN_WARN_UNRECOGNIZED_SOAP_MSG + ": [" + s + "]");
		}
	}

	/** Creates a SOAPMessage from byte array.  
	 * 
	 * @param data Tnput data contains the message body.
	 * @return Generated message.
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(byte[] data) throws SOAPException {
		// An IOException is logged and null is returned, while a SOAPException still propagates. A
		// null array throws before the try.
		ByteArrayInputStream bais = null;
		SOAPMessage soapMsg = null;
		bais = new ByteArrayInputStream(data);
		try {
			soapMsg = generateMessage(bais);
		} catch (IOException e) {
			m_logger.logError("General exception raised in generateMessage", e);
		} finally {
			closeInputStream(bais);
		}
		return soapMsg;
	}

	/** Creates a SOAPMessage with header data and body data, adding headers if any.  
	 * 
	 * @param headers Byte array containing the MimeHeaders object.
	 * @param data Byte array containing the message body.
	 * @return Generated message.
	 * @throws IOException 
	 * @throws SOAPException 
	 */
	public static SOAPMessage generateMessage(byte[] headers, byte[] data) throws IOException, SOAPException {
		SOAPMessage soapMsg = null;
		// If headers are provided, then deserialize them and use them to
		// generate the messages.
		if (headers != null) {
			// Corrupt header bytes come back as empty MimeHeaders, not an exception, so the body
			// is then parsed with no Content-Type.
			MimeHeaders mhs = deserializeMime(headers);
			soapMsg = generateMessage(mhs, data);
		} else {
			soapMsg = generateMessage(data);
		}
		return soapMsg;
	}

	/** Creates a SOAPMessage using the attachment part, with the content and MimeHeaders being copied.
	 * 
	 * @param part Attachment part containing both the content and MimeHeaders.
	 * @return Generated message.
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(AttachmentPart part) throws IOException, SOAPException {
		Iterator it = null;
		MimeHeader mimeHeader = null;
		MimeHeaders newMimeHeaders = null;
		newMimeHeaders = new MimeHeaders();
		it = part.getAllMimeHeaders();
		while (it.hasNext()) {
			mimeHeader = (MimeHeader) it.next();
			newMimeHeaders.addHeader(mimeHeader.getName(), mimeHeader.getValue());
		}
		// Copies the part's MIME headers so Content-Type, including any multipart boundary, drives
		// parsing of the attached message.
		return generateMessage(newMimeHeaders, part.getDataHandler().getInputStream());
	}

	/** Adds information of exception into SOAPMessage. It also does logging.
	 * 
	 * @param soapMsg The input SOAP message being extended.
	 * @param e The exception being used to extend the SOAPMessage.
	 * @return Extended SOAPMessage.
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(SOAPMessage soapMsg, Exception e) throws IOException, SOAPException {
		ApplicationException me = null;
		FaultEntry faultEntry = null;
		m_logger.logDebug("Exception type: " + e.getClass().getName());
		if (e instanceof ApplicationException) {
			m_logger.logDebug("It is an ApplicationException");
			me = (ApplicationException) e;
		} else {
			m_logger.logDebug("It is a General Exception");
			me = new ApplicationException(IErrorCodes.DEFAULT_SYSTEM_ERROR, e);
		}
		// Any exception other than ApplicationException is wrapped with code "00000". When the
		// exception carries the original message, that message is attached in full before the
		// fault is added.
		SOAPMessage inMsg = me.getMsg();
		if (inMsg != null) {
			generateMessageWithSrc(soapMsg, inMsg);
		}
		addFault(soapMsg, me.getFaultEntry());

		// Logs error according to the fault type. 
		faultEntry = me.getFaultEntry();
		// Log level follows the fault category; any other category, including null, logs at debug.
		if ("WARN".equals(faultEntry.getDetailCategory())) {
			m_logger.logWarn("Exception details: " + faultEntry);
		} else if ("ERROR".equals(faultEntry.getDetailCategory())) {
			m_logger.logError("Exception details: " + faultEntry);
		} else if ("FATAL".equals(faultEntry.getDetailCategory())) {
			m_logger.logFatal("Exception details: " + faultEntry);
		} else {
			m_logger.logDebug("Exception details: " + faultEntry);
		}
		// Saves changes so the MIME headers reflect the fault and any attachment before the
		// message is returned.
		soapMsg.saveChanges();
		return soapMsg;
	}

	/** Creates a SOAPMessage from exception. 
	 * 
	 * @param e Exception being used to create the SOAPMessage.
	 * @return Generated SOAPMessage.
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(Exception e) throws IOException, SOAPException {
		SOAPMessage soapMsg = emptyMessage();
		return generateMessage(soapMsg, e);
	}

	/** Creates a SOAPMessage with header and body.
	 * 
	 * @param mimeHeaders Headers for constructing the message.
	 * @param data Data for constructing the message.
	 * @return Generated message.
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(MimeHeaders mimeHeaders, byte[] data) throws SOAPException {
		// As in generateMessage(byte[]): an IOException gives null after a warning, and a
		// SOAPException propagates.
		ByteArrayInputStream bais = null;
		SOAPMessage soapMsg = null;
		bais = new ByteArrayInputStream(data);
		try {
			soapMsg = generateMessage(mimeHeaders, bais);
		} catch (IOException e) {
			m_logger.logWarn("IOException in generateMessage", e);
		} finally {
			closeInputStream(bais);
		}
		return soapMsg;
	}

	/** Creates a SOAPMessage from input stream.
	 * 
	 * @param is Input stream containing the message data.
	 * @return Generated message.
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(InputStream is) throws IOException, SOAPException {
		return MessageFactory.newInstance().createMessage(null, is);
	}

	/** Creates a SOAPMessage from MIME headers and input stream.
	 * 
	 * @param mimeHeaders MIME headers.
	 * @param is Input stream containing the message data.
	 * @return Generated message.
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(MimeHeaders mimeHeaders, InputStream is) throws IOException, SOAPException {
		return MessageFactory.newInstance().createMessage(mimeHeaders, is);
	}

	/** Creates a SOAPMessage from XML string.
	 * 
	 * @param xmlString XML string.
	 * @return SOAPMessage object.
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(String xmlString) throws IOException, SOAPException {
		// Always encoded as UTF-8 before parsing.
		return generateMessage(xmlString.getBytes(CHARSET_TYPE_UTF8));
	}

	/** Creates a SOAPMessage with the header and body strings.
	 * 
	 * @param hdrString String containing SOAP header.
	 * @param bodyString String containing SOAP body.
	 * @return SOAPMessage object.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException			
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(String hdrString, String bodyString) throws IOException, ParserConfigurationException, SAXException, SOAPException {
		return generateMessage(hdrString, bodyString, null);
	}
	
	/** Append a document to attach to the given message.
	 * 
	 * @param soapMsg SOAPMessage reference.
	 * @param filename Document filename.
	 * @throws MalformedURLException
	 */
	public static void addAttachment(SOAPMessage soapMsg,String filename) throws MalformedURLException {
		// FileDataSource does not open the file here, so a missing file shows up only when the
		// attachment is read or written.
		FileDataSource fileSource = new FileDataSource(filename);
		DataHandler dataHandler = new DataHandler(fileSource);
		AttachmentPart part = soapMsg.createAttachmentPart(dataHandler);
		soapMsg.addAttachmentPart(part);
	}
	
	/**
	 * Append a list of document to attach to the given message.
	 * 
	 * @param soapMsg SOAPMessage reference.
	 * @param atthFile List of document filenames.
	 * @throws MalformedURLException
	 */
	public static void addAttachment(SOAPMessage soapMsg,List atthFile) throws MalformedURLException {
		int i=0;
		// A null list adds nothing. Each item's toString is taken as a file name.
		int size = (atthFile==null?0:atthFile.size());
		for(i=0;i<size;i++) {
			addAttachment(soapMsg,atthFile.get(i).toString());
		}
	}
	
	/** Creates a SOAPMessage with the header and body strings and with attach files.
	 * 
	 * @param hdrString String containing SOAP header.
	 * @param bodyString String containing SOAP body.
	 * @param atthFile List of document filenames.
	 * @return SOAPMessage object.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException			
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessage(String hdrString, String bodyString, List atthFile) throws IOException, ParserConfigurationException, SAXException, SOAPException {
		// Always builds a message in the default protocol, then adds header, body and attachments
		// in that order.
		SOAPMessage soapMsg = emptyMessage();
		addHeader(soapMsg, hdrString);
		addBody(soapMsg, bodyString);
		addAttachment(soapMsg,atthFile);
		return soapMsg;
	}
	
	/** Creates a SOAPMessage with headers and data.
	 * 
	 * @param mimeHeaders MimeHeaders instance.
	 * @param xmlString Data string.
	 * @return SOAPMessage object.
	 * @throws IOException 
	 * @throws SOAPException 
	 */
	public static SOAPMessage generateMessage(MimeHeaders mimeHeaders, String xmlString) throws IOException, SOAPException {
		return generateMessage(mimeHeaders, xmlString.getBytes(CHARSET_TYPE_UTF8));
	}

	/** Sends the SOAPMessage to the endpoint.
	 *  
	 * @param requestMsg Messgage being sent.
	 * @param endpoint WSDL for receiving the message.
	 * @return SOAPMessage from the endpoint. 
	 * @throws SOAPException
	 */
	public static SOAPMessage sendMessage(SOAPMessage requestMsg, String endpoint) throws SOAPException {
		return sendMessage(requestMsg, endpoint, new Properties());
	}

	/** Sends the SOAPMessage to the endpoint.
	 * 
	 * @param requestMsg Messgage being sent.
	 * @param endpoint WSDL for receiving the message.
	 * @param timeout Timeout value.
	 * @return SOAPMessage from the endpoint. 
	 * @throws SOAPException
	 */
	public static SOAPMessage sendMessage(SOAPMessage requestMsg, String endpoint, Integer timeout) throws SOAPException {
		return sendMessage(requestMsg, endpoint, timeout, new Properties());
	}

	/** Sends the SOAPMessage to the endpoint, with retry settings.
	 * 
	 * @param requestMsg Messgage being sent.
	 * @param endpoint WSDL for receiving the message.
	 * @param retrCount Maximum number of attempts.
	 * @param retrOnFault Set true to retry when a SOAP fault is received.
	 * @return SOAPMessage from the endpoint. 
	 * @throws SOAPException
	 */
	public static SOAPMessage sendMessage(SOAPMessage requestMsg, String endpoint, int retrCount, boolean retrOnFault) throws SOAPException {
		// Tries at most retrCount times; zero or a negative count makes no attempt and always
		// throws. A null response is treated like a fault. With retrOnFault false, a fault stops
		// the loop and the method throws even though a response arrived. Exceptions from an
		// attempt are logged and retried, and only the final SOAPException reaches the caller.
		boolean sendOk = false;
		SOAPMessage responseMsg = null;
		// try retrCount times if the request fails
		for (int count = 1; count <= retrCount; count++) {
			m_logger.logInfo("Sending message: " + count + " times, max: " + retrCount);
			try {
				// Each attempt uses fresh empty Properties, so no SSL, timeout or connection-class
				// overrides apply on this path.
				responseMsg = sendMessage(requestMsg, endpoint);
				if (responseMsg != null && !responseMsg.getSOAPPart().getEnvelope().getBody().hasFault()) {
					// successfully sent the message
					sendOk = true;
					break;
				} else {
					m_logger.logWarn("SOAPFault received in message");
					if (!retrOnFault) {
						break;
					}
				}
			} catch (Exception e) {
				m_logger.logWarn("Exception raised in sending message", e);
				// continue to retry
			}
		}

		if (!sendOk) {
			throw new SOAPException("Error in sending message.");
		}
		return responseMsg;
	}

	/** Sends the SOAPMessage to the endpoint, with timeout seeting.
	 *
	 * @param requestMsg Messgage being sent.
	 * @param endpoint WSDL for receiving the message.
	 * @param timeout Timeout value.
	 * @param prop Contains other attributes for setting up the connection.
	 * @return SOAPMessage from the endpoint. 
	 * @throws SOAPException
	 */
	public static SOAPMessage sendMessage(SOAPMessage requestMsg, String endpoint, Integer timeout, Properties prop) throws SOAPException {
		// The caller's Properties is changed in place: TIMEOUT is overwritten with the given
		// value. When prop is null, the timeout is dropped.
		if (timeout != null && prop != null) {
			prop.setProperty("TIMEOUT", timeout.toString());
		}
		return sendMessage(requestMsg, endpoint, prop);
	}

	/** Sends SOAP message to the target endpoint.
	 * The sending process would handle attachment, SSL setup, timeout settings, etc.
	 * 
	 * @param requestMsg SOAPMessage object.
	 * @param endpoint End point of the HTTP server.
	 * @param prop Extra SSL related settings if the endpoint uses SSL.
	 * @param localAuth Not used.
	 * @return SOAP message return from the server.
	 * @throws SOAPException
	 */
	public static SOAPMessage sendMessage(SOAPMessage requestMsg, String endpoint, Properties prop, String localAuth) throws SOAPException {
		// Check the request size and record an error log if it exceeds the limit
		// (the limit can be overridden by passing a value in prop)
		try {
			// The size is the character count of the envelope only; attachments are not counted.
			// Exceeding a limit is logged but never stops the send. For example, a
			// 2,100,000-character envelope logs against the 2,000,000 default and again against
			// any lower override. An override below the default can therefore produce two log
			// lines for one message, and any failure in measuring is logged and ignored.
			String str = getSoapPartAsString(requestMsg, "PART_ENV_ONLY");
			int bodySize = str.length();
			if (bodySize >= DEFAULT_MAX_BODY_SIZE) {
				m_logger.logError("The size of SOAP body exceeds limit (" + DEFAULT_MAX_BODY_SIZE + "), bodySize: " + bodySize);
			}
			// See if maximum is overriden
			String tmpStr = prop.getProperty("MAX_BODY_SIZE");
	        int maxBodySize = ClassUtil.getInt(tmpStr,
	        		DEFAULT_MAX_BODY_SIZE, true);
	        if (bodySize >= maxBodySize) {
				m_logger.logError("The size of SOAP body exceeds limit (" + maxBodySize + "), bodySize: " + bodySize);	        	
	        }
		} catch (Exception e) {
			m_logger.logWarn("Exception raised in getSoapPartAsString: " + e);
		}

		// SSL settings are added only when the endpoint starts with "https", compared
		// case-insensitively. A null endpoint skips this and is passed on to the connection as is.
		if (endpoint != null && endpoint.toLowerCase().startsWith("https")) {
			WssUtils.addSSLInfo(requestMsg, prop);
		}

		// copy timeout attributes from properties to SOAPMessage
		properties2SOAP(requestMsg, prop, "CHECK_TIMEOUT_FLAG");
		properties2SOAP(requestMsg, prop, "TIMEOUT");
		properties2SOAP(requestMsg, prop, "CHECK_CONNECTION_TIMEOUT_FLAG");
		properties2SOAP(requestMsg, prop, "CONNECTION_TIMEOUT");

		// Retrieve the SOAPConnection
		String soapConnImpl = prop.getProperty("SOAP_CONNECTION_IMPLEMENTATION", "hk.gov.dranetor.common.utils.DefaultSOAPConnection");
		m_logger.logDebug("soapConnImpl: " + soapConnImpl);
		SOAPConnection soapConn = null;

		try {
			soapConn = (SOAPConnection) Class.forName(soapConnImpl).newInstance();
		} catch (InstantiationException e) {
			throw new SOAPException(e);
		} catch (IllegalAccessException e) {
			throw new SOAPException(e);
		} catch (ClassNotFoundException e) {
			throw new SOAPException(e);
		}
		// Attachments whose Content-Type has no DataContentHandler in the default CommandMap are
		// reset to raw content of the same type. This lets them be written without a handler.
		// Parts with a blank type, a known handler, or content that is neither a stream nor a byte
		// array are left untouched.
		if (requestMsg.countAttachments() > 0) {
	        @SuppressWarnings("unchecked")
	        Iterator<AttachmentPart> attachmentIterator = requestMsg
	        		.getAttachments();
	        while (attachmentIterator.hasNext()) {
	          AttachmentPart attachmentPart = attachmentIterator
	              .next();
	          String contentType = attachmentPart.getContentType();
	          if (contentType != null && contentType.trim().length() != 0) {
		          CommandMap defaultCommandMap = CommandMap
		              .getDefaultCommandMap();
		          DataContentHandler dataContentHandler = defaultCommandMap
		              .createDataContentHandler(contentType);
		          if (dataContentHandler == null) {
		            // Unknown Content-Type
		            Object object = attachmentPart.getContent();
		            if (object != null) {
			            if (object instanceof InputStream) {
			              attachmentPart.clearContent();
			              attachmentPart.setRawContent((InputStream) object,
			                  contentType);
			            } else if (object instanceof byte[]) {
			              attachmentPart.clearContent();
			              attachmentPart.setRawContentBytes((byte[]) object, 0,
			                  ((byte[]) object).length, contentType);
			            }
		            }
		          }
	          }
	        }
	      }
		
		// send the message and return response
		return soapConn.call(requestMsg, endpoint);
	}
	/** Sets parameters to the SOAPMessage.
	 * 
	 * @param soapMsg SOAPMessage being set.
	 * @param properties Properties being used to set the message.
	 * @param propertyName Property used to set the message.
	 * @throws SOAPException 
	 */
	public static void properties2SOAP(SOAPMessage soapMsg, Properties properties, String propertyName) throws SOAPException {
		String value = properties.getProperty(propertyName);
		if (value != null) {
			soapMsg.setProperty(propertyName, value);
		}
	}

	/** Sends SOAP message to the target endpoint.
	 * 
	 * @param requestMsg SOAPMessage object.
	 * @param endpoint End point of the HTTP server.
	 * @param prop Extra SSL related settings if the endpoint uses SSL.
	 * @return SOAP message return from the server.
	 * @throws SOAPException
	 */
	public static SOAPMessage sendMessage(SOAPMessage requestMsg, String endpoint, Properties prop) throws SOAPException {
		return sendMessage(requestMsg, endpoint, prop, null);
	}

	/** Tests the connection to the endpoint
	 * 
	 * @param endpoint WSDL to be tested.
	 * @param connTimeout Timeout value of the connection.
	 * @throws IOException
	 */
	public static void testConnection(String endpoint, int connTimeout) throws IOException {
		// Created outside the try so the finally block can always close it, whether or not the
		// connect succeeds.
		Socket socket = new Socket();
		try {
			URL url = new URL(endpoint);
			// A URL without an explicit port uses its protocol's default, e.g. 443 for https and
			// 80 for http.
			int port = (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
			InetSocketAddress inet = new InetSocketAddress(url.getHost(), port);
			// connTimeout is in milliseconds, and 0 waits without limit.
			socket.connect(inet, connTimeout); // if the SOAP is not accessible,
			// would throw an exception here
		} catch (IOException ioEx) {
			throw ioEx;
		} finally {
			socket.close();
		}
	}

	/** Creates a SOAPMessage from XML string and sends the message to the endpoint.
	 * 
	 * @param xmlString XML string.
	 * @param endpoint SOAP endpoint.
	 * @return SOAPMessage from the endpoint.
	 * @throws ApplicationException
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage sendMessage(String xmlString, String endpoint) throws ApplicationException, IOException, SOAPException {
		return sendMessage(smartGenerateMessage(xmlString), endpoint);
	}

	/**
	 * <p>
	 * <b>Description: </b> Triggers a SOAP Message save so that the
	 * saveRequired flag reset.
	 * 
	 * @param soapMessage The SOAPMessage to save.
	 * @throws SOAPException
	 */
	public static void saveMessage(SOAPMessage soapMessage) throws SOAPException {
		soapMessage.saveChanges();
	}
	/**
	 * <p>
	 * <b>Description: </b>Removes direct child elements with the specified
	 * namespace and specified name.
	 * 
	 * @param parentElement The parent of the elements to be removed.
	 * @param name Fully qualified element name.
	 */
	public static void removeElement(SOAPElement parentElement, Name name) {
		SOAPElement childElement = null;
		// Detaches every direct child with that qualified name; deeper descendants are not
		// searched.
		Iterator it = parentElement.getChildElements(name);
		while (it.hasNext()) {
			childElement = (SOAPElement) it.next();
			childElement.detachNode();
		}
	}
	/**
	 * <p>
	 * <b>Description: </b>Removes direct child elements with the specified
	 * namespace and specified name.
	 * 
	 * @param parentElement The parent of the elements to be removed.
	 * @param localpart The element name without namespace qualifier.
	 * @param prefix The namespace prefix.
	 * @param namespace The namespace.
	 * @throws SOAPException
	 */
	public static void removeElement(SOAPElement parentElement, String localpart, String prefix, String namespace) throws SOAPException {
		Name name = createName(localpart, prefix, namespace);
		removeElement(parentElement, name);
	}
	/** Serializes the SOAPMessage information to byte array.
	 * 
	 * @param msg SOAPMessage being serialized.
	 * @return Serialized output.
	 */
	public static byte[] serializeMsg(SOAPMessage msg) {
		// writeTo emits the full message, in MIME form when attachments exist. Any failure is
		// logged and gives null.
		byte[] result = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			msg.writeTo(baos);
			result = baos.toByteArray();
		} catch (Exception e) {
			m_logger.logError("General exception raised in serializeMsg", e);
		} finally {
			closeOutputStream(baos);
		}
		return result;
	}

	/** Serializes the MIME headers to byte array.
	 *  
	 * @param headers MIME headers being serialized.
	 * @return Serialized output.
	 */
	@SuppressWarnings("unchecked")
	public static byte[] serializeMime(MimeHeaders headers) {
		// An empty header set yields null rather than an empty array. generateMessage(byte[],
		// byte[]) treats null headers as "parse without MIME headers", so the two round-trip. Any
		// serialization failure is logged and also gives null.
		byte[] output = null;
		ByteArrayOutputStream baos = null;
		Iterator it = null;
		MimeHeader mh = null;
		ObjectOutputStream oos = null;
		Vector headerList = null;
		try {
			it = headers.getAllHeaders();
			if (!it.hasNext()) {
				return null;
			}

			headerList = new Vector();
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			while (it.hasNext()) {
				mh = (MimeHeader) it.next();
				// add the serializable data structure to List.
				headerList.add(convertMime(mh));
			}
			// serialize the list
			oos.writeObject(headerList);
			output = baos.toByteArray();
		} catch (Exception e) {
			m_logger.logError("General exception raised in serializeMime", e);
		} finally {
			closeOutputStream(oos);
			closeOutputStream(baos);
		}
		return output;
	}
	/**
	 * <p><strong>Description: </strong>Convert a MimeHeader to a SerializableMimeHeader.</p>
	 *
	 * @param mimeHeader MimeHeader
	 * @return SerializableMimeHeader
	 */
	public static SerializableMimeHeader convertMime(MimeHeader mimeHeader) {
		SerializableMimeHeader sMimeHeader = new SerializableMimeHeader();
		sMimeHeader.setName(mimeHeader.getName());
		sMimeHeader.setValue(mimeHeader.getValue());
		return sMimeHeader;
	}
	/** Deserializes the byte array to MIME headers.
	 * 
	 * @param is Input stream being deserialized.
	 * @return MIME headers.
	 */
	public static MimeHeaders deserializeMime(InputStream is) {
		int i = 0;
		int size = 0;
		MimeHeaders headers = null;
		ObjectInputStream ois = null;
		SerializableMimeHeader sMimeHeader = null;
		Vector headerList = null;
		try {
			// Created before any reading, so every failure path still returns a non-null but
			// possibly empty or partial MimeHeaders.
			headers = new MimeHeaders();
			// deserialize the list.
			ois = new ObjectInputStream(is) {
				// Only the classes that make up a serialized MIME header list may be resolved: the
				// Vector, the Object[] that a Vector writes as its element array, String, and
				// SerializableMimeHeader with its superclasses. Any other class in the stream
				// throws InvalidClassException before it is loaded. That exception is caught
				// below, and the method then returns the empty MimeHeaders created before reading.
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isMimeHeaderListClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in MIME header data");
					}
					return super.resolveClass(desc);
				}
			};
			headerList = (Vector) ois.readObject();
			// A null list is treated as having no headers.
			size = ((headerList == null) ? 0 : headerList.size());
			for (i = 0; i < size; i++) {
				sMimeHeader = (SerializableMimeHeader) headerList.get(i);
				headers.addHeader(sMimeHeader.getName(), sMimeHeader.getValue());
			}
		} catch (Exception e) {
			m_logger.logError("General exception raised in deserializeMime", e);
		} finally {
			closeInputStream(ois);
		}

		return headers;
	}

	/**
	 * <p><strong>Description: </strong>Checks whether a class may appear in serialized MIME header data.</p>
	 *
	 * @param className Name of the class being read.
	 * @return True if the class belongs to a serialized MIME header list.
	 */
	private static boolean isMimeHeaderListClass(String className) {
		if (Vector.class.getName().equals(className) || Object[].class.getName().equals(className)
				|| String.class.getName().equals(className)) {
			return true;
		}
		// Walks from SerializableMimeHeader up through every superclass, so a stream descriptor
		// for any of its ancestors also resolves. Adding fields of a new type to the header class
		// means adding that type to the list above, or reading will reject it.
		for (Class<?> c = SerializableMimeHeader.class; c != null; c = c.getSuperclass()) {
			if (c.getName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** Deserialize the MIME headers from byte array.
	 * 
	 * @param input Byte array being deserialized.
	 * @return MIME headers.
	 */
	public static MimeHeaders deserializeMime(byte[] input) {
		// Returns null only when input itself is null, because the stream constructor throws here.
		// For any byte content, including corrupt data, the stream overload returns a non-null
		// result.
		ByteArrayInputStream bais = null;
		MimeHeaders headers = null;
		try {
			bais = new ByteArrayInputStream(input);
			headers = deserializeMime(bais);
		} catch (Exception e) {
			m_logger.logError("General exception raised in deserializeMime", e);
		} finally {
			closeInputStream(bais);
		}

		return headers;
	}

	/** Generates composite message (embed src message into outMsg attachment).
	 * 
	 * @param outMsg The message to which the src message is attached.
	 * @param inMsg The src message.
	 * @return The output message with the src message attached. 
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessageWithSrc(SOAPMessage outMsg, SOAPMessage inMsg) throws IOException, SOAPException {
		// outMsg is changed in place; the return value is the same object.
		addAsAttachment(outMsg, inMsg);
		return outMsg;
	}

	/** Generates message with a src attachment.
	 * 
	 * @param inMsg The original message.
	 * @return The message containing originial message (via attachment).
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static SOAPMessage generateMessageWithSrc(SOAPMessage inMsg) throws IOException, SOAPException {
		// The new wrapper message uses the default protocol, whatever version inMsg uses.
		SOAPMessage outMsg = emptyMessage();
		return generateMessageWithSrc(outMsg, inMsg);
	}

	/** Extracts part of the message.
	 * 
	 * @param soapMsg Message being extracted.
	 * @param retrMode Mode used to get the part, it could be:
	 * PART_ENV_ONLY - Envelope only, i.e. only using the SOAPPart
	 * PART_HDR_ONLY - Header only
	 * PART_BODY_ONLY - Body only
	 * @return Part of the message.
	 * @throws Exception
	 */
	public static String getSoapPartAsString(SOAPMessage soapMsg, String retrMode) throws Exception {
		m_logger.logDebug("[getSoapPartAsString] retrMode: " + retrMode);
		if ("PART_ENV_ONLY".equals(retrMode)) {
			SOAPEnvelope env = soapMsg.getSOAPPart().getEnvelope();
			return XmlUtils.DOMtoString(env);
		} else if ("PART_HDR_ONLY".equals(retrMode)) {
			SOAPEnvelope env = soapMsg.getSOAPPart().getEnvelope();
			SOAPHeader hdr = env.getHeader();
			return XmlUtils.DOMtoString(hdr);
		} else if ("PART_BODY_ONLY".equals(retrMode)) {
			SOAPEnvelope env = soapMsg.getSOAPPart().getEnvelope();
			SOAPBody body = env.getBody();
			return XmlUtils.DOMtoString(body);
		} else {
			// return the entire message
			return new String(serializeMsg(soapMsg));
		}
	}

	/** Extracts part of the message.
	 * 
	 * @param soapMsg Message being extracted.
	 * @param retrMode Mode used to get the part, it could be:
	 * PART_ENV_ONLY - Envelope only, i.e. only using the SOAPPart
	 * PART_HDR_ONLY - Header only
	 * PART_BODY_ONLY - Body only
	 * @return Part of the message.
	 * @throws Exception
	 */
	public static byte[] getSoapPart(SOAPMessage soapMsg, String retrMode) throws Exception {
		m_logger.logDebug("[getSoapPart] retrMode: " + retrMode);
		// Any mode other than the three part modes returns the fully serialized message,
		// attachments included.
		if (!"PART_ENV_ONLY".equals(retrMode) && !"PART_HDR_ONLY".equals(retrMode) && !"PART_BODY_ONLY".equals(retrMode)) {
			// return the entire message
			return serializeMsg(soapMsg);
		}
		// These bytes use the platform default charset, while generateMessage(String) encodes
		// UTF-8.
		return getSoapPartAsString(soapMsg, retrMode).getBytes();
	}

	/** Copies part of the message as an attachment to another message.
	 * 
	 * @param attachToMsg The message being attached to.
	 * @param attachFromMsg The message being attached from.
	 * @param retrMode Part of the fromMsg.
	 * @throws Exception
	 */
	public static void addAsAttachment(SOAPMessage attachToMsg, SOAPMessage attachFromMsg, String retrMode) throws Exception {
		byte[] data = getSoapPart(attachFromMsg, retrMode);
		addAsAttachment(attachToMsg, data);
	}

	/** Adds whole message as an attachment.
	 * 
	 * @param attachToMsg The message being attached to.
	 * @param attachFromMsg The message being attached from.
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static void addAsAttachment(SOAPMessage attachToMsg, SOAPMessage attachFromMsg) throws IOException, SOAPException {
		// The whole source message, attachments included, becomes one part carrying all of the
		// source's MIME headers. generateMessage(AttachmentPart) uses those headers to parse it
		// back.
		AttachmentPart part = null;
		Iterator it = null;
		MimeHeader mimeHeader = null;
		MimeHeaders mimeHeaders = null;
		String contentType = null;
		String[] contentTypes = null;
		// Serializing saves the message, which sets its Content-Type header.
		byte[] data = serializeMsg(attachFromMsg);
		contentTypes = attachFromMsg.getMimeHeaders().getHeader("Content-Type");
		if (contentTypes != null) {
			contentType = contentTypes[0];
		}
		//can also use "text/xml"
		ByteArrayDataSource bads = new ByteArrayDataSource(data, contentType);
		DataHandler dataHandler = new DataHandler(bads);
		part = attachToMsg.createAttachmentPart(dataHandler);

		mimeHeaders = attachFromMsg.getMimeHeaders();
		it = mimeHeaders.getAllHeaders();
		while (it.hasNext()) {
			mimeHeader = (MimeHeader) it.next();
			part.setMimeHeader(mimeHeader.getName(), mimeHeader.getValue());
		}
		attachToMsg.addAttachmentPart(part);
	}

	/** Adds attachment from the byte array.
	 * 
	 * @param attachToMsg The message being attached to.
	 * @param fromMsg Byte array being attached from.
	 * @throws SOAPException
	 */
	public static void addAsAttachment(SOAPMessage attachToMsg, byte[] fromMsg) throws SOAPException {
		ByteArrayInputStream bais = null;
		// Closing a ByteArrayInputStream has no effect, so closing it right after setContent
		// leaves the content readable.
		bais = new ByteArrayInputStream(fromMsg);
		try {
			addAsAttachment(attachToMsg, bais);
		} finally {
			closeInputStream(bais);
		}
	}

	/** Adds attachment from the input stream.
	 * 
	 * @param attachToMsg The message being attached to.
	 * @param is Input stream being attached from.
	 */
	public static void addAsAttachment(SOAPMessage attachToMsg, InputStream is) {
		AttachmentPart part = attachToMsg.createAttachmentPart();
		// Attachment content is always typed application/octet-stream, whatever the bytes hold.
		part.setContent(is, ATTACH_CONTENT_TYPE);
		attachToMsg.addAttachmentPart(part);
	}

	/** Retrieves the first element of the SOAP message body.
	 * 
	 * @param soapMessage SOAPMessage being inspected.
	 * @return The first element.
	 * @throws SOAPException
	 */
	public static SOAPElement getFirstBodyElement(SOAPMessage soapMessage) throws SOAPException {
		SOAPEnvelope soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
		return getFirstBodyElement(soapEnvelope);
	}

	/** Retrieves the first element of the SOAP envelope body.
	 * 
	 * @param soapEnvelope SOAPEnvelope being inspected.
	 * @return The first element.
	 * @throws SOAPException
	 */
	public static SOAPElement getFirstBodyElement(SOAPEnvelope soapEnvelope) throws SOAPException {
		SOAPBody soapBody = soapEnvelope.getBody();
		return getFirstElement(soapBody);
	}

	/** Retrieves the first element of the SOAP header.
	 * 
	 * @param soapMessage SOAPMessage being inspected.
	 * @return The first element.
	 * @throws SOAPException
	 */
	public static SOAPElement getFirstHeaderElement(SOAPMessage soapMessage) throws SOAPException {
		SOAPEnvelope soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
		return getFirstHeaderElement(soapEnvelope);
	}

	/** Retrieves the first element of the SOAP envelope header.
	 * 
	 * @param soapEnvelope SOAPEnvelope being inspected.
	 * @return The first element.
	 * @throws SOAPException
	 */
	public static SOAPElement getFirstHeaderElement(SOAPEnvelope soapEnvelope) throws SOAPException {
		SOAPHeader soapHeader = soapEnvelope.getHeader();
		return getFirstElement(soapHeader);
	}

	/** Retrieves a specific element from the SOAP message body.
	 * 
	 * @param soapMessage Feature being inspected.
	 * @param name Feature used to inspect the elements.
	 * @return The output.
	 * @throws SOAPException
	 */
	public static SOAPElement getFirstBodyElement(SOAPMessage soapMessage, Name name) throws SOAPException {
		SOAPEnvelope soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
		return getFirstBodyElement(soapEnvelope, name);
	}

	/** Retrieves a specific element from the SOAP envelope body.
	 * 
	 * @param soapEnvelope Feature being inspected.
	 * @param name Feature used to inspect the elements.
	 * @return The output.
	 * @throws SOAPException
	 */
	public static SOAPElement getFirstBodyElement(SOAPEnvelope soapEnvelope, Name name) throws SOAPException {
		SOAPBody soapBody = soapEnvelope.getBody();
		return getFirstElement(soapBody, name);
	}

	/** Retrieves a specific element from the SOAP message header.
	 * 
	 * @param soapMessage Feature being inspected.
	 * @param name Feature used to inspect the elements.
	 * @return The output.
	 * @throws SOAPException
	 */
	public static SOAPElement getFirstHeaderElement(SOAPMessage soapMessage, Name name) throws SOAPException {
		SOAPEnvelope soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
		return getFirstHeaderElement(soapEnvelope, name);
	}

	/** Retrieves a specific element from the SOAP envelope header.
	 * 
	 * @param soapEnvelope Feature being inspected.
	 * @param name Feature used to inspect the elements.
	 * @return The output.
	 * @throws SOAPException
	 */
	public static SOAPElement getFirstHeaderElement(SOAPEnvelope soapEnvelope, Name name) throws SOAPException {
		SOAPHeader soapHeader = soapEnvelope.getHeader();
		return getFirstElement(soapHeader, name);
	}

	/** Retrieves the first child element of the SOAP element.
	 * 
	 * @param parentElement SOAPElement being inspected.
	 * @return The first element if any.
	 */
	public static SOAPElement getFirstElement(SOAPElement parentElement) {
		SOAPElement me = null;

		if (parentElement == null) {
			return me;
		}

		// getChildElements returns every child node, text included; the first element is taken.
		Iterator it = parentElement.getChildElements();
		while (me == null && it.hasNext()) {
			Object child = it.next();
			if (child instanceof SOAPElement) {
				me = (SOAPElement) child;
			}
		}
		return me;
	}

	/** Retrieves a specific child element of the SOAP element.
	 * 
	 * @param parentElement The parent element of the target element.
	 * @param name Feature used to inspect the elements.
	 * @return The output.
	 */
	public static SOAPElement getFirstElement(SOAPElement parentElement, Name name) {
		SOAPElement me = null;

		// A null parent gives null, as does a parent with no child of that name.
		if (parentElement != null) {
			Iterator it = parentElement.getChildElements(name);
			if (it.hasNext()) {
				me = (SOAPElement) it.next();
			}
		}
		return me;
	}

	/** Dumps MIME headers into a string.
	 * 
	 * @param mhs MIME headers to dump.
	 * @return Text listing the MIME headers.
	 * @throws Exception
	 */
	public static String dumpMimeHeaders(MimeHeaders mhs) throws Exception {
		// One line per header value, each ending in a newline; an empty set gives an empty string.
		StringBuffer sb = new StringBuffer();
		MimeHeader mh = null;
		Iterator it = mhs.getAllHeaders();
		while (it.hasNext()) {
			mh = (MimeHeader) it.next();
			sb.append("Name: " + mh.getName() + " Value: " + mh.getValue() + "\n");
		}
		return sb.toString();
	}

	/** Retrieves the application exception which is wrapped in the input exception.
	 * 
	 * @param e The input exception.
	 * @return The exception wrapped.
	 */
	public static Throwable getInnerAppException(Exception e) {
		// Returns the first ApplicationException in the cause chain, e itself included. When there
		// is none, e is returned unchanged.
		Throwable t = e;
		do {
			if (t instanceof ApplicationException) {
				return t;
			}
			t = t.getCause();
		} while (t != null);
		return e;
	}

	/** Retrieve the SOAP action of the request.
	 * 
	 * @param request Input request message.
	 * @return The SOAP action.
	 */
	public static String checkForSOAPActionHeader(SOAPMessage request) {
		MimeHeaders hdrs = request.getMimeHeaders();
		if (hdrs != null) {
			// Only the first SOAPAction value is returned; a missing header gives null.
			String[] saHdrs = hdrs.getHeader(SOAP_ACTION);
			if (saHdrs != null && saHdrs.length > 0) {
				return saHdrs[0];
			}
		}
		return null;
	}
	/**
	 * <p>
	 * <b>Description: </b> Adds the header node of the SOAPMessage specific
	 * SOAPHeaderElement.
	 * 
	 * @param soapMsg The SOAPMessage to operate with.
	 * @param soapHeaderElement The SOAPHeaderElement to add.
	 * @throws SOAPException
	 */
	public static void addHeader(SOAPMessage soapMsg, SOAPHeaderElement soapHeaderElement) throws SOAPException {
		SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
		addHeader(soapEnv, soapHeaderElement);
	}
	/**
	 * <p>
	 * <b>Description: </b> Converts specified header node string to header node
	 * and adds to envelope. Note: there is a little glitch in this function.
	 * The header string may come with the header tag or without, however they
	 * would be added by the MessageFactory in a different way.
	 * 
	 * @param soapEnv The SOAPEnvelope to operate with.
	 * @param s The header string.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws SOAPException
	 */
	public static void addHeader(SOAPEnvelope soapEnv, String s) throws IOException, ParserConfigurationException, SAXException, SOAPException {
		SOAPFactory soapFactory = SOAPFactory.newInstance();
		soapEnv.getHeader();
		// Wrapping lets a fragment with several root elements parse as one document, e.g.
		// "<h1/><h2/>" becomes "<a><h1/><h2/></a>".
		String str = "<a>" + s + "</a>";
		Document doc = XmlUtils.createDomDocument(str);

		Element ele = null;
		NodeList nl = doc.getChildNodes();

		SOAPElement hdrEle = null;
		// Each child of the wrapper is cast to Element, so the header string must contain only
		// elements. Whitespace or text between them makes the cast throw, and isValidHeaderStr
		// then reports false.
		if (nl.getLength() == 1) {
			nl = nl.item(0).getChildNodes();
			int i = 0;
			int size = nl.getLength();
			for (i = 0; i < size; i++) {
				ele = (Element) nl.item(i);
				hdrEle = soapFactory.createElement(ele);
				soapEnv.getHeader().addChildElement(hdrEle);
			}
		}
	}
	/**
	 * <p>
	 * <b>Description: </b> Converts specified header node string to header node
	 * and adds to message. Note: there is a little glitch in the underlying
	 * algorithm. The header string may come with the header tag or without,
	 * however they would be added by the MessageFactory in a different way.
	 * 
	 * @param soapMsg The SOAPMessage to operate with.
	 * @param s The header string.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws SOAPException
	 */
	public static void addHeader(SOAPMessage soapMsg, String s) throws IOException, ParserConfigurationException, SAXException, SOAPException {
		SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
		addHeader(soapEnv, s);
	}
	/**
	 * <p>
	 * <b>Description: </b> Adds the header node of the SOAPEnvelope specific
	 * SOAPHeaderElement. Note: the specified SOAPHeaderElement must not have
	 * the same namespace with the header.
	 * 
	 * @param soapEnv The SOAPEnvelope to operate with.
	 * @param soapHeaderElement The SOAPHeaderElement to add into header.
	 * @throws SOAPException
	 */
	public static void addHeader(SOAPEnvelope soapEnv, SOAPHeaderElement soapHeaderElement) throws SOAPException {
		SOAPHeader soapHeader = soapEnv.getHeader();
		soapHeaderElement.setParentElement(soapHeader);
	}
	/**
	 * <p>
	 * <b>Description: </b> Checks whether the input header string is valid
	 * header of SOAPMessage.
	 * 
	 * @param s The header string.
	 * @return True if is a SOAP header, False otherwise.
	 * @throws SOAPException
	 */
	public static boolean isValidHeaderStr(String s) throws SOAPException {
		// A null or blank string counts as valid. Otherwise the string is valid when adding it to
		// a throwaway empty message raises no exception.
		SOAPMessage soapMsg = emptyMessage();
		boolean result = true;
		try {
			if (s != null && !"".equals(s.trim())) {
				addHeader(soapMsg, s);
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	/**
	 * <p>
	 * <b>Description: </b> Adds a new child element of the SOAP header and adds the content using the internal Map of {@link CommonHeaderBase}.
	 * 
	 * @param soapMsg The SOAPMessage to operate with.
	 * @param soapHeaderElement The SOAPHeaderElement to add.
	 * @throws SOAPException
	 */
	public static void addHeader(SOAPMessage soapMsg, CommonHeaderBase soapHeaderElement) throws SOAPException {
		SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
		SOAPHeader soapHeader = soapEnv.getHeader();
		String localname=soapHeaderElement.getLocalName();
		soapHeaderElement.getPrefix();
		String namespace = soapHeaderElement.getNamespace();
		// The element is added with an empty prefix, and addEle gives its children the same
		// namespace URI, so the whole subtree shares that namespace.
		SOAPElement soapEle = soapHeader.addChildElement(localname, "", namespace);
		addEle(soapMsg, soapEle, soapHeaderElement.getInternalMap(), soapHeaderElement.getInternalAttrMap());
	}
	/**
	 * <p>
	 * <b>Description: </b> Adds a new child element of the SOAP body with the specified name and the namespace and adds the content using the internal Map of {@link CommonBodyBase}.
	 * 
	 * @param soapMsg The SOAPMessage to operate with.
	 * @param soapBodyElement The SOAPBodyElement to add.
	 * @throws SOAPException
	 */
	public static void addBody(SOAPMessage soapMsg, CommonBodyBase soapBodyElement) throws SOAPException {
		SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
		SOAPBody soapBody = soapEnv.getBody();
		String localname=soapBodyElement.getLocalName();
		soapBodyElement.getPrefix();
		String namespace = soapBodyElement.getNamespace();
		// Same layout as the header case: an empty prefix, with children in the element's
		// namespace.
		SOAPElement soapEle = soapBody.addChildElement(localname, "", namespace);
		addEle(soapMsg, soapEle, soapBodyElement.getInternalMap(), soapBodyElement.getInternalAttrMap());
	}
	/**
	 * <p>
	 * <b>Description: </b> Adds child elements to the SOAP element from the name/value map,
	 * with attributes taken from the name/attribute map.
	 * @param soapMsg The SOAPMessage to operate with.
	 * @param soapEle The parent element.
	 * @param nameValueMap Element names mapped to values (or lists of values).
	 * @param nameValueAttrMap Element names mapped to attribute maps (or lists of them).
	 * @throws SOAPException
	 */
	public static void addEle(SOAPMessage soapMsg, SOAPElement soapEle, Map nameValueMap, Map nameValueAttrMap) throws SOAPException {
		// For each key, a List value creates one sibling element per item, and attributes are
		// matched to items by index. A non-List attribute entry for a List value skips that key
		// entirely. An attribute list shorter than the value list leaves the later siblings
		// without attributes. A null item gives an element with no text.
		int i = 0;
		int lsize = 0;
		int lattrsize = 0;
		String namespace = soapEle.getNamespaceURI();
		Iterator it = nameValueMap.keySet().iterator();
		List list = null;
		List listAttr = null;
		Map dummyAttrMap = null;
		Object dummyList = null;
		Object dummyListAttr = null;
		Object dummyValue = null;
		String name = null;
		String value = null;
		SOAPElement element = null;
		while (it.hasNext()) {
			name = (String) it.next();
			dummyList = nameValueMap.get(name);
			// nameValueAttrMap must not be null, because it is read for every key.
			dummyListAttr = nameValueAttrMap.get(name);
			// if the mapped object is List, then need to create all sibling
			// elements of the child
			if (dummyList instanceof List) {
				if (dummyListAttr != null && !(dummyListAttr instanceof List)) {
					// not possible, otherwise would be a programming error
					continue;
				}
				list = ClassUtil.getList(dummyList);
				lsize = list.size();
				listAttr = ClassUtil.getList(dummyListAttr);
				lattrsize = (listAttr == null ? 0 : listAttr.size());
				for (i = 0; i < lsize; i++) {
					element = soapEle.addChildElement(name, "", namespace);
					dummyValue = list.get(i);
					if (dummyValue != null) {
						if (dummyValue instanceof Date) {
							element.addTextNode(DatetimeUtils.formatDate(ClassUtil.getDate(dummyValue), null));
						} else {
							element.addTextNode(dummyValue.toString());
						}
					}
					// add attributes if any
					if (listAttr != null && i < lattrsize) {
						dummyAttrMap = ClassUtil.getMap(listAttr.get(i));
						if (dummyAttrMap != null) {
							Iterator it2 = dummyAttrMap.keySet().iterator();
							String name2 = null;
							String value2 = null;
							while (it2.hasNext()) {
								name2 = ClassUtil.getString(it2.next());
								value2 = ClassUtil.getString(dummyAttrMap.get(name2));
								if (value2 != null) {
									// Attribute names are created unqualified, and attributes with
									// a null value are not added.
									element.addAttribute(createName(name2), value2);
								}
							}
						}
					}
					m_logger.logDebug("add element with name: " + name + " value: " + dummyValue + " attr: " + dummyAttrMap);
				}
			} else {
				if (dummyListAttr instanceof List) {
					// don't know what to do
				}
				element = soapEle.addChildElement(name, "", namespace);
				if (dummyList instanceof Date) {
					value = DatetimeUtils.formatDate(ClassUtil.getDate(dummyList), null);
				} else if (dummyList != null) {
					value = dummyList.toString();
				} else {
					// A null single value still creates the element, with empty text.
					value = "";
				}
				element.addTextNode(value);
				dummyAttrMap = ClassUtil.getMap(dummyListAttr);
				if (dummyAttrMap != null) {
					Iterator it2 = dummyAttrMap.keySet().iterator();
					String name2 = null;
					String value2 = null;
					while (it2.hasNext()) {
						name2 = ClassUtil.getString(it2.next());
						value2 = ClassUtil.getString(dummyAttrMap.get(name2));
						if (value2 != null) {
							element.addAttribute(createName(name2), value2);
						}
					}
				}
				m_logger.logDebug("add element with name: " + name + " value: " + dummyValue + " attr: " + dummyAttrMap);
			}
		}
	}
	/**
	 * <p>
	 * <b>Description: </b> Adds the body node of the SOAPMessage specific
	 * SOAPBodyElement.
	 * 
	 * @param soapMsg The SOAPMessage to operate with.
	 * @param soapBodyElement The SOAPBodyElement to add.
	 * @throws SOAPException
	 */
	public static void addBody(SOAPMessage soapMsg, SOAPBodyElement soapBodyElement) throws SOAPException {
		SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
		addBody(soapEnv, soapBodyElement);
	}
	/**
	 * <p>
	 * <b>Description: </b> Converts specified body node string to body node and
	 * adds to message. Note: there is a little glitch in the underlying
	 * algorithm. The body string may come with the body tag or without,
	 * however they would be added by the MessageFactory in a different way.
	 * 
	 * @param soapMsg The SOAPEnvelope to operate with.
	 * @param s The body string to add.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws SOAPException
	 */
	public static void addBody(SOAPMessage soapMsg, String s) throws IOException, ParserConfigurationException, SAXException, SOAPException {
		SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
		addBody(soapEnv, s);
	}
	/**
	 * <p>
	 * <b>Description: </b> Adds the body node of the SOAPEnvelope specific
	 * SOAPBodyElement. Note: the specified SOAPBodyElement must not have the
	 * same namespace with the body.
	 * 
	 * @param soapEnv The SOAPENvelope to operate with.
	 * @param soapBodyElement The SOAPBodyElement to add.
	 * @throws SOAPException
	 */
	public static void addBody(SOAPEnvelope soapEnv, SOAPBodyElement soapBodyElement) throws SOAPException {
		SOAPBody soapBody = soapEnv.getBody();
		soapBodyElement.setParentElement(soapBody);
	}
	/**
	 * <p>
	 * <b>Description: </b> Converts specified body node string to body node and
	 * adds to envelope. Note: there is a little glitch in the underlying
	 * algorithm. The body string may come with the body tag or without,
	 * however they would be added by the MessageFactory in a different way.
	 * 
	 * @param soapEnv The SOAPEnvelope to operate with.
	 * @param s The body string to add.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws SOAPException
	 */
	public static void addBody(SOAPEnvelope soapEnv, String s) throws IOException, ParserConfigurationException, SAXException, SOAPException {
		// The string must parse as a single well-formed XML document; its root becomes a body
		// child.
		Document doc = XmlUtils.createDomDocument(s);
		soapEnv.getBody().addDocument(doc);
	}
	/**
	 * <p>
	 * <b>Description: </b> Checks whether the input body string is valid body
	 * of SOAPMessage.
	 * 
	 * @param s The body string to added.
	 * @return True if body string is validated, False otherwise.
	 * @throws SOAPException
	 */
	public static boolean isValidBodyStr(String s) throws SOAPException {
		// Same rule as isValidHeaderStr: null or blank passes, and any exception while adding the
		// body means invalid.
		SOAPMessage soapMsg = emptyMessage();
		boolean result = true;
		try {
			if (s != null && !"".equals(s.trim())) {
				addBody(soapMsg, s);
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	/**
	 * <p>
	 * <b>Description: </b> Gets the fault entry from the specified SOAP
	 * message.
	 * 
	 * @param soapMessage The SOAPMessage to operate with.
	 * @return The FaultEntry of specified SOAPMessage.
	 * @throws Exception
	 */
	public static FaultEntry getFaultEntry(SOAPMessage soapMessage) throws Exception {
		SOAPFault soapFault = null;
		SOAPBody soapBody = soapMessage.getSOAPPart().getEnvelope().getBody();

		// Returns null when the body has no fault. Detail fields stay unset when the detail
		// element or the ScopesFault entry is absent, and only the first child of each name is
		// read.
		if (!soapBody.hasFault()) {
			return null;
		}

		soapFault = soapBody.getFault();

		FaultEntry fe = new FaultEntry();
		fe.setFaultActor(soapFault.getFaultActor());
		fe.setFaultCode(soapFault.getFaultCode());
		fe.setFaultString(soapFault.getFaultString());

		SOAPElement detailElement = null;
		// Looks for an unqualified "detail" child, which is how SOAP 1.1 names the fault detail
		// element.
		Iterator it = soapFault.getChildElements(createName("detail"));
		if (it.hasNext()) {
			detailElement = (SOAPElement) it.next();
			Iterator it2 = detailElement.getChildElements(createName(FAULT_TAG, APP_PREFIX, APP_NS));

			if (it2.hasNext()) {
				SOAPElement faultElement = (SOAPElement) it2.next();
				Iterator fieldIt = null;

				fieldIt = faultElement.getChildElements(createName("timestamp", APP_PREFIX, APP_NS));

				if (fieldIt.hasNext()) {
					fe.setDetailTimestamp(ClassUtil.getDate(((SOAPElement) fieldIt.next()).getValue()));
				}

				fieldIt = faultElement.getChildElements(createName("originator", APP_PREFIX, APP_NS));
				if (fieldIt.hasNext()) {
					fe.setDetailOriginator(((SOAPElement) fieldIt.next()).getValue());
				}

				fieldIt = faultElement.getChildElements(createName("category", APP_PREFIX, APP_NS));

				if (fieldIt.hasNext()) {
					fe.setDetailCategory(((SOAPElement) fieldIt.next()).getValue());
				}

				fieldIt = faultElement.getChildElements(createName("code", APP_PREFIX, APP_NS));

				if (fieldIt.hasNext()) {
					fe.setDetailCode(((SOAPElement) fieldIt.next()).getValue());
				}

				fieldIt = faultElement.getChildElements(createName("description", APP_PREFIX, APP_NS));

				if (fieldIt.hasNext()) {
					fe.setDetailDescription(((SOAPElement) fieldIt.next()).getValue());
				}
			}
		}

		return fe;
	}
	/**
	 * <p>
	 * <b>Description: </b> Copies all Mime Headers of the specified message.
	 * 
	 * @param copyFromMsg The message to be get.
	 * @param copyToMsg The message to be set.
	 */
	public static void cloneMimeHeaders(SOAPMessage copyFromMsg, SOAPMessage copyToMsg) {
		MimeHeader header = null;
		MimeHeaders fromHeaders = copyFromMsg.getMimeHeaders();
		MimeHeaders toHeaders = copyToMsg.getMimeHeaders();
		Iterator it = fromHeaders.getAllHeaders();

		while (it.hasNext()) {
			header = (MimeHeader) it.next();
			// setHeader replaces any existing value. A header with several values in the source
			// therefore ends with only the last one in the target, and target values of the same
			// name are lost.
			toHeaders.setHeader(header.getName(), header.getValue());
		}
	}
	/**
	 * <p>
	 * <b>Description: </b> Copies all AttachmentParts of the specified message.
	 * 
	 * @param copyFromMsg The message to be got.
	 * @param copyToMsg The message to be set.
	 */
	public static void cloneAttachment(SOAPMessage copyFromMsg, SOAPMessage copyToMsg) {
		AttachmentPart part = null;
		Iterator it = copyFromMsg.getAttachments();

		while (it.hasNext()) {
			part = (AttachmentPart) it.next();
			// The same AttachmentPart instances are added to the target, not copies.
			copyToMsg.addAttachmentPart(part);
		}
	}
	/**
	 * <p><strong>Description: </strong>Closes the input stream.</p>
	 *
	 * @param is InputStream
	 */
	private static void closeInputStream(InputStream is) {
		// Close failures are logged, never thrown, so callers' finally blocks cannot raise from
		// here.
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (IOException e) {
			m_logger.logError("General exception raised in closeInputStream", e);
		}
	}
	/**
	 * <p><strong>Description: </strong>Closes the output stream.</p>
	 *
	 * @param os OutputStream
	 */
	private static void closeOutputStream(OutputStream os) {
		try {
			if (os != null) {
				os.close();
				os = null;
			}
		} catch (IOException e) {
			m_logger.logError("General exception raised in closeOutputStream", e);
		}
	}

	/** Logger **/
	private static Logger m_logger = Logger.getLogger(SoapUtils.class);
	/** Content header **/
	private static final String ATTACH_CONTENT_TYPE = "application/octet-stream";
	/** Charset encoding **/
	private static final String CHARSET_TYPE_UTF8 = "UTF-8";
	/** Message factory **/
	private static final String AXIS1_MESSAGE_FACTORY_IMPLEMENTATION = "org.apache.axis.soap.MessageFactoryImpl";
	/** Max body size **/
	private static final int DEFAULT_MAX_BODY_SIZE = 2000000;
}
