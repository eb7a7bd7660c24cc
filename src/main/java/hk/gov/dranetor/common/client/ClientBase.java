/*
 * A SOAP client that adds authentication to outgoing messages and sends them. It builds on
 * GenericClientBase, which holds the decrypted properties, the proximity endpoint lists and the
 * failover bookkeeping. sendMessageEx resolves the endpoint through a property name. When
 * RETRY_ON_EXCEPTION_FLAG is on, it walks the endpoint list from getCallPos, records each failure
 * with markFailCall and records the winning position with markSuccessCall. sendMessage posts to a
 * literal URL instead, and when FILE_LOGGING is "Y" it writes the request and response bytes to a
 * folder named after the current day. Both paths read the shared m_properties, which setProperty
 * can change at run time.
 */
package hk.gov.dranetor.common.client;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.utils.SoapUtils;
import hk.gov.dranetor.common.utils.WssUtils;
import hk.gov.dranetor.common.webserver.elements.ICommonElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class ClientBase extends GenericClientBase {

    private static final String LOG_DATE_FORMAT = "yyyyMMdd";

    public ClientBase() {
        this(new Properties());
    }

    public ClientBase(Properties prop) {
        super(prop);
    }

    /**
     * Replaces the proximity table and recomputes m_defApp from it straight away.
     * getApplicationList reads m_proxProperties on every call, so later sends use the new lists.
     */
    public synchronized void setProximityProperties(Properties proximityProp) {
        m_proxProperties = proximityProp;
        resolveProximity();
    }

    /**
     * A null localAuth falls back to the global AUTH_TYPE. The override is written into a clone,
     * so per-endpoint settings never change the shared m_properties. The resolved type must be
     * non-null, because Properties is a Hashtable, and setProperty with a null value throws
     * NullPointerException.
     */
    public SOAPMessage addAuthInformation(SOAPMessage soapMsg, String localAuth) throws ApplicationException,
            SOAPException {
        SOAPMessage message = soapMsg;
        String authType = localAuth;

        if (authType == null) {
            authType = m_properties.getProperty("AUTH_TYPE");
        }

        Properties cloneProperties = (Properties) m_properties.clone();
        cloneProperties.setProperty("AUTH_TYPE", authType);

        // The two WSS branches return a message that replaces the local reference. The SSL branch
        // is called for its effect and keeps the same message object.
        if ("WSS_USERNAME_PASSWORD".equals(authType)) {
            message = WssUtils.addWssUserPassHeader(message, cloneProperties);
        } else if ("WSS_X509_CERTIFICATE".equals(authType)) {
            message = WssUtils.addWssCertHeader(message, cloneProperties);
        } else if ("SSL_CLIENT_X509_CERTIFICATE".equals(authType)) {
            WssUtils.addSSLClientAuth(message, cloneProperties);
        } else {
            m_logger.logWarn("No such authentication type: " + localAuth);
        }
        return message;
    }

    /**
     * Passes the global AUTH_TYPE explicitly. The result is the same as passing null to the
     * two-argument form.
     */
    public SOAPMessage addAuthInformation(SOAPMessage soapMsg) throws ApplicationException, SOAPException {
        String authType = m_properties.getProperty("AUTH_TYPE");
        return addAuthInformation(soapMsg, authType);
    }

    public synchronized void setProperty(String key, String value) {
        m_properties.setProperty(key, value);
    }

    /**
     * Uses get rather than getProperty, so a non-String value is still returned through toString.
     * A null key returns null instead of throwing.
     */
    public synchronized String getProperty(String key) {
        Object obj = null;
        String value = null;
        if (key != null) {
            obj = m_properties.get(key);
            if (obj != null) {
                value = obj.toString();
            }
        }

        return value;
    }

    /**
     * endpointProp is a property name, not a URL. Its own auth type is read from endpointProp +
     * ".AUTH_TYPE"; for example, ORDER_URL uses ORDER_URL.AUTH_TYPE, and it falls back to the
     * global AUTH_TYPE when that key is absent.
     */
    public SOAPMessage sendMessageEx(SOAPMessage soapMsg, String endpointProp) throws ApplicationException,
            SOAPException {
        SOAPMessage responseMsg = null;
        String soapaction = SoapUtils.checkForSOAPActionHeader(soapMsg);
        if (soapaction == null) {
            m_logger.logWarn("No SOAPAction is defined.");
        }

        String localAuth = m_properties.getProperty(endpointProp + "." + "AUTH_TYPE");
        addAuthInformation(soapMsg, localAuth);
        if (m_properties != null) {
            String endpoint = m_properties.getProperty(endpointProp);

            int i = 0;
            if (m_retryOnExceptionFlag) {
                List endpointList = getApplicationList(endpointProp);
                int callPos = getCallPos(endpointProp);
                boolean callSuccess = false;
                Exception lastEx = null;
                URL urlInProp = null;
                try {
                    // The configured URL supplies only the protocol and the path. Host and port
                    // come from each proximity list entry.
                    urlInProp = new URL(m_properties.getProperty(endpointProp));
                } catch (MalformedURLException mue) {
                    throw new ApplicationException("Fail to send message", mue);
                }

                // An empty list skips the loop entirely, so the call ends in the "Fail to send
                // message" exception with a null cause.
                int size = endpointList.size();

                // Walks size positions starting at callPos and wraps with the modulo. For example,
                // size 3 and callPos 2 visit indexes 2, 0 and 1, so each endpoint gets one turn.
                for (int pos = callPos; pos < (size + callPos) && !callSuccess; pos++) {
                    i = pos % size;
                    endpoint = endpointList.get(i).toString();
                    URL tmpUrl = null;
                    try {
                        URL urlInProximity = new URL(endpoint);
                        // A list entry with no explicit port gets its protocol's default, for
                        // example 80 for http.
                        int port = (urlInProximity.getPort() < 0 ? urlInProximity.getDefaultPort() : urlInProximity
                                .getPort());
                        // For example, a configured https URL with path /svc/Order and an entry
                        // naming host2 on port 8443 produce a call to host2:8443 over https at
                        // /svc/Order.
                        tmpUrl = new URL(urlInProp.getProtocol(), urlInProximity.getHost(), port, urlInProp.getFile());
                    } catch (MalformedURLException mue) {
                        throw new ApplicationException("Fail to send message", mue);
                    }

                    // j runs from 0 to m_retryCount inclusive, so RETRY_COUNT 2 gives three
                    // attempts per endpoint. The worst case is size × (retryCount + 1) attempts.
                    for (int j = 0; j <= m_retryCount && !callSuccess; j++) {
                        try {
                            m_logger.logInfo("Sending message to endpoint: " + endpoint + ", retryCount: " + j
                                    + ", pos: " + i);
                            responseMsg = SoapUtils.sendMessage(soapMsg, tmpUrl.toString(), m_properties, localAuth);
                            callSuccess = true;
                        } catch (Exception ex) {
                            lastEx = ex;
                            // Recording the failure starts the failover window and, in
                            // load-balance mode, marks this index so that later getCallPos calls
                            // skip it.
                            markFailCall(endpointProp, i);
                            m_logger.logWarn("Exception raised in sendMessage", ex);

                            // Optionally sleep after a failed call
                            if (m_sleepInterval > 0) {
                                m_logger.logInfo("SLEEP - BEGIN");
                                try {
                                    Thread.sleep(m_sleepInterval);
                                } catch (Exception ex2) {
                                    m_logger.logWarn("Exception raised in sleep", ex2);
                                }
                                m_logger.logInfo("SLEEP - END");
                            }
                        }
                    }
                }

                if (!callSuccess) {
                    throw new ApplicationException("Fail to send message", lastEx);
                }
                // i still holds the index of the successful call. Saving it makes the next call
                // start there, or at the index after it in load-balance mode.
                markSuccessCall(endpointProp, i);
            } else {
                m_logger.logInfo("Sending message to endpoint: " + endpoint);
                // Without retry, the configured URL is used as is, and any exception from the send
                // reaches the caller.
                responseMsg = SoapUtils.sendMessage(soapMsg, endpoint, m_properties, localAuth);
            }
        }
        return responseMsg;
    }

    /**
     * endpoint here is the literal URL, and authentication always uses the global AUTH_TYPE.
     */
    public SOAPMessage sendMessage(SOAPMessage soapMsg, String endpoint) throws ApplicationException, SOAPException {
        FileOutputStream reqFos = null;
        FileOutputStream respFos = null;

        // file logging
        String fileLog = m_properties.getProperty("FILE_LOGGING");
        boolean isFileLog = false;
        String fileLogPath = null;

        // Only the exact string "Y" turns logging on.
        if ("Y".equals(fileLog)) {
            isFileLog = true;
            fileLogPath = m_properties.getProperty("FILE_LOGGING_PATH");
        }

        if (isFileLog) {
            // One folder per day, named yyyyMMdd under FILE_LOGGING_PATH. If mkdirs or opening a
            // stream fails, the error is only logged and the send still proceeds.
            SimpleDateFormat sdf = new SimpleDateFormat(LOG_DATE_FORMAT);
            String pattern = sdf.format(Calendar.getInstance().getTime());
            File file = new File(fileLogPath, pattern);
            file.mkdirs();

            // prefix
            String prefix = endpoint.substring(endpoint.lastIndexOf('/') + 1) + "."
                    + Calendar.getInstance().getTimeInMillis();
            try {
                File reqFile = new File(file, prefix + ".request.xml");
                File respFile = new File(file, prefix + ".response.xml");

                // If only the request stream opens, respFos stays null. The later write then fails
                // inside the response try block, where the error is caught and logged.
                reqFos = new FileOutputStream(reqFile);
                respFos = new FileOutputStream(respFile);
            } catch (FileNotFoundException e) {
                m_logger.logError("Error in file logging", e);
            }
        }

        String soapaction = SoapUtils.checkForSOAPActionHeader(soapMsg);
        if (soapaction == null) {
            m_logger.logWarn("No SOAPAction is defined.");
        }

        soapMsg = addAuthInformation(soapMsg);
        if (isFileLog) {
            try {
                // saveChanges runs first so that the MIME headers and serialized bytes reflect any
                // edits made while adding authentication.
                soapMsg.saveChanges();
                byte[] data = SoapUtils.serializeMsg(soapMsg);
                byte[] headers = SoapUtils.serializeMime(soapMsg.getMimeHeaders());
                // Rebuilds the message from the serialized bytes, so the message sent matches the
                // bytes written to the log. The client-auth settings that addAuthInformation set
                // as message properties are put back on the rebuilt message.
                Properties authProp = SoapUtils.extractSOAPProperties(soapMsg);
                soapMsg = SoapUtils.generateMessage(headers, data);
                WssUtils.addSSLClientAuth(soapMsg, authProp);
                // log data
                reqFos.write(data);
            } catch (Exception e) {
                m_logger.logError("Error in logging request", e);
            } finally {
                if (reqFos != null) {
                    try {
                        reqFos.close();
                    } catch (Exception ee) {/* do nothing */
                    }
                }
            }
        }

        // A SOAP fault is only logged. The fault message is still returned to the caller.
        SOAPMessage responseMsg = SoapUtils.sendMessage(soapMsg, endpoint, getProperties());
        // handle SOAP Fault
        if (responseMsg.getSOAPPart().getEnvelope().getBody().hasFault()) {
            m_logger.logWarn("SOAP Fault Received");
        }
        // file logging
        if (isFileLog) {
            try {
                // Rebuilding the response from the logged bytes means the caller receives exactly
                // what was written to disk. If the rebuild fails, the original response is
                // returned.
                responseMsg.saveChanges();
                byte[] data = SoapUtils.serializeMsg(responseMsg);
                byte[] headers = SoapUtils.serializeMime(responseMsg.getMimeHeaders());
                responseMsg = SoapUtils.generateMessage(headers, data);
                // log data
                respFos.write(data);
            } catch (Exception e) {
                m_logger.logError("Error in logging response", e);
            } finally {
                if (respFos != null) {
                    try {
                        respFos.close();
                    } catch (Exception e) {/* do nothing */
                    }
                }
            }
        }
        return responseMsg;
    }

    /**
     * Note the argument order: addWssCertHeader takes the keystore password before the keystore
     * type. The caller's message object is returned.
     */
    public SOAPMessage signMessage(SOAPMessage soapMsg, String signKeystorePath, String signKeystoreType,
            String signKeystorePass, String signCertAlias, String signCertPass) throws ApplicationException,
            SOAPException {
        WssUtils.addWssCertHeader(soapMsg, signKeystorePath, signKeystorePass, signKeystoreType,
                signCertAlias, signCertPass, false);
        return soapMsg;
    }

    /**
     * Unlike the other two overloads, this one returns the message produced by addWssCertHeader.
     * It passes WssUtils.DEF_DURATION and the given actor.
     */
    public SOAPMessage signMessage(SOAPMessage soapMsg, String signKeystorePath, String providerName,
            String signKeystoreType, String signKeystorePass, String signCertAlias, String signCertPass, String actor)
            throws ApplicationException, SOAPException {
        SOAPMessage message = null;
        message = WssUtils.addWssCertHeader(soapMsg, signKeystorePath, providerName, signKeystorePass, signKeystoreType,
                signCertAlias, signCertPass, false, WssUtils.DEF_DURATION, actor);
        return message;
    }

    public SOAPMessage signMessage(SOAPMessage soapMsg, Map inMap) throws ApplicationException, SOAPException {
        WssUtils.addWssCertHeader(soapMsg, inMap);
        return soapMsg;
    }

    /**
     * Throws the element's own exception. If getAppException returns null, throw raises
     * NullPointerException instead.
     */
    protected void checkRequest(ICommonElement element) throws ApplicationException {
        if (!element.isValid()) {
            ApplicationException appException = element.getAppException();
            throw appException;
        }
    }

    /**
     * A null value leaves the map unchanged, so an existing entry is not overwritten and maps that
     * reject nulls are still accepted.
     */
    protected void putIgnoreNull(Map map, Object key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Locks on the client instance. This only guards map access that goes through putMap and
     * getMap.
     */
    protected synchronized void putMap(Map map, Object key, Object value) {
        map.put(key, value);
    }

    protected synchronized Object getMap(Map map, Object key) {
        return map.get(key);
    }

    private static final long serialVersionUID = 4244985415792771241L;
}
