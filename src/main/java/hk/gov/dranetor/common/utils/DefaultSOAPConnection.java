/*
 * Sends a SOAPMessage over HttpURLConnection. call takes its settings from the properties that
 * SoapUtils.extractSOAPProperties reads from the request, and sets up TLS and the two timeouts. It
 * then copies the message's MIME headers onto the request, POSTs the serialized message and parses
 * the reply with a dynamic-protocol MessageFactory. An empty reply gives null, or a SOAPException
 * when the status is 400 or more; a non-empty error body is parsed like any reply, so faults come
 * back as messages. After close, call throws, and so does a second close.
 */
package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * The SOAPConnection that SoapUtils.sendMessage loads by default: POSTs the message to an HTTP or
 * HTTPS endpoint and returns the response, a SOAP fault answered with HTTP 500 included. Its
 * settings are the message properties collected by SoapUtils.extractSOAPProperties.
 */
public class DefaultSOAPConnection extends SOAPConnection {

	private boolean closed = false;

	public SOAPMessage call(SOAPMessage request, Object to) throws SOAPException {
		if (closed) {
			throw new SOAPException("Connection is closed");
		}
		Properties prop = SoapUtils.extractSOAPProperties(request);
		HttpURLConnection conn = null;
		try {
			// A URL is used as is; any other object goes through toString, so a malformed string
			// ends in the wrapped SOAPException below.
			URL url = (to instanceof URL) ? (URL) to : new URL(to.toString());
			conn = (HttpURLConnection) url.openConnection();
			if (conn instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
				// The SSLContext is built from this request's properties, so key and trust
				// settings can differ from one message to the next.
				httpsConn.setSSLSocketFactory(SSLUtils.getSSLSocketFactory(SSLUtils.getSSLContext(prop)));
				// Only the exact value N selects TRUST_ALL_VERIFIER; an absent property or any
				// other value keeps DEFAULT_VERIFIER.
				boolean hostnameVerify = !"N".equals(prop.getProperty("SSL_HANDSHAKE_HOSTNAME_VERIFICATION"));
				httpsConn.setHostnameVerifier(hostnameVerify ? SSLUtils.DEFAULT_VERIFIER : SSLUtils.TRUST_ALL_VERIFIER);
			}
			// Each timeout is set only when its flag is Y, or when the flag is absent and the
			// SoapUtils default is true; otherwise the connection keeps its own default.
			if (getFlag(prop, "CHECK_CONNECTION_TIMEOUT_FLAG", SoapUtils.DEFAULT_CHECK_CONNECTION_TIMEOUT_FLAG)) {
				conn.setConnectTimeout(getTimeout(prop, "CONNECTION_TIMEOUT", SoapUtils.DEFAULT_CONNECTION_TIMEOUT));
			}
			if (getFlag(prop, "CHECK_TIMEOUT_FLAG", SoapUtils.DEFAULT_TIMEOUT_FLAG)) {
				conn.setReadTimeout(getTimeout(prop, "TIMEOUT", SoapUtils.DEFAULT_TIMEOUT));
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			// saveChanges brings the MIME headers, such as Content-Type, in line with the content,
			// so it has to run before they are copied onto the connection.
			if (request.saveRequired()) {
				request.saveChanges();
			}
			for (Iterator it = request.getMimeHeaders().getAllHeaders(); it.hasNext();) {
				MimeHeader header = (MimeHeader) it.next();
				conn.addRequestProperty(header.getName(), header.getValue());
			}
			OutputStream out = conn.getOutputStream();
			try {
				request.writeTo(out);
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			// getInputStream throws for error statuses, so the error stream is read instead. That
			// stream may be null, which readAll treats as an empty body.
			InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
			byte[] body = readAll(in);
			if (body.length == 0) {
				if (status >= 400) {
					throw new SOAPException("HTTP " + status + " " + conn.getResponseMessage());
				}
				return null;
			}

			MimeHeaders responseHeaders = new MimeHeaders();
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				// The HTTP status line is listed under a null key and is left out.
				if (field.getKey() != null) {
					for (String value : field.getValue()) {
						responseHeaders.addHeader(field.getKey(), value);
					}
				}
			}
			return MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL)
					.createMessage(responseHeaders, new ByteArrayInputStream(body));
		} catch (SOAPException e) {
			throw e;
		} catch (Exception e) {
			throw new SOAPException("Error in sending message to " + to, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void close() throws SOAPException {
		if (closed) {
			throw new SOAPException("Connection is already closed");
		}
		closed = true;
	}

	private static boolean getFlag(Properties prop, String name, boolean defaultValue) {
		String flag = prop.getProperty(name);
		// Once the property is set, only Y counts as on: "y" or "true" both mean off, whatever the
		// default.
		return (flag != null) ? "Y".equals(flag) : defaultValue;
	}

	private static int getTimeout(Properties prop, String name, int defaultValue) {
		String value = prop.getProperty(name);
		// A blank value gives the default. A value that fails to parse, for example " 500" (only
		// the check trims), is logged as a warning and also gives the default.
		if (value != null && !"".equals(value.trim())) {
			try {
				return Integer.valueOf(value);
			} catch (RuntimeException e) {
				m_logger.logWarn("RuntimeException raised in parsing the property " + name, e);
			}
		}
		return defaultValue;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) > 0;) {
					buffer.write(chunk, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return buffer.toByteArray();
	}

	private static Logger m_logger = Logger.getLogger(DefaultSOAPConnection.class);
}
