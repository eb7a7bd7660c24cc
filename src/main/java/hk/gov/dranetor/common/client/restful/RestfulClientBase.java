package hk.gov.dranetor.common.client.restful;

import hk.gov.dranetor.common.client.RestfulGenericClientBase;
import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.utils.RestfulUtils;
import hk.gov.dranetor.common.utils.SSLUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.plugins.providers.RegisterBuiltin;
import org.jboss.resteasy.plugins.providers.jackson.ResteasyJackson2Provider;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataOutput;
import org.jboss.resteasy.plugins.providers.multipart.MultipartRelatedOutput;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

/**
 * This abstract class represents a RESTful client base.
 * It extends hk.gov.dranetor.common.client.RestfulGenericClientBase
 */
public abstract class RestfulClientBase extends RestfulGenericClientBase {
	private static final long serialVersionUID = 1L;
	
	public static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
	public static final int DEFAULT_TIMEOUT = 60000;
	public static final boolean DEFAULT_CHECK_CONNECTION_TIMEOUT_FLAG = true;
	public static final boolean DEFAULT_TIMEOUT_FLAG = true;
	
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String ACCEPT = "Accept";
	
	
	//Constructor
	public RestfulClientBase(Properties prop) {
		super(prop);
		restfulInit();
	}
	
	public Response sendRequest(final Callable<Response> func) throws Exception {
		Response resp = null;
		if (!m_retryOnExceptionFlag) {
			resp = func.call();
		}
		else {
			List endpointList = getApplicationList(m_endpointProp);
			int callPos = getCallPos(m_endpointProp);
			
			boolean callSuccess = false;
			Exception lastEx = null;
			int size = endpointList.size();
			for (int pos = callPos; pos < (size + callPos) && !callSuccess; pos++) {
				m_endpointList_idx = pos % size;
				
				for (int j = 0; j <= m_retryCount && !callSuccess; j++) {
					String endpoint = endpointList.get(m_endpointList_idx).toString();
					m_logger.logInfo("Sending message to endpoint: " + endpoint + ", retryCount: " + j + ", pos: " + m_endpointList_idx);
					try {
						resp = func.call();

						callSuccess = true;
					}
					catch(Exception ex) {
						lastEx = ex;
						markFailCall(m_endpointProp, m_endpointList_idx);
						m_logger.logWarn("Exception raised in sendMessage", ex);
						if (m_sleepInterval > 0) {
							m_logger.logInfo("SLEEP - BEGIN");
							try {
								Thread.sleep(m_sleepInterval);
							}
							catch(Exception ex2) {
								m_logger.logWarn("Exception raised in sleep", ex2);
							}
							m_logger.logInfo("SLEEP - END");
						}
					}
				}
			}
			
			if (callSuccess) {
				markSuccessCall(m_endpointProp, m_endpointList_idx);
			}
			else {
				throw new Exception("Fail to send message", lastEx);
			}
		}
		return resp;
	}
	
	
	/**
	 * Send a POST request with Content-Type: application/json or application/xml,
	 * depending on RESTful Request Format defined in the property file.
	 * 
	 * @param requestEntity			The Request Entity.
	 * @param restEndPointUrlProp	The endpoint property.
	 * @return						The Response.
	 * @throws Exception			Any exceptions.
	 */
	public Response sendPlainTextsRequest(Object requestEntity, String restEndPointUrlProp) throws Exception {
		return sendProximityRequest(requestEntity, restEndPointUrlProp, null);
	}
	
	/**
	 * Overloading sendRequest method which passes Proximity's plain text requestEntity
	 * where you can put HTTP custom header like JWT to general RESTful API
	 * 
	 * @param requestEntity			The request object.
	 * @param restEndPointUrlProp	The endpoint property to Proximity.
	 * @param headers				The HTTP custom header to Web application handling Proximity's requestEntity
	 * @return						The HTTP Response object. 
	 * @throws Exception			The exception.
	 */
	public Response sendPlainTextsRequest(Object requestEntity, String restEndPointUrlProp, MultivaluedMap<String,Object> headers) throws Exception{
		return sendProximityRequest (requestEntity, restEndPointUrlProp, headers);
	}
	
	/**
	 * This method is used to send post request which includes multi parts
	 * @param genericEntity
	 * 		The object which wraps the multiparts object to indicate its multipart type
	 * @param restEndPointUrlProp
	 * 		The endpoint need to send
	 * @return
	 * 		The HTTP Response object.
	 * @throws Exception		The exception.
	 */
	public Response sendMultipartsRequest(GenericEntity<?> genericEntity, String restEndPointUrlProp) throws Exception {
		return sendProximityRequest(genericEntity, restEndPointUrlProp, null);
	}
	
	/**
	 * This method is used to send post request which includes multi parts
	 * @param genericEntity
	 * 		The object which wraps the multiparts object to indicate its multipart type
	 * @param restEndPointUrlProp
	 * 		The endpoint need to send
	 * @param headers
	 * 		The HTTP custom headers
	 * @return
	 * 		The HTTP Response object.
	 * @throws Exception		The exception.
	 */
	public Response sendMultipartsRequest(GenericEntity<?> genericEntity, String restEndPointUrlProp, MultivaluedMap<String,Object> headers) throws Exception {
		return sendProximityRequest(genericEntity, restEndPointUrlProp, headers);
	}
	
	
	/**
	 * Parse the POST request response entity.
	 * The response object might be an java object (e.g. HelloWorld) or scopesFault.
	 * 
	 * @param response	The Response.
	 * @param clazz		java.lang.Class.
	 * @return			The java object in the Response.
	 */
	public <T> T getResponse(Response response, Class<T> clazz) {
		return response.readEntity(clazz);
	}
	
	/**
	 * Show the response (java object, e.g. HelloWorld) as String, depending on RESTful Response Format defined in the property file.
	 * 
	 * @param responseEntity	The response object.
	 * @param clazz				java.lang.Class.
	 * @throws Exception		Any exceptions.
	 */
	public <T> void showResponseAsString(Object responseEntity, Class<T> clazz) throws Exception {
		print(getResponseAsString(responseEntity, clazz));
	}
	
	/**
	 * Get the response (java object, e.g. HelloWorld) as String, depending on RESTful Response Format defined in the property file.
	 * 
	 * @param responseEntity	The response object.
	 * @param clazz				java.lang.Class.
	 * @return					The converted String
	 * @throws Exception		Any exceptions.
	 */
	@SuppressWarnings("unchecked")
	public <T> String getResponseAsString(Object responseEntity, Class<T> clazz) throws Exception {
		return "json".equals(responseFormat)? RestfulUtils.toJson(responseEntity) : RestfulUtils.toXml(responseEntity, clazz);
	}
	
	/**
	 * Dynamically add properties to execute
	 * 
	 * @param key			The property key.
	 * @param value			The property value.
	 */
	public void setProperty(String key, String value){
		m_properties.setProperty(key, value);
	}
	
	public String getProperty(String key){
		String value = null;
		if(key!= null){
			Object obj = m_properties.get(key);
			if (obj!=null)
				value = obj.toString();
		}
		return value;
	}
	
	
	protected void putIgnoreNull(Map map, Object key, Object value) {
		if (value!=null)
			map.put(key, value);
	}
	
	protected void setClient(Client client) {
		this.m_client = client;
	}
	
	/*
	 * ---------------------------------------------------------------------------------------------------------------------------------------
	 * Private
	 * ---------------------------------------------------------------------------------------------------------------------------------------
	 */
	
	protected String requestFormat = null;
	protected String mediaTypeStr;
	protected MediaType mediaType;
	protected String responseFormat = null;
	private Client m_client = null;
	private String m_endpointProp = null;
	private int m_endpointList_idx = -1;
	
	protected static void print(Object obj) {
		System.out.println(obj);
	}

	protected static final String defaultFormat = "json";
	
	private void restfulInit() {
		/*
		 *  Parsing Request Format.
		 *  Default request format is "json".
		 */
		String reqFormat = m_properties.getProperty(RESTFUL_REQUEST_FORMAT);
		
		try {
			requestFormat = (null == reqFormat)? defaultFormat : reqFormat.toLowerCase();
			
			// Parsing the input format and set up the variables.
			mediaTypeStr = ("json".equals(requestFormat))? MediaType.APPLICATION_JSON : MediaType.APPLICATION_XML;
			mediaType = ("json".equals(requestFormat))? MediaType.APPLICATION_JSON_TYPE : MediaType.APPLICATION_XML_TYPE;
		}
		catch (Exception e) {
			requestFormat = defaultFormat;
			mediaTypeStr = MediaType.APPLICATION_JSON;
			mediaType = MediaType.APPLICATION_JSON_TYPE;
		}	    
	    
		String resFormat = m_properties.getProperty(RESTFUL_RESPONSE_FORMAT);
		
	    try {
		    // Parsing Response Format.
		    // Default response format is "json".
	    	responseFormat = (null == resFormat)? defaultFormat : resFormat.toLowerCase();
	    }
	    catch (Exception e) {
	    	responseFormat = defaultFormat;
	    }
	}
	
	private WebTarget prepareWebTarget(String targetUrl) throws Exception{
		WebTarget target = null;
		
		if (m_client != null) {
			target = m_client.target(targetUrl);
		} else {
			boolean isHttps = targetUrl.startsWith("https");
			
			ResteasyClient client = prepareResteasyClient(isHttps);
			target = client.target(targetUrl);
		}
		
		return target;
	}
	
	public WebTarget getWebTarget(String endpointProp) throws Exception {
		return getWebTarget(endpointProp, "");
	}
	
	public WebTarget getWebTarget(String endpointProp, String subpath) throws Exception {
		subpath = (subpath == null) ? "" : subpath;
		String targetUrl = null;
		if (!m_retryOnExceptionFlag) {
			targetUrl = m_properties.getProperty(endpointProp) + subpath;
		}
		else {
			List endpointList = getApplicationList(endpointProp);
			
			m_endpointProp = endpointProp;
			
			// prepare connection
			// 1. get host, port from endpointList
			// 2. get protocol from user config
			URL urlInProp = null;
			try {
				urlInProp = new URL(m_properties.getProperty(endpointProp));
			}
			catch(MalformedURLException mue) {
				throw new Exception("Fail to send message", mue);
			}
			
			// Called before sendRequest has chosen an endpoint, it takes the call position.
			String endpoint = endpointList.get(m_endpointList_idx < 0 ? getCallPos(endpointProp) : m_endpointList_idx).toString();
			URL tmpUrl = null;
			try {
				URL urlInProximity = new URL(endpoint);
				int port = (urlInProximity.getPort() < 0)? urlInProximity.getDefaultPort() : urlInProximity.getPort();
				tmpUrl = new URL(urlInProp.getProtocol(), urlInProximity.getHost(), port, urlInProp.getFile());
			}
			catch(MalformedURLException mue) {
				throw new Exception("Fail to send message", mue);
			}
			targetUrl = tmpUrl.toString() + subpath;
		}
		boolean isHttps = targetUrl.startsWith("https");
		
		ResteasyClient client = prepareResteasyClient(isHttps);
		
		return client.target(targetUrl);
	}
	
	private ResteasyClient prepareResteasyClient(boolean isHttps) throws Exception {
		ResteasyProviderFactory instance = ResteasyProviderFactory.getInstance();
		RegisterBuiltin.register(instance);
		if(!instance.isRegistered(ResteasyJackson2Provider.class))
			instance.registerProvider(ResteasyJackson2Provider.class);
		
		boolean checkTimeout = DEFAULT_TIMEOUT_FLAG;
		int timeout = DEFAULT_TIMEOUT;
		
		boolean checkConnTimeout = DEFAULT_CHECK_CONNECTION_TIMEOUT_FLAG;
		int connTimeout = DEFAULT_CONNECTION_TIMEOUT;
		
		// Check HTTP client timeout related properties
		String checkTimeoutFlag = m_properties.getProperty("CHECK_TIMEOUT_FLAG");
		if (checkTimeoutFlag != null) {
			checkTimeout = "Y".equals(checkTimeoutFlag)? true : false;
		}
		
		String timeoutStr = m_properties.getProperty("TIMEOUT");
		if (timeoutStr != null && !"".equals(timeoutStr.trim())) {
			try {
				timeout = Integer.valueOf(timeoutStr);
			}
			catch(RuntimeException e) {
				m_logger.logWarn("RuntimeException raised in paring the timeout property", e);
			}
		}
		
		String checkConnTimeoutFlag = m_properties.getProperty("CHECK_CONNECTION_TIMEOUT_FLAG");
		if (checkConnTimeoutFlag != null) {
			checkConnTimeout = "Y".equals(checkConnTimeoutFlag)? true : false;
		}
		
		String connTimeoutStr = m_properties.getProperty("CONNECTION_TIMEOUT");
		if (connTimeoutStr != null && !"".equals(connTimeoutStr.trim())) {
			try {
				connTimeout = Integer.valueOf(connTimeoutStr);
			}
			catch(RuntimeException e) {
				m_logger.logWarn("RuntimeException raised in paring the connection timeout property", e);
			}
		}
		
		// Check ssl handshake hostname verification
		String hostnameVerifyStr = m_properties.getProperty("SSL_HANDSHAKE_HOSTNAME_VERIFICATION");
		boolean hostnameVerify = !"N".equals(hostnameVerifyStr);
		HostnameVerifier hostnameVerifier = SSLUtils.DEFAULT_VERIFIER;
		if (!hostnameVerify) {
			hostnameVerifier = SSLUtils.TRUST_ALL_VERIFIER;
		}
		
		SSLContext sslContext = null;
		ResteasyClientBuilder builder = (ResteasyClientBuilder)ClientBuilder.newBuilder();
		if (isHttps) {
			sslContext = SSLUtils.getSSLContext(m_properties);
			
			builder = builder.sslContext(sslContext);
			// With verification on, RESTEasy checks the host name itself: SSLUtils.DEFAULT_VERIFIER
			// only backs up HttpsURLConnection's own check and accepts no host by itself.
			if (!hostnameVerify) {
				builder = builder.hostnameVerifier(hostnameVerifier);
			}
		}
		
		if (checkConnTimeout) {
			builder = builder.establishConnectionTimeout(connTimeout, TimeUnit.MILLISECONDS);
		}
		
		if (checkTimeout) {
			builder = builder.socketTimeout(timeout, TimeUnit.MILLISECONDS);
		}
		
		ResteasyClient client = builder.build();
		
		return client;
	}
	
	
	private Response sendProximityRequest(Object obj, String endpointProp, MultivaluedMap<String,Object> headers) throws Exception {
		Response resp = null;
		
		String endpoint = m_properties.getProperty(endpointProp);
		int i = 0;
		// RESTEasy shares the header value lists it is given, so it gets a copy, as on each retry.
		if (!m_retryOnExceptionFlag)
			resp = sendGenericRequest(endpoint, obj, headers == null ? null : new MultivaluedHashMap(headers));
		else {
			List endpointList = getApplicationList(endpointProp);
			int callPos = getCallPos(endpointProp);
			boolean callSuccess = false;
			Exception lastEx = null;
			
			// prepare connection
			// 1. get host, port from endpointList
			// 2. get protocol from user config
			URL urlInProp = null;
			try {
				urlInProp = new URL(m_properties.getProperty(endpointProp));
			}
			catch(MalformedURLException mue) {
				throw new ApplicationException("Fail to send message", mue);
			}
			
			int size = endpointList.size();
			for (int pos = callPos; pos < (size + callPos) && !callSuccess; pos++) {
				i = pos % size;
				endpoint = endpointList.get(i).toString();
				URL tmpUrl = null;
				MultivaluedHashMap map = null;
				try {
					URL urlInProximity = new URL(endpoint);
					int port = (urlInProximity.getPort() < 0)? urlInProximity.getDefaultPort() : urlInProximity.getPort();
					tmpUrl = new URL(urlInProp.getProtocol(), urlInProximity.getHost(), port, urlInProp.getFile());
					map = null;
				}
				catch(MalformedURLException mue) {
					throw new ApplicationException("Fail to send message", mue);
				}
				
				for (int j = 0; j <= m_retryCount && !callSuccess; j++) {
					try {
						m_logger.logInfo("Sending message to endpoint: " + endpoint + ", retryCount: " + j + ", pos: " + i);
						if (headers != null) {
							map = new MultivaluedHashMap(headers);
						}
						resp = sendGenericRequest(tmpUrl.toString(), obj, map);
						callSuccess = true;
					}
					catch(Exception ex) {
						lastEx = ex;
						markFailCall(endpointProp, i);
						m_logger.logWarn("Exception raised in sendMessage", ex);
						if (m_sleepInterval > 0) {
							m_logger.logInfo("SLEEP - BEGIN");
							try {
								Thread.sleep(m_sleepInterval);
							}
							catch(Exception ex2) {
								m_logger.logWarn("Exception raised in sleep", ex2);
							}
							m_logger.logInfo("SLEEP - END");
						}
					}
				}
			}
			
			if (callSuccess) {
				markSuccessCall(endpointProp, i);
			}
			else {
				throw new ApplicationException("Fail to send message", lastEx);
			}
			
		}
		return resp;
	}
	
	private Response sendGenericRequest(String restEndPointUrl, Object requestEntity, MultivaluedMap<String,Object> headers) throws Exception {
		WebTarget target = prepareWebTarget(restEndPointUrl);
		
		Invocation.Builder builder = null;
		if(requestEntity instanceof GenericEntity){
			if (((GenericEntity)requestEntity).getEntity() instanceof MultipartRelatedOutput){
				builder = target.request(MediaType.MULTIPART_FORM_DATA_TYPE).header("Accept", mediaTypeStr);
				if(headers!=null){
					builder = builder.headers(headers);
				}
				@SuppressWarnings("unchecked")
				GenericEntity<MultipartRelatedOutput>multipartEntity = (GenericEntity<MultipartRelatedOutput>) requestEntity;
				return builder.post(Entity.entity(multipartEntity , "multipart/related"));
			}else if(((GenericEntity)requestEntity).getEntity() instanceof MultipartFormDataOutput){
				builder = target.request(MediaType.MULTIPART_FORM_DATA_TYPE).header("Accept", mediaTypeStr);
				if(headers!=null){
					builder = builder.headers(headers);
				}
				@SuppressWarnings("unchecked")
				GenericEntity<MultipartFormDataOutput>multipartEntity = (GenericEntity<MultipartFormDataOutput>) requestEntity;
				return builder.post(Entity.entity(multipartEntity , MediaType.MULTIPART_FORM_DATA_TYPE));
			}else{
				return null;
			}
		}
		//in case the custom headers includes Content-Type, just overwrite it 
		else{
			String contentTypeHeader = null;
			if(headers != null){
				contentTypeHeader = (String) headers.getFirst(CONTENT_TYPE);
			}
			builder = target.request(contentTypeHeader!= null ? contentTypeHeader : mediaTypeStr);
		
			if(headers != null){
				builder = builder.headers(headers);
			}
			
			if(contentTypeHeader != null && headers != null && !headers.containsKey(ACCEPT)){
				return builder.header(ACCEPT, mediaTypeStr).post(Entity.entity(requestEntity , contentTypeHeader));
			}else if (headers != null && !headers.containsKey(ACCEPT)){
				return builder.header(ACCEPT, mediaTypeStr).post(Entity.entity(requestEntity , mediaType));
			}else{
				return builder.post(contentTypeHeader != null ? Entity.entity(requestEntity , contentTypeHeader) : Entity.entity(requestEntity , mediaType));
			}
		}
	}

	
	private static final String RESTFUL_REQUEST_FORMAT = "RESTFUL_REQUEST_FORMAT";
	private static final String RESTFUL_RESPONSE_FORMAT = "RESTFUL_RESPONSE_FORMAT";
}
