/*
 * Static helpers for a JAX-RS service: building responses whose media type comes from the Accept
 * header, converting objects to and from XML (JAXB) and JSON (Jackson), logging, and checking
 * X.509 certificates and RS256 signatures. serializeMime packs request headers into a
 * Java-serialized list of SerializableMimeHeader, and deserializeMime reads that list back into a
 * name-to-value map. verifyCert loads a trust store through getTrustStore and keeps a verified
 * certificate thumbprint in a static set shared by all threads. Logging goes through getLogger,
 * which uses the current thread's logger when one is set.
 */
package hk.gov.dranetor.common.utils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import hk.gov.dranetor.common.logging.Logger;
import hk.gov.dranetor.common.logging.LoggerThreadLocal;
import hk.gov.dranetor.common.utils.encoder.BASE64Coder;
import hk.gov.dranetor.common.webserver.elements.SerializableMimeHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.soap.MimeHeader;

import org.apache.commons.codec.digest.DigestUtils;

// implementation in this class shall not be related to particular jaxb/ws schema
public class RestfulUtilsBase
{
	// build an ok response
	public static Response buildOkResponse(Object jaxbObj, String acceptHeader) throws Exception
	{
		// The media type is chosen by getReturnContentTypeFromAcceptHeader, so an empty or missing
		// Accept header yields JSON.
		return buildResponse(jaxbObj, acceptHeader, Response.Status.OK);
	}
	
	// prepare an signed and or encrypted response after signing and or encrypting
	public static Response prepareSignedResponse(String signedContent) throws Exception
	{
		// The signed or encrypted body is sent unchanged as a string, labelled with the JWT media
		// type held in MEDIA_TYPE_JWT.
		Response response = Response.status(Response.Status.OK).entity(signedContent).type(MEDIA_TYPE_JWT).build();
		return response;
	}
	
	// get an x509 certificate from a base64 coded certificate
	public static X509Certificate getX509Certificate(String b64_cert) throws CertificateException
	{
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			// The string is taken as Base64 text of the DER certificate bytes; its
			// platform-default byte encoding is passed to the decoder.
			byte[] cert = BASE64Coder.decode(b64_cert.getBytes());
			X509Certificate x509cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(cert));
			return x509cert;
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
			// The stack trace is printed and the exception is rethrown, so the caller still sees
			// the failure.
			throw e;
		}
	}
	
	// verify cert againt trust store
	public static boolean verifyCert(X509Certificate x509cert, Properties prop) throws Exception
	{
		if(x509cert == null)
		{
			getLogger().logWarn("verifyCert x509cert is null");
			
			return false;
		}	
		
		// The cache key is the SHA-1 hex digest of the DER encoding, a 40-character string, so the
		// same certificate always maps to the same key.
		String certThumbPrint = DigestUtils.sha1Hex(x509cert.getEncoded());
		// A thumbprint found in the cache skips loading the trust store and all checks.
		if(verifiedCert.contains(certThumbPrint)) return true;
		
		boolean isVerifyOK = false;
		
		// load the trust store
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());        
        // getTrustStore reads the store file on every call that misses the cache, so a missing
        // file or wrong password throws out of this method instead of returning false.
        tmf.init(getTrustStore(prop));
        
        // verify each intermediate and root ca certs in the trust store
        for (TrustManager tm : tmf.getTrustManagers())
        {
            if (tm instanceof X509TrustManager)
            {
            	X509TrustManager x509Tm = (X509TrustManager)tm;
                // Each certificate the trust manager accepts as an issuer is tried in turn as the
                // possible signer of x509cert.
                X509Certificate[] x509Certs = x509Tm.getAcceptedIssuers();
                
                for(X509Certificate cert : x509Certs)
                {
                	try
                	{
                		// Throws when this candidate did not sign x509cert; the catches below then
                		// move on to the next candidate.
                		x509cert.verify(cert.getPublicKey());
                		// an issuer other than the certificate itself must be a CA that may sign certificates
                		if (!cert.equals(x509cert) && (cert.getBasicConstraints() < 0 || (cert.getKeyUsage() != null && !cert.getKeyUsage()[5])))
                			throw new CertificateException("issuer is not a CA: " + cert.getSubjectX500Principal());
                		// validate the path from the trust store certificate, validity dates included
                		PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(cert, null)));
                		// Revocation checking is off, so the PKIX step checks only the signature
                		// chain to the anchor and the validity dates.
                		params.setRevocationEnabled(false);
                		// The path holds only x509cert, anchored directly on the candidate, so no
                		// intermediate certificates are searched.
                		CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(x509cert)), params);
                		isVerifyOK = true;
                		
                		// The first candidate that passes every check ends the scan of this trust
                		// manager's issuers.
                		break;
                	}
                	catch (InvalidKeyException e)
                	{
                		// Every failure from a candidate is caught and counts only as a miss for
                		// that candidate.
                		isVerifyOK = false;
                	}
                	catch (CertificateException e)
                	{
                		isVerifyOK = false;
                	}
                	catch (NoSuchAlgorithmException e)
                	{
                		isVerifyOK = false;
                	}
                	catch (NoSuchProviderException e)
                	{
                		isVerifyOK = false;
                	}
                	catch (SignatureException e)
                	{
                		isVerifyOK = false;
                	}
                	catch (GeneralSecurityException e)
                	{
                		isVerifyOK = false;
                	}
                }
            }
        }
        
        if(isVerifyOK == false)
        {
        	getLogger().logWarn("verifyCert_FAIL subjectDN:" + x509cert.getSubjectDN());
        }
        
        // store the verified cert for later use
        if(isVerifyOK && verifiedCert.isEmpty())
		{
			synchronized(verifiedCert)
			{
				if(verifiedCert.isEmpty())
				verifiedCert.add(certThumbPrint);
			}
		}
        
		return isVerifyOK;
		
    }
	
	/**
	 * Produces null when serialization fails; the error is logged, not thrown.
	 */
	public static byte[] serializeMime(MultivaluedMap<String, String> httpHeaderMap, Map modifyHttpHeaderMap)
	{
		// A null map of overrides is treated as having no overrides.
		if(modifyHttpHeaderMap == null)
		{
			modifyHttpHeaderMap = new HashMap();
		}
		
		byte[] output = null;
		
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		SerializableMimeHeader sMimeHeader = null;
		ArrayList<SerializableMimeHeader> headerList = new ArrayList<SerializableMimeHeader>();
		
		try
		{
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			
			// first serialize the non-modified MIME headers first, modified MIME headers will be added later on
			for (Iterator<String> iter = httpHeaderMap.keySet().iterator(); iter.hasNext();) 
			{
			    String key = iter.next();
			    List<String> values = httpHeaderMap.get(key);
			    
			    // A header named in the override map is left out here; only the override value is
			    // written below.
			    if(modifyHttpHeaderMap.containsKey(key) == false)
			    {
			    	sMimeHeader = new SerializableMimeHeader();
					sMimeHeader.setName(key);
					// Several values for one header become one comma-joined string: Accept with
					// values a and b is written as "a,b".
					sMimeHeader.setValue(String.join(",", values));
					
					headerList.add(sMimeHeader);
			    }
			}
			
			// loop and get through the modified headers 
			for (Iterator<String> iter1 = modifyHttpHeaderMap.keySet().iterator(); iter1.hasNext();) 
			{
			    String key = iter1.next();
			    String value = (String)modifyHttpHeaderMap.get(key);
			    
			    // An override with a null value drops the header entirely, because the first loop
			    // has already left out the original.
			    if(value != null)
			    {
			    	sMimeHeader = new SerializableMimeHeader();
					sMimeHeader.setName(key);
					sMimeHeader.setValue(value);
					
					headerList.add(sMimeHeader);
			    }
			}
			
			// The whole list is written as one ArrayList object, which deserializeMime reads back
			// with a single readObject.
			oos.writeObject(headerList);
			output = baos.toByteArray();
		}
		catch(Exception e)
		{
			getLogger().logError("serializeMime Exception", e);
		}
		finally
		{
			closeOutputStream(oos);
			closeOutputStream(baos);
		}
		
		return output;
	}
	
	public static SerializableMimeHeader convertMime(MimeHeader mimeHeader)
	{
		SerializableMimeHeader sMimeHeader = new SerializableMimeHeader();
		sMimeHeader.setName(mimeHeader.getName());
		sMimeHeader.setValue(mimeHeader.getValue());
		
		return sMimeHeader;
	}
	
	/**
	 * Returns null when the byte array cannot be read at all, for example when it is null;
	 * otherwise the map from the stream version.
	 */
	public static Map<String, Object> deserializeMime(byte[] input)
	{
		ByteArrayInputStream bais = null;
		Map<String, Object> returnMap = null;
		
		try
		{
			bais = new ByteArrayInputStream(input);
			returnMap = deserializeMime(bais);
		}
		catch(Exception e)
		{
			getLogger().logError("deserializeMime Exception", e);
		}
		finally
		{
			closeInputStream(bais);
		}
		
		return returnMap;
	}
	
	public static Map<String, Object> deserializeMime(InputStream is)
	{
		int i = 0;
		int size = 0;
		ObjectInputStream ois = null;
		SerializableMimeHeader sMimeHeader = null;
		ArrayList<SerializableMimeHeader> headerList = null;
		// On any failure the map filled so far is returned, which may be empty, so callers get no
		// exception.
		Map<String, Object> returnMap = new HashMap();
		
		try
		{
			ois = new ObjectInputStream(is)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// The class is resolved as usual before the check below accepts or rejects it.
					Class<?> cls = super.resolveClass(desc);
					
					// only the header list written by serializeMime is accepted
					if (cls == ArrayList.class || cls == String.class || cls.isAssignableFrom(SerializableMimeHeader.class))
					{
						return cls;
					}
					
					throw new InvalidClassException(desc.getName(), "unexpected class in MIME header stream");
				}
			};
			headerList = (ArrayList<SerializableMimeHeader>) ois.readObject();
			
			// A null list read from the stream yields an empty map.
			size = headerList == null ? 0 : (headerList.size());
			for(i = 0; i < size; i++)
			{
				sMimeHeader = headerList.get(i);
				// A header name that occurs twice keeps only its last value.
				returnMap.put(sMimeHeader.getName(), sMimeHeader.getValue());
			}
		}
		catch(Exception e)
		{
			getLogger().logError("deserializeMime Exception", e);
		}
		finally
		{
			closeInputStream(ois);
		}
		
		return returnMap;
	}
	
	public static String toXml(Object obj, Class cls) throws Exception
	{
		JAXBContext jaxbContext = JAXBContext.newInstance(cls);
		Marshaller marshaller = jaxbContext.createMarshaller();
		// Output is indented, unlike logExtract, which marshals without formatting.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		
		StringWriter sw = new StringWriter();
		marshaller.marshal(obj, sw);
		
		return sw.toString();
	}
	
	public static String toJson(Object obj) throws IOException
	{
		// A new ObjectMapper is built on every call, with default settings and pretty-printed
		// output.
		return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(obj);
	}
	
	public static <T> T xmlToJaxbObj(String xmlStr, java.lang.Class<T> clz) throws JAXBException
	{
		JAXBContext jaxbContext = JAXBContext.newInstance(clz);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		
		// The cast is unchecked; a root element of another type shows up as ClassCastException at
		// the caller.
		T jaxbObj = (T)jaxbUnmarshaller.unmarshal(new StringReader(xmlStr));
		
		return jaxbObj;
	}
	
	public static <T> T jsonToJaxbObj(String jsonStr, java.lang.Class<T> clz) throws JsonParseException, IOException
	{
		ObjectMapper objectMapper = new ObjectMapper();
		// JSON property names match fields regardless of case, so "UserId" and "userid" set the
		// same property.
		objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		
		T jaxbObj = objectMapper.readValue(jsonStr, clz);
		
		return jaxbObj;
	}
	
	public static void log(Object jaxbObj)
	{
		if(jaxbObj == null) return;
		
		try
		{
			// The object is marshalled with its own runtime class as the JAXB context; failures
			// are logged as warnings and never thrown.
			getLogger().logInfo(toXml(jaxbObj, jaxbObj.getClass()));
		}
		catch(Exception e)
		{
			getLogger().logWarn("fail to log", e);
		}
	}
	
	public static void logExtract(Object jaxbObj)
	{
		if(jaxbObj == null) return;
		
		try
		{
			JAXBContext ctx = JAXBContext.newInstance(jaxbObj.getClass());
			Marshaller marshaller = ctx.createMarshaller();
			
			StringWriter sw = new StringWriter();
			marshaller.marshal(jaxbObj, sw);
			String str = sw.toString();
			
			// Long XML is shortened to its first and last 1000 characters: a 5000-character
			// document is logged as 2003 characters with "..." in the middle.
			if (str.length() <= 2000)
				getLogger().logInfo(str);
			else
				getLogger().logInfo(str.substring(0, 1000) + "..." + str.substring(str.length() - 1000));
		}
		catch (Exception e)
		{
			// Failures here are only printed to standard error, not sent to the logger.
			e.printStackTrace();
		}

	}
	
	public static void printHttpHeaders(HttpHeaders httpHeaders)
	{
		MultivaluedMap<String, String> map = httpHeaders.getRequestHeaders();
		
		for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();)
		{
			String key = iter.next();
			// The value is the list of all values for the header, so it is logged as key=[v1, v2].
			Object value = map.get(key);

			getLogger().logInfo(key + "=" + value);
		}
	}
	
	public static void printResponseHeaders(Response response)
	{
		MultivaluedMap<String, Object> map = response.getHeaders();
		
		for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();)
		{
			String key = iter.next();
			Object value = map.get(key);

			getLogger().logInfo(key + "=" + value);
		}
	}
	
	public static X509Certificate getX509Certificate(byte[] certBytes) throws Exception
	{
		X509Certificate x509Cert = null;
		
		ByteArrayInputStream bais = null;
		try
		{
			bais = new ByteArrayInputStream(certBytes);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// Unlike the Base64 overload, this one expects the raw DER or PEM bytes and lets
			// exceptions pass to the caller.
			x509Cert = (X509Certificate) cf.generateCertificate(bais);
		}
		finally
		{
			if (bais != null) bais.close();
		}
		
		return x509Cert;
	}
	
	public static String getReturnContentTypeFromAcceptHeader(String acceptHeader)
	{
		// A null or empty header defaults to JSON.
		if(acceptHeader == null || "".contentEquals(acceptHeader))
		{
			return "application/json";
		}
		else
		{
			// Whichever type appears first in the header wins, and quality values are ignored: for
			// "application/xml, application/json" the XML index is 0 and the JSON index is 17, so
			// XML is returned.
			int idx_json = acceptHeader.indexOf("application/json");
			int idx_xml = acceptHeader.indexOf("application/xml");
			
			if(idx_json >= 0 && idx_xml < 0) return "application/json";
			else if(idx_xml >= 0 && idx_json < 0) return "application/xml";
			else if(idx_json >= 0 && idx_xml >= 0 && idx_json < idx_xml) return "application/json";
			else if(idx_json >= 0 && idx_xml >= 0 && idx_xml < idx_json) return "application/xml";
			else
			{
				// A header naming neither type, such as "text/html", also falls back to JSON.
				return "application/json";
			}
		}
	}
	
	protected static Response buildResponse(Object jaxbObj, String acceptHeader, Response.Status httpStatus)
	{
		String contentType = getReturnContentTypeFromAcceptHeader(acceptHeader);

		// The entity is handed to the JAX-RS runtime unconverted; its providers turn it into JSON
		// or XML for the chosen type.
		return Response.status(httpStatus).
					entity(jaxbObj).
					type(contentType).
					build();
	}
	
	protected static boolean verifySignature(String joseJwsAlgorithm, byte[] contentBytes, byte[] signatureBytes, X509Certificate x509Cert)
	{	
		// Any missing input gives false at once, after logging which argument was null.
		if(joseJwsAlgorithm == null || x509Cert == null || contentBytes == null || signatureBytes == null)
		{
			getLogger().logWarn("Insuffcient info to verify signature");
			getLogger().logWarn("joseJwsAlgorithm:" + joseJwsAlgorithm);
			getLogger().logWarn("x509Cert:" + x509Cert);
			getLogger().logWarn("contentBytes:" + contentBytes);
			getLogger().logWarn("signatureBytes:" + signatureBytes);
			
			return false;
		}
		
		String signatureAlg = null;
		
		// RS256 is the only JOSE algorithm mapped to a Java signature name; any other name fails
		// without verifying.
		if("RS256".contentEquals(joseJwsAlgorithm)) signatureAlg = "SHA256WITHRSA";
		else
		{
			getLogger().logWarn("unknown_or_notsupport_joseJwsAlgorithm:" + joseJwsAlgorithm);
			
			return false;
		}
		
		boolean hasException = false;
		boolean sigVerifyResult = false;
		
		try
		{
			Signature sig = Signature.getInstance(signatureAlg);
			sig.initVerify(x509Cert.getPublicKey());
			sig.update(contentBytes);
			
			// false means the signature does not match the content under the certificate's public
			// key.
			sigVerifyResult = sig.verify(signatureBytes);
			
			if(sigVerifyResult == false)
			{
				getLogger().logWarn("verifySignature_FAIL");
				getLogger().logWarn("joseJwsAlgorithm:" + joseJwsAlgorithm);
				getLogger().logWarn("x509CertInBase64:" + (new String(BASE64Coder.encode(x509Cert.getEncoded()))));
				// The content is decoded with the platform default charset just for the log.
				getLogger().logWarn("content:" + new String(contentBytes));
				getLogger().logWarn("signatureInBase64:" + (new String(BASE64Coder.encode(signatureBytes))));
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			getLogger().logWarn("verifySignature_EXCEPTION NoSuchAlgorithmException", e);
			hasException = true;
			
			e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
			getLogger().logWarn("verifySignature_EXCEPTION InvalidKeyException", e);
			hasException = true;
			
			e.printStackTrace();
		}
		catch (SignatureException e)
		{
			getLogger().logWarn("verifySignature_EXCEPTION SignatureException", e);
			hasException = true;
			
			e.printStackTrace();
		}
		catch (CertificateException e)
		{
			getLogger().logWarn("verifySignature_EXCEPTION CertificateException", e);
			hasException = true;
			
			e.printStackTrace();
		}
		
		// Every caught exception leaves sigVerifyResult false, so the method returns false after
		// logging the inputs.
		if (hasException)
		{
			getLogger().logWarn("verifySignature_EXCEPTION");
			getLogger().logWarn("joseJwsAlgorithm:" + joseJwsAlgorithm);
			
			try
			{
				getLogger().logWarn("x509CertInBase64:" + (new String(BASE64Coder.encode(x509Cert.getEncoded()))));
			}
			catch(CertificateEncodingException e)
			{}
			
			getLogger().logWarn("content:" + new String(contentBytes));
			getLogger().logWarn("signatureInBase64:" + (new String(BASE64Coder.encode(signatureBytes))));
		}
		
		return sigVerifyResult;
	}
	
	protected static Logger getLogger()
	{
		// A logger set for the current thread takes priority, so log lines follow per-request
		// context when one exists.
		Logger loggerThreadLocal = LoggerThreadLocal.getInstance().get();

		if (loggerThreadLocal != null)
			return loggerThreadLocal;
		else
			return m_logger;
	}
	
	private static void closeInputStream(InputStream is)
	{
		try
		{
			if (is != null)
			{
				is.close();
				is = null;
			}
		}
		catch (Exception e)
		{
			getLogger().logError("General exception raised in closeInputStream", e);
		}
	}
	
	private static void closeOutputStream(OutputStream os)
	{
		try
		{
			if (os != null)
			{
				os.close();
				os = null;
			}
		}
		catch (Exception e)
		{
			getLogger().logError("closeOutputStream Exception", e);
		}
	}
	
	// create KeyStore object from properties
	private static KeyStore getTrustStore(Properties prop) throws Exception
	{
		// The three property names must all be present; the type and password are used directly,
		// with no defaults.
		String trustStoreLocation = prop.getProperty("TRUST_STORE_FILE_NAME");
		String trustStorePassword = prop.getProperty("TRUST_STORE_PASSWORD");
		String trustStoreType = prop.getProperty("TRUST_STORE_TYPE");
		
		KeyStore trustStore = KeyStore.getInstance(trustStoreType);
        FileInputStream fis = null;
	
        try
        {
        	fis = new FileInputStream(trustStoreLocation);
            // The stream is closed in finally whether or not loading succeeds.
            trustStore.load(fis, trustStorePassword.toCharArray());
        }
        finally
        {
	        if(fis != null) fis.close();
	    }
        
        return trustStore;
	}
	
	private static Logger m_logger = Logger.getLogger(RestfulUtils.class);
 	/**
 	 * Thumbprints of certificates that passed verifyCert; shared by every thread and never
 	 * cleared.
 	 */
 	private static HashSet<String> verifiedCert = new HashSet<String>();
 	private static String MEDIA_TYPE_JWT = "application/jwt";
}
