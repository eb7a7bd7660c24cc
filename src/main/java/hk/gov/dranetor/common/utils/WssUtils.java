/*
 * Builds and checks WS-Security headers on SAAJ SOAP messages with WSS4J. Each add method packs
 * its arguments into a string-keyed map and resolves a list of actors, falling back to the
 * SOAP-version "next" actor. For each actor it then inserts a fresh wsse:Security header that
 * holds an optional timestamp plus a username token, a signature or an encryption block. Signing
 * and encryption turn the keystore settings into Merlin crypto properties and reuse Crypto objects
 * through a static cache keyed by those properties; an entry is dropped when WSS4J fails with it.
 * verify runs WSSecurityEngine once per verification actor and returns the results keyed by actor.
 */
package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.logging.Logger;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.CryptoFactory;
import org.apache.ws.security.message.WSSecEncrypt;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.apache.ws.security.message.WSSecTimestamp;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.w3c.dom.Document;

/**
 * <strong>ClassName: </strong>WssUtils<br>
 * <strong>Description: </strong>Utils are used for handling WS Security.<br>
 */
public class WssUtils {
    
    // default constant
    /** the default value which is used for generating token. <br> */  
    public static final String DEF_VALUE_TYPE = "SelectAccessToken"; 
    
    /** the default encoding type of generated token. <br> */  
    public static final String DEF_ENCODING_TYPE = "wsse:Base64Binary";
    
    /** the default password type of generated token. <br> */  
    public static final String DEF_PASS_TYPE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";
    
    /** the default boolean flag of timestamp. <br> */  
    public static final boolean DEF_TIMESTAMP = true;
    
    /** the default boolean flag of create-time. <br> */  
    public static final boolean DEF_CREATE = true;
    
    /** the default boolean flag of nonce. <br> */  
    public static final boolean DEF_NONCE = true;
    
    /** the default boolean flag of signing attachment. <br> */  
    public static final boolean DEF_SIGN_ATTACHMENT = false;
    
    /** the default time to live of the timestamp, in seconds. <br> */  
    public static final int DEF_DURATION = 300;
    
    // public methods
    /** the method is used for adding WSS encoded user/password SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssUserPassHeader(SOAPMessage soapMsg, 
                                                   String username, 
                                                   String password) 
        throws ApplicationException, SOAPException 
    {
        // Supplies DEF_PASS_TYPE, the text password profile URI; the overloads below then add the
        // timestamp flag, the 300-second duration and the default actor before building the map.
        return addWssUserPassHeader(soapMsg
                                  , username
                                  , password
                                  , DEF_PASS_TYPE);
    }     
    
    /** the method is used for adding WSS encoded user/password SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssUserPassHeader(SOAPMessage soapMsg, 
                                                   String username, 
                                                   String password, 
                                                   String passwordType) 
        throws ApplicationException, SOAPException 
    {
        // Adds DEF_TIMESTAMP (true), so a timestamp is built into each header unless the caller
        // picks an overload that takes an explicit flag.
        return addWssUserPassHeader(soapMsg
                                  , username
                                  , password
                                  , passwordType
                                  , DEF_TIMESTAMP);
    } 
    
    /** the method is used for adding WSS encoded user/password SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssUserPassHeader(SOAPMessage soapMsg, 
                                                   String username, 
                                                   String password, 
                                                   boolean timestamp) 
        throws ApplicationException, SOAPException 
    {
        // Lets the caller switch the timestamp off while keeping the text password type; the
        // duration still falls back to DEF_DURATION.
        return addWssUserPassHeader(soapMsg
                                  , username
                                  , password
                                  , DEF_PASS_TYPE
                                  , timestamp);
    }
    
    /** the method is used for adding WSS encoded user/password SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssUserPassHeader(SOAPMessage soapMsg, 
                                                   String username, 
                                                   String password, 
                                                   boolean timestamp,
                                                   int duration) 
        throws ApplicationException, SOAPException 
    {
        // When timestamp is false the duration has no effect, because the map-driven builder reads
        // WSU_EXPIRY_PERIOD only while the timestamp flag is on.
        return addWssUserPassHeader(soapMsg
                                  , username
                                  , password
                                  , DEF_PASS_TYPE
                                  , timestamp
                                  , duration);
    }
    
    /** the method is used for adding WSS encoded user/password SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssUserPassHeader(SOAPMessage soapMsg, 
                                                   String username, 
                                                   String password, 
                                                   String passwordType,
                                                   boolean timestamp) 
        throws ApplicationException, SOAPException 
    {
        // Supplies DEF_DURATION, giving the timestamp a time to live of 300 seconds.
        return addWssUserPassHeader(soapMsg
                                  , username
                                  , password
                                  , passwordType
                                  , timestamp
                                  , DEF_DURATION);
    }

    /** the method is used for adding WSS encoded user/password SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssUserPassHeader(SOAPMessage soapMsg, 
                                                   String username, 
                                                   String password, 
                                                   String passwordType,
                                                   boolean timestamp,
                                                   int duration) 
        throws ApplicationException, SOAPException 
    {
        // The default actor depends on the envelope's SOAP version, so SOAP 1.1 and SOAP 1.2
        // messages each get the matching "next" actor or role URI.
        return addWssUserPassHeader(soapMsg
                                  , username
                                  , password
                                  , passwordType
                                  , timestamp
                                  , duration
                                  , getDefActor(soapMsg));
    }
    
    /**
     * Fully explicit form that writes each argument under the key the map overload reads. A caller
     * that builds its own map must use these same key names.
     */
    public static SOAPMessage addWssUserPassHeader(SOAPMessage soapMsg, 
                                                   String username, 
                                                   String password, 
                                                   String passwordType,
                                                   boolean timestamp,
                                                   int duration,
                                                   String actor) 
        throws ApplicationException, SOAPException 
    {
        Map inMap = new HashMap();
        inMap.put("WSS_USERNAME", username);
        inMap.put("WSS_PASSWORD", password);
        inMap.put("WSS_TYPE", passwordType);
        inMap.put("WSU_EXPIRY_FLAG", timestamp);
        // Integer is one of the two types the reader accepts for the period (Integer or String); a
        // value of any other type is ignored and 300 seconds is used.
        inMap.put("WSU_EXPIRY_PERIOD", new Integer(duration));
        // A single actor string is stored; getActor turns WSS_ACTOR_LIST into a list through
        // PropertiesUtils.getProperties and adds the default actor only when that list is empty.
        inMap.put("WSS_ACTOR_LIST", actor);
        
        return addWssUserPassHeader(soapMsg, inMap);
    }
    
    /**
     * Map-driven entry point that resolves the actors, edits the envelope in place and returns the
     * same message object it was given.
     */
    public static SOAPMessage addWssUserPassHeader(SOAPMessage soapMsg, 
                                                   Map inMap) 
        throws ApplicationException, SOAPException
    {
        // getActor appends the default actor whenever WSS_ACTOR_LIST yields nothing, so this list
        // always has at least one entry and the header loop runs at least once.
        List actorList = getActor(soapMsg, inMap);
        SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
        
        addWssUserPassHeader(soapEnv, inMap, actorList);
        
        return soapMsg;
    }
    
    /**
     * Core username-token builder that writes one wsse:Security header per entry in actorList,
     * each with an optional timestamp and a UsernameToken. It edits the envelope's owner DOM
     * Document directly and returns the envelope it was given. actorList must not be null, since
     * its size is read without a check.
     */
    public static SOAPEnvelope addWssUserPassHeader(SOAPEnvelope soapEnv, 
                                                    Map inMap,
                                                    List actorList) 
        throws ApplicationException, SOAPException 
    {
        // This public overload can be called directly with a caller-built actor list, which skips
        // the map-reading path, so the map is checked here.
        if (inMap == null)
            throw new ApplicationException("inMap cannot be null.");
        
        Document procDoc = soapEnv.getOwnerDocument();
                
        String username = ClassUtil.getString(inMap.get("WSS_USERNAME"));
        String password = ClassUtil.getString(inMap.get("WSS_PASSWORD"));
        
        // Created and Nonce elements are on by default through DEF_CREATE and DEF_NONCE. To leave
        // either out, set WSS_CREATE_FLAG or WSS_NONCE_FLAG to a false value.
        boolean createFlag = ClassUtil.getBoolean(ClassUtil.getString(inMap.get("WSS_CREATE_FLAG")), DEF_CREATE,true);
        boolean nonceFlag = ClassUtil.getBoolean(ClassUtil.getString(inMap.get("WSS_NONCE_FLAG")), DEF_NONCE,true);
        boolean timestamp = ClassUtil.getBoolean(ClassUtil.getString(inMap.get("WSU_EXPIRY_FLAG")), DEF_TIMESTAMP,true);
        
        // Duration starts at 300 and is overridden only when the timestamp is on and
        // WSU_EXPIRY_PERIOD is an Integer or a String. For example, Integer 600 gives 600, while a
        // Long 600 fails the instanceof test and leaves 300.
        int duration = DEF_DURATION;
        if (timestamp) {
        	Object duObj = inMap.get("WSU_EXPIRY_PERIOD");
        	if (duObj != null)
        		if (duObj instanceof Integer || duObj instanceof String)
        			duration = ClassUtil.getInteger(duObj);
        }         
        	
        // Only the two WSS4J password types are kept. PASSWORD_DIGEST and PASSWORD_TEXT pass
        // through unchanged, and any other value, including null or a misspelt URI, becomes
        // PASSWORD_TEXT.
        String passwordType = ClassUtil.getString(inMap.get("WSS_TYPE"));
        if (!WSConstants.PASSWORD_DIGEST.equals(passwordType))
            if (!WSConstants.PASSWORD_TEXT.equals(passwordType))
                passwordType = WSConstants.PASSWORD_TEXT;

        // The loop variables are declared once, but each pass creates a new header, timestamp
        // builder and token builder, so nothing is shared between actors.
        int i = 0;
        int size = actorList.size();
        Object actor = null;
        WSSecTimestamp tsBuilder = null;
        WSSecUsernameToken builder = null;
        for (i = 0;i < size;i++) {
            actor = actorList.get(i);
        	
	        WSSecHeader wssHeader = new WSSecHeader();
	        // mustUnderstand is set to false, so a receiver that does not process this header is
	        // not obliged to fault on it.
	        wssHeader.setMustUnderstand(false);
	        // A null entry in the actor list gives a header with no actor set; any other object is
	        // used through its toString.
	        if (actor == null) {
	        	wssHeader.setActor(null);
	        } else {
	        	wssHeader.setActor(actor.toString());
	        }
	        
	        try {
	        	// The Security header must exist in the DOM before the timestamp and token
	        	// builders run, because both write into wssHeader. Any failure here is wrapped in
	        	// ApplicationException.
	        	wssHeader.insertSecurityHeader(procDoc);
	        } catch(Exception e) {
	            throw new ApplicationException(e);
	        }
	        
	        if (timestamp) {
	        	tsBuilder = new WSSecTimestamp();
	        	// The time to live comes from duration, in seconds; for example, 300 produces an
	        	// Expires time five minutes after Created.
	        	tsBuilder.setTimeToLive(duration);
	        	tsBuilder.build(procDoc, wssHeader);
	        }
	        // A new token builder is created for each actor, and every actor's header receives the
	        // same username and password.
	        builder = new WSSecUsernameToken();
	        builder.setUserInfo(username,password);
	        builder.setPasswordType(passwordType);
	        if (createFlag)
	            builder.addCreated();
	        if (nonceFlag)
	            builder.addNonce();
	        // build writes the token into this actor's header inside procDoc; the method's result
	        // is the modified DOM, not a return value.
	        builder.build(procDoc, wssHeader);
        }

        return soapEnv;
     } 
    
    /** the method is used for adding WSS certificate signature SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssCertHeader(SOAPMessage soapMsg, 
                                               String keyStoreFile,                                              
                                               String keyStorePass, 
                                               String keyStoreType) 
        throws ApplicationException, SOAPException 
    {
        // Passes a null alias. When the map is read, an empty alias is replaced by the first
        // key-entry alias in the keystore, found through getFirstAlias.
        return addWssCertHeader(soapMsg
                                  , keyStoreFile                                   
                                  , keyStorePass
                                  , keyStoreType
                                  , null);
    }     
    
    /** the method is used for adding WSS certificate signature SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssCertHeader(SOAPMessage soapMsg, 
                                               String keyStoreFile,                                               
                                               String keyStorePass, 
                                               String keyStoreType,
                                               String keyStoreAlias)
        throws ApplicationException, SOAPException 
    {
        // Passes a null alias password, which is later replaced by the keystore password.
        return addWssCertHeader(soapMsg
                                  , keyStoreFile                                   
                                  , keyStorePass
                                  , keyStoreType
                                  , keyStoreAlias
                                  , null);
    } 
    
    /** the method is used for adding WSS certificate signature SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssCertHeader(SOAPMessage soapMsg, 
                                               String keyStoreFile,                                               
                                               String keyStorePass, 
                                               String keyStoreType,
                                               String keyStoreAlias,
                                               String aliasPass) 
        throws ApplicationException, SOAPException 
    {
        // Timestamp is on by default, as on the username-token path.
        return addWssCertHeader(soapMsg
                                  , keyStoreFile                                   
                                  , keyStorePass
                                  , keyStoreType
                                  , keyStoreAlias
                                  , aliasPass
                                  , DEF_TIMESTAMP);
    } 
    
    /** the method is used for adding WSS certificate signature SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssCertHeader(SOAPMessage soapMsg, 
                                               String keyStoreFile,                                               
                                               String keyStorePass, 
                                               String keyStoreType,
                                               String keyStoreAlias,
                                               String aliasPass,
                                               boolean timestamp) 
        throws SOAPException, ApplicationException 
    {
        // Supplies DEF_DURATION, so the timestamp lives 300 seconds.
        return addWssCertHeader(soapMsg
                                  , keyStoreFile                                   
                                  , keyStorePass
                                  , keyStoreType
                                  , keyStoreAlias
                                  , aliasPass
                                  , timestamp
                                  , DEF_DURATION);
    } 
    
    /** the method is used for adding WSS certificate signature SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssCertHeader(SOAPMessage soapMsg, 
                                               String keyStoreFile,                                               
                                               String keyStorePass, 
                                               String keyStoreType,
                                               String keyStoreAlias,
                                               String aliasPass,
                                               boolean timestamp,
                                               int duration) 
        throws ApplicationException, SOAPException 
    {
        // Passes null as the provider name. With no provider, getFirstAlias calls the one-argument
        // KeyStore.getInstance and no provider property is put into the Merlin settings.
        return addWssCertHeader(soapMsg
                                  , keyStoreFile ,
                                  null                                   
                                  , keyStorePass
                                  , keyStoreType
                                  , keyStoreAlias
                                  , aliasPass
                                  , timestamp
                                  , duration
                                  , getDefActor(soapMsg));
    }
    
    /**
     * Passes the same provider name into both the keystore-provider and certificate-provider slots
     * of the eleven-argument form.
     */
    public static SOAPMessage addWssCertHeader(SOAPMessage soapMsg, 
                                               String keyStoreFile,
                                               String providerName,                                               
                                               String keyStorePass, 
                                               String keyStoreType,
                                               String keyStoreAlias,
                                               String aliasPass,
                                               boolean timestamp,
                                               int duration,
                                               String actor) 
        throws ApplicationException, SOAPException 
    {
        return addWssCertHeader(soapMsg
                                  , keyStoreFile 
                                  , providerName ,                                  
                                  keyStorePass
                                  , keyStoreType
                                  , keyStoreAlias
                                  , aliasPass
                                  , providerName 
                                  , timestamp
                                  , duration
                                  , actor);
    }
    
    /**
     * Converts the arguments into the keys read by the map overload. Timestamp is stored as a
     * Boolean and duration as an Integer, so both pass the type checks made when the map is read.
     */
    public static SOAPMessage addWssCertHeader(SOAPMessage soapMsg, 
                                               String keyStoreFile,
                                               String keyStoreProviderName,                                               
                                               String keyStorePass, 
                                               String keyStoreType,
                                               String keyStoreAlias,
                                               String aliasPass,
                                               String certProviderName,
                                               boolean timestamp,
                                               int duration,
                                               String actor) 
        throws ApplicationException, SOAPException 
    {
        Map inMap = new HashMap();
        inMap.put("WSS_KEY_STORE_PASSWORD", keyStorePass);
        inMap.put("WSS_PRIVATE_KEY_ALIAS", keyStoreAlias);
        inMap.put("WSS_KEY_STORE_FILE_NAME", keyStoreFile);
        inMap.put("WSS_KEY_STORE_TYPE", keyStoreType);
        inMap.put("WSS_PRIVATE_KEY_PASSWORD", aliasPass);
        inMap.put("WSS_KEY_STORE_PROVIDER", keyStoreProviderName);
        inMap.put("WSS_KEY_STORE_PROVIDER", certProviderName);
        inMap.put("WSS_ACTOR_LIST", actor);
        inMap.put("WSU_EXPIRY_FLAG", timestamp);
        inMap.put("WSU_EXPIRY_PERIOD", new Integer(duration));
        
        return addWssCertHeader(soapMsg, inMap);
    }
    
    /**
     * Builds Merlin crypto properties from the same keys and with the same fallbacks as the
     * signing path. The keystore is opened only when the alias must be looked up. The keystore
     * file, password and type must be non-null, because Properties rejects null values with
     * NullPointerException.
     */
    public static Properties createMerlin(Map inMap) 
        throws ApplicationException
    {
    	String keyStoreFile = ClassUtil.getString(inMap.get("WSS_KEY_STORE_FILE_NAME"));
        String keyStoreProviderName = ClassUtil.getString(inMap.get("WSS_KEY_STORE_PROVIDER"));
        String keyStorePass = ClassUtil.getString(inMap.get("WSS_KEY_STORE_PASSWORD"));
        String keyStoreType = ClassUtil.getString(inMap.get("WSS_KEY_STORE_TYPE"));
        String keyStoreAlias = ClassUtil.getString(inMap.get("WSS_PRIVATE_KEY_ALIAS"));
        String aliasPass = ClassUtil.getString(inMap.get("WSS_PRIVATE_KEY_PASSWORD"));
        String certProviderName = ClassUtil.getString(inMap.get("WSS_KEY_STORE_PROVIDER"));

        // A blank value counts as missing: an alias password of "  " is replaced by the keystore
        // password, so a key that shares the store password needs no separate setting.
        if (aliasPass == null || "".equals(aliasPass.trim()))
        	aliasPass = keyStorePass;  
        
        // Looking up the alias opens the keystore, which throws ApplicationException if the file,
        // password or type is wrong, or if the keystore has no aliases.
        if (keyStoreAlias == null || "".equals(keyStoreAlias.trim()))
        	keyStoreAlias = getFirstAlias(keyStoreFile
        								, keyStorePass
        								, keyStoreType
        								, keyStoreProviderName);

        Properties merlinProp = new Properties();
        // Names WSS4J's Merlin class as the Crypto implementation that CryptoFactory will create
        // from these properties.
        merlinProp.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");        
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.file", keyStoreFile);       
        // The provider properties are set only when given, because Properties cannot hold null
        // values; without a name the property is simply absent.
        if (keyStoreProviderName != null)
        	merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.provider", keyStoreProviderName);        
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", keyStorePass);        
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", keyStoreType);
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.alias", keyStoreAlias);
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.alias.password", aliasPass);
        if (certProviderName != null)
        	merlinProp.setProperty("org.apache.ws.security.crypto.merlin.cert.provider", certProviderName);
        
        return merlinProp;
    }
    
    /**
     * Calls SoapUtils.properties2SOAP once for each of eight client-authentication setting names,
     * passing the message and the given properties.
     */
    public static void addSSLClientAuth(SOAPMessage soapMsg, Properties properties) 
        throws SOAPException
    {
    	SoapUtils.properties2SOAP(soapMsg, properties, "AUTH_TYPE");
    	SoapUtils.properties2SOAP(soapMsg, properties, "KEY_STORE_FILE_NAME");    	
    	SoapUtils.properties2SOAP(soapMsg, properties, "KEY_STORE_PASSWORD");    	
    	SoapUtils.properties2SOAP(soapMsg, properties, "KEY_STORE_TYPE");
    	SoapUtils.properties2SOAP(soapMsg, properties, "KEY_STORE_PROVIDER");
    	SoapUtils.properties2SOAP(soapMsg, properties, "KEY_STORE_ALGORITHM");
    	SoapUtils.properties2SOAP(soapMsg, properties, "KEY_ALIAS");  
    	SoapUtils.properties2SOAP(soapMsg, properties, "KEY_ALIAS_PASSWORD");
    }
    
    /**
     * Does the same for seven trust-store and SSL handshake setting names.
     */
    public static void addSSLInfo(SOAPMessage soapMsg, Properties properties) 
        throws SOAPException
    {
    	SoapUtils.properties2SOAP(soapMsg, properties, "SSL_HANDSHAKE_HOSTNAME_VERIFICATION");
    	SoapUtils.properties2SOAP(soapMsg, properties, "SSL_PROTOCOL");
    	SoapUtils.properties2SOAP(soapMsg, properties, "TRUST_STORE_FILE_NAME");    	
    	SoapUtils.properties2SOAP(soapMsg, properties, "TRUST_STORE_PASSWORD");    	
    	SoapUtils.properties2SOAP(soapMsg, properties, "TRUST_STORE_PROVIDER");
    	SoapUtils.properties2SOAP(soapMsg, properties, "TRUST_STORE_TYPE");
    	SoapUtils.properties2SOAP(soapMsg, properties, "TRUST_STORE_ALGORITHM");
    }
    
    /** the method is used for adding WSS encoded certificated SOAP header into SOAP. <br> */  
    public static SOAPMessage addWssCertHeader(SOAPMessage soapMsg, 
                                               Map inMap) 
        throws ApplicationException, SOAPException
    {
        // Actors are resolved the same way as for username tokens, so at least the default actor
        // is present.
        List actorList = getActor(soapMsg, inMap);
        SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
        
        addWssCertHeader(soapEnv, inMap, actorList);
        
        return soapMsg;
    } 
    
    /** the method is used for adding WSS encoded certificated SOAP header into SOAP. <br> */  
    public static SOAPEnvelope addWssCertHeader(SOAPEnvelope soapEnv, 
                                                Map inMap,
                                                List actorList) 
        throws ApplicationException, SOAPException 
    {
        // The body is signed unless WSS_SIGN_BODY_FLAG is exactly "N"; null, "n" or "no" all still
        // sign it. The digest and signature algorithms are optional and are applied only when not
        // blank.
        String signBodyFlag = ClassUtil.getString(inMap.get("WSS_SIGN_BODY_FLAG"));
        String digestAlgo = ClassUtil.getString(inMap.get("WSS_DIGEST_ALGORITHM"));
        String signatureAlgo = ClassUtil.getString(inMap.get("WSS_SIGNATURE_ALGORITHM"));
        
        String keyStoreFile = ClassUtil.getString(inMap.get("WSS_KEY_STORE_FILE_NAME"));
        String keyStoreProviderName = ClassUtil.getString(inMap.get("WSS_KEY_STORE_PROVIDER"));
        String keyStorePass = ClassUtil.getString(inMap.get("WSS_KEY_STORE_PASSWORD"));
        String keyStoreType = ClassUtil.getString(inMap.get("WSS_KEY_STORE_TYPE"));
        String keyStoreAlias = ClassUtil.getString(inMap.get("WSS_PRIVATE_KEY_ALIAS"));
        String aliasPass = ClassUtil.getString(inMap.get("WSS_PRIVATE_KEY_PASSWORD"));
        String certProviderName = ClassUtil.getString(inMap.get("WSS_KEY_STORE_PROVIDER"));

        // These fallbacks match createMerlin, so for the same map both methods produce equal
        // property sets.
        if (aliasPass == null || "".equals(aliasPass.trim()))
        	aliasPass = keyStorePass;  
        
        if (keyStoreAlias == null || "".equals(keyStoreAlias.trim()))
        	keyStoreAlias = getFirstAlias(keyStoreFile
        								, keyStorePass
        								, keyStoreType
        								, keyStoreProviderName);

        // Properties is a Hashtable, so property sets with equal entries are equal keys in
        // m_cryptoCache; repeated calls with the same keystore settings therefore share one
        // Crypto.
        Properties merlinProp = new Properties();
        merlinProp.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");        
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.file", keyStoreFile);       
        if (keyStoreProviderName != null)
        	merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.provider", keyStoreProviderName);        
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", keyStorePass);        
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", keyStoreType);
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.alias", keyStoreAlias);
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.alias.password", aliasPass);
        if (certProviderName != null)
        	merlinProp.setProperty("org.apache.ws.security.crypto.merlin.cert.provider", certProviderName);
        
        Document procDoc = soapEnv.getOwnerDocument();
        
        Object tsObj = inMap.get("WSU_EXPIRY_FLAG");
        // Here the raw map value goes straight to the two-argument getBoolean, and DEF_TIMESTAMP
        // (true) applies when the key is absent.
        boolean timestamp = ClassUtil.getBoolean(tsObj, DEF_TIMESTAMP);
        
        int duration = DEF_DURATION;
        // Same duration rule as the username path: only an Integer or String period replaces the
        // 300-second default, and only when the timestamp is on.
        if (timestamp) {
	        Object duObj = inMap.get("WSU_EXPIRY_PERIOD"); 
	        if (duObj != null)
	        	if (duObj instanceof Integer || duObj instanceof String)
	        		duration = ClassUtil.getInteger(duObj);
        }
        
        // getCryptoFromCache returns null if CryptoFactory throws, because it only prints the
        // stack trace and caches nothing.
        Crypto crypto = getCryptoFromCache(merlinProp);

        // parts lists what is signed, in the order added: an optional STR transform, the body, the
        // timestamp, then every other top-level header. The list is built once and shared by every
        // actor's signature.
        Vector parts = new Vector();
        
        Object strTransObj = inMap.get("STR_TRANSFORM_FLAG");
        boolean isStrTransform = ClassUtil.getBoolean(strTransObj, DEF_STR_TRANSFORM_FLAG);        
        if (isStrTransform) {
            // Added only when STR_TRANSFORM_FLAG is true. DEF_STR_TRANSFORM_FLAG is false, so by
            // default no STRTransform part is listed.
            WSEncryptionPart strPart = new WSEncryptionPart("STRTransform",soapEnv.getNamespaceURI(),"Content");
            parts.add(strPart);
        }
        
        if (!"N".equals(signBodyFlag)) {
                // The body is matched by its own local name and namespace, so both SOAP 1.1 and
                // SOAP 1.2 bodies are found. The encode mode is left null for signature parts.
                WSEncryptionPart encP = new WSEncryptionPart(soapEnv.getBody().getLocalName(),soapEnv.getBody().getNamespaceURI(),null);
                parts.add(encP);
        }
        
        if (timestamp) {
            // The timestamp element does not exist yet. It is created in the loop before build
            // runs, and build is where the parts list is applied.
            WSEncryptionPart encP = new WSEncryptionPart("Timestamp",
                                                         "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
                                                         null);
            parts.add(encP);
        } 
        
	    // Adds every other top-level header element to the signature and skips only wsse:Security
	    // headers, such as one written earlier by addWssUserPassHeader. The header children are
	    // read before this method inserts its own Security headers, so those are not in the scan
	    // either.
	    Iterator it = soapEnv.getHeader().getChildElements();
	    SOAPElement soapElement = null;
	    while (it.hasNext()) {
	    	Object child = it.next();
	    	// Text and other non-element nodes in the header are skipped.
	    	if (!(child instanceof SOAPElement))
	    		continue;
	    	soapElement = (SOAPElement)child;
	    	if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd".equals(soapElement.getElementName().getURI()) &&
	    		"Security".equals(soapElement.getElementName().getLocalName()))
	    		continue;
	    	WSEncryptionPart encP = new WSEncryptionPart(soapElement.getElementName().getLocalName(),
                    soapElement.getElementName().getURI(),null);
	    	parts.add(encP);	        	
	    }
        
        // Maps the WSS_KEY_IDENTIFIER_TYPE names to WSS4J constants. Any other value, including
        // null, keeps BST_DIRECT_REFERENCE, which references a BinarySecurityToken carrying the
        // certificate.
        int keyIdentifierType = WSConstants.BST_DIRECT_REFERENCE;
        String keyId = ClassUtil.getString(inMap.get("WSS_KEY_IDENTIFIER_TYPE"));
        if ("ISSUER_SERIAL".equals(keyId))
            keyIdentifierType = WSConstants.ISSUER_SERIAL;
        else
            if ("X509_KEY_IDENTIFIER".equals(keyId))
                keyIdentifierType = WSConstants.X509_KEY_IDENTIFIER;
            else
                if ("SKI_KEY_IDENTIFIER".equals(keyId))
                    keyIdentifierType = WSConstants.SKI_KEY_IDENTIFIER;
                else
                    keyIdentifierType = WSConstants.BST_DIRECT_REFERENCE;
   
        
        try {
            int i = 0;
            int size = actorList.size();
            Object actor = null;
            WSSecTimestamp tsBuilder = null;
            WSSecSignature builder = null;
           
	        // Each actor gets its own Security header, timestamp and signature, all over the same
	        // parts and using the one Crypto.
	        for (i = 0;i < size;i++) {
	            actor = actorList.get(i);
	        
		        WSSecHeader wssHeader = new WSSecHeader();
		        wssHeader.setMustUnderstand(false);
		        if (actor == null) {
		        	wssHeader.setActor(null);
		        } else {
		        	wssHeader.setActor(actor.toString());
		        }
		        
				// Unlike the username path, a failure here is not wrapped at this point; a
				// WSSecurityException is handled by the catch below.
				wssHeader.insertSecurityHeader(procDoc);
				                                      
				if (timestamp) {
					tsBuilder = new WSSecTimestamp();
					tsBuilder.setTimeToLive(duration);
				    tsBuilder.build(procDoc, wssHeader);
				}
				
				builder = new WSSecSignature();
				builder.setKeyIdentifierType(keyIdentifierType);
				// Signs with the private key stored under keyStoreAlias, opened with aliasPass.
				builder.setUserInfo(keyStoreAlias,aliasPass);
				if (digestAlgo != null && !"".equals(digestAlgo.trim()))
				    builder.setDigestAlgo(digestAlgo);
				if (signatureAlgo != null && !"".equals(signatureAlgo.trim()))
				    builder.setSignatureAlgorithm(signatureAlgo);			
				builder.setParts(parts);
				// build signs the listed parts in procDoc and puts the signature into this actor's
				// header.
				builder.build(procDoc,crypto,wssHeader); 
	        }
        } catch (WSSecurityException e) {
	        // After a WSSecurityException the Crypto for these properties is removed from the
	        // cache, so the next call with the same settings builds a new one, for example after
	        // the keystore file has been replaced. The exception is then wrapped and thrown.
	        m_logger.logError("General exception raised in addWssCertHeader", e);
	        removeCryptoFromCache(merlinProp);
	        throw new ApplicationException(e);
        } 
        
        return soapEnv;
     }
    
    /**
     * Encrypts the body, the timestamp and the other headers with the per-actor header loop used
     * for signing. It reads its keystore from separate WSS_ENC_ keys, so signing and encryption
     * can use different stores. Only the file, password and type go into the Merlin properties,
     * and all three must be non-null. Unlike the envelope overloads, inMap is not checked for null
     * here.
     */
    public static SOAPMessage addWssEncHeader(SOAPMessage soapMsg, 
                                              Map inMap) 
        throws ApplicationException, SOAPException 
    {
        String keyStoreFile = ClassUtil.getString(inMap.get("WSS_ENC_KEY_STORE_FILE_NAME"));
        String keyStorePass = ClassUtil.getString(inMap.get("WSS_ENC_KEY_STORE_PASSWORD"));
        String keyStoreType = ClassUtil.getString(inMap.get("WSS_ENC_KEY_STORE_TYPE"));
        String keyStoreAlias = ClassUtil.getString(inMap.get("WSS_ENC_PRIVATE_KEY_ALIAS"));
        String aliasPass = ClassUtil.getString(inMap.get("WSS_ENC_PRIVATE_KEY_PASSWORD"));
        // The body is encrypted unless WSS_ENC_BODY_FLAG is exactly "N".
        String encBodyFlag = ClassUtil.getString(inMap.get("WSS_ENC_BODY_FLAG"));
                
        Properties merlinProp = new Properties();
        merlinProp.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.file", keyStoreFile);
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", keyStorePass);
        merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", keyStoreType);
        
        SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
        Document procDoc = soapEnv.getOwnerDocument();
        
        Object tsObj = inMap.get("WSU_EXPIRY_FLAG");
        boolean timestamp = ClassUtil.getBoolean(tsObj, DEF_TIMESTAMP);
        
        int duration = DEF_DURATION;
        if (timestamp) {
	        Object duObj = inMap.get("WSU_EXPIRY_PERIOD"); 
	        if (duObj != null)
	        	if (duObj instanceof Integer || duObj instanceof String)
	        		duration = ClassUtil.getInteger(duObj);
        }
        
        // actor
        List actorList = getActor(soapMsg, inMap);
        // Encryption shares the cache with signing, but its property set has no alias entries. It
        // therefore never equals a signing set, which always has them, so the two Crypto objects
        // stay separate even for the same keystore file.
        Crypto crypto = getCryptoFromCache(merlinProp);  

        Vector parts = new Vector();

        Object strTransObj = inMap.get("STR_TRANSFORM_FLAG");
        boolean isStrTransform = ClassUtil.getBoolean(strTransObj, DEF_STR_TRANSFORM_FLAG);        
        if (isStrTransform) {
            WSEncryptionPart strPart = new WSEncryptionPart("STRTransform",soapEnv.getNamespaceURI(),"Content");
            parts.add(strPart);
        }

        if (!"N".equals(encBodyFlag)) {
                // "Content" mode encrypts the children of an element and keeps the element itself,
                // so the Body element remains in place in the envelope.
                WSEncryptionPart encP = new WSEncryptionPart(soapEnv.getBody().getLocalName(),soapEnv.getBody().getNamespaceURI(),"Content");
                parts.add(encP);
        }
        
        if (timestamp) {
            // The timestamp is also encrypted in Content mode; it exists only after the loop
            // builds it, before build is called.
            WSEncryptionPart encP = new WSEncryptionPart("Timestamp",
                                                         "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
                                                         "Content");
            parts.add(encP);
        }  
        
	    // Scans the headers the same way as signing: every top-level header except wsse:Security
	    // is added, read before the new Security headers are inserted.
	    Iterator it = soapEnv.getHeader().getChildElements();
	    SOAPElement soapElement = null;
	    while (it.hasNext()) {
	    	Object child = it.next();
	    	if (!(child instanceof SOAPElement))
	    		continue;
	    	soapElement = (SOAPElement)child;
	    	if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd".equals(soapElement.getElementName().getURI()) &&
	    		"Security".equals(soapElement.getElementName().getLocalName()))
	    		continue;
	    	WSEncryptionPart encP = new WSEncryptionPart(soapElement.getElementName().getLocalName(),
                    soapElement.getElementName().getURI(),"Content");
	    	parts.add(encP);	        	
	    }
        
        int keyIdentifierType = WSConstants.BST_DIRECT_REFERENCE;
        // Uses its own key, WSS_ENC_KEY_IDENTIFIER_TYPE, with the same name mapping and the same
        // BST_DIRECT_REFERENCE fallback as signing.
        String keyId = ClassUtil.getString(inMap.get("WSS_ENC_KEY_IDENTIFIER_TYPE"));
        if ("ISSUER_SERIAL".equals(keyId))
            keyIdentifierType = WSConstants.ISSUER_SERIAL;
        else
            if ("X509_KEY_IDENTIFIER".equals(keyId))
                keyIdentifierType = WSConstants.X509_KEY_IDENTIFIER;
            else
                if ("SKI_KEY_IDENTIFIER".equals(keyId))
                    keyIdentifierType = WSConstants.SKI_KEY_IDENTIFIER;
                else
                    keyIdentifierType = WSConstants.BST_DIRECT_REFERENCE;
        
        // The symmetric algorithm is AES-128 unless WSS_ENC_ALGORITHM is present.
        String encAlg = WSConstants.AES_128;
        String encAlgStr = ClassUtil.getString(inMap.get("WSS_ENC_ALGORITHM"));
        if (encAlgStr != null)
            encAlg = encAlgStr;

        try {
            int i = 0;
            int size = actorList.size();
            Object actor = null;
            WSSecTimestamp tsBuilder = null;
            WSSecEncrypt builder = null;
           
	        for (i = 0;i < size;i++) {
	            actor = actorList.get(i);
	                
		        WSSecHeader wssHeader = new WSSecHeader();
		        wssHeader.setMustUnderstand(false);
		        if (actor == null) {
		        	wssHeader.setActor(null);
		        } else {
		        	wssHeader.setActor(actor.toString());
		        }
				wssHeader.insertSecurityHeader(procDoc);
				if (timestamp) {
					tsBuilder = new WSSecTimestamp();
					tsBuilder.setTimeToLive(duration);
				    tsBuilder.build(procDoc, wssHeader);
				}
				builder = new WSSecEncrypt();
				// Selects the entry stored under keyStoreAlias in the encryption keystore.
				builder.setUserInfo(keyStoreAlias,aliasPass);
		        builder.setKeyIdentifierType(keyIdentifierType);
		        builder.setSymmetricEncAlgorithm(encAlg);
		        builder.setParts(parts);
		        // build encrypts the listed parts inside procDoc and records the encrypted key in
		        // this actor's header.
		        builder.build(procDoc,crypto,wssHeader); 
	       }
       } catch (WSSecurityException e) {
	        // On failure the encryption Crypto is removed from the cache, matching the signing
	        // path, before the exception is wrapped.
	        m_logger.logError("General exception raised in addWssEncHeader", e);
	        removeCryptoFromCache(merlinProp);
	        throw new ApplicationException(e);
	      } 
                                        
        // Returns the same message object, whose DOM now holds the encrypted content.
        return soapMsg;
    } 
    
    /** the method is used for retrieving the first alias for private key from a keystore. <br> */  
    public static String getFirstAlias(String keyStoreFile,
                                       String keyStorePass,
                                       String keyStoreType)
        throws ApplicationException
    {
        // With no provider name, the one-argument KeyStore.getInstance is used.
        return getFirstAlias(keyStoreFile
                , keyStorePass
                , keyStoreType
                , null);
    }
    
    /** the method is used for retrieving the first alias for private key from a keystore. <br> */  
    public static String getFirstAlias(String keyStoreFile,
                                       String keyStorePass,
                                       String keyStoreType,
                                       String keyStoreProviderName)
        throws ApplicationException
    {
        // Loads the keystore and returns the first alias, in enumeration order, that is a key
        // entry. Every exception while loading is wrapped in ApplicationException.
        FileInputStream fis = null;
        String alias = null;
        try {
            KeyStore keyStore = null;
            // With a provider name, getInstance can fail with NoSuchProviderException; that
            // failure is wrapped by the catch below like any other.
            if (keyStoreProviderName != null)
                keyStore = KeyStore.getInstance(keyStoreType, keyStoreProviderName);
            else
                keyStore = KeyStore.getInstance(keyStoreType);

            fis = new java.io.FileInputStream(keyStoreFile);
            // A null password causes a NullPointerException here, which is caught and wrapped like
            // the other load failures.
            keyStore.load(fis, keyStorePass.toCharArray());
            
            // The scan stops at the first key entry; entries that hold only a certificate do not
            // stop it.
            for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
                alias = (String) e.nextElement();

                if (keyStore.isKeyEntry(alias))
                    break;
            }

        } catch (Exception e) {
                throw new ApplicationException(e);
        } finally {
            // The stream is closed whether or not loading succeeded. Errors from close are ignored
            // so they cannot hide an exception already being thrown.
            if (fis != null)
                try { fis.close(); } catch (Exception e) {;}
        }
        
        // alias remains null only when the keystore lists no aliases at all.
        if (alias == null)
        	throw new ApplicationException("No alias is found in keystore.");
        
        return alias;
    }
        
    /** the method is used for verifying the signature for the SOAPMessage(WS Security). <br> */  
    public static void verify(SOAPMessage soapMsg,
                              String keyStoreFile,
                              String keyStorePass,
                              String keyStoreType) 
        throws Exception
    {
        // Only keystore settings are passed, with no trust store keys. Processing failures reach
        // the caller as exceptions, and so does a message with no security header to verify.
        Map inMap = new HashMap();
        inMap.put("WSS_KEY_STORE_PASSWORD", keyStorePass);
        inMap.put("WSS_KEY_STORE_FILE_NAME", keyStoreFile);
        inMap.put("WSS_KEY_STORE_TYPE", keyStoreType);
        
        // With no verification actor list, verify stores its single result under the null key, so
        // this check looks at that one entry.
        if (verify(soapMsg, inMap).containsValue(null))
        	throw new ApplicationException("No security header is found in the message.");
    }
    
    /** the method is used for verifying the signature for the SOAPMessage(WS Security). <br> 
     *  returns the processing results keyed by actor. <br> */  
    public static Map verify(SOAPMessage soapMsg,
                             Map inMap) 
        throws Exception
    {
        // Verification entry point: each value in outMap is the WSS4J processing result list for
        // one actor's Security header.
        Map outMap = new HashMap();

        String trustStoreFile = ClassUtil.getString(inMap.get("TRUST_STORE_FILE_NAME"));
        String trustStorePass = ClassUtil.getString(inMap.get("TRUST_STORE_PASSWORD"));
        String trustStoreType = ClassUtil.getString(inMap.get("TRUST_STORE_TYPE"));
        String trustStoreProviderName = ClassUtil.getString(inMap.get("TRUST_STORE_PROVIDER"));

        String keyStoreFile = ClassUtil.getString(inMap.get("WSS_KEY_STORE_FILE_NAME"));
        String keyStorePass = ClassUtil.getString(inMap.get("WSS_KEY_STORE_PASSWORD"));
        String keyStoreType = ClassUtil.getString(inMap.get("WSS_KEY_STORE_TYPE"));
        String keyStoreAlias = ClassUtil.getString(inMap.get("WSS_PRIVATE_KEY_ALIAS"));
        String keyStoreAliasPass = ClassUtil.getString(inMap.get("WSS_PRIVATE_KEY_PASSWORD"));
        String keyStoreProviderName = ClassUtil.getString(inMap.get("WSS_KEY_STORE_PROVIDER"));
     
		// A new engine is created on every call, so no processing state carries over between
		// messages.
		WSSecurityEngine secEngine = new WSSecurityEngine();
		// Unlike the add methods, no default actor is added here. An absent
		// XML_SIGNATURE_VERIFICATION_ACTOR_LIST leads to the empty-list branch below.
		List actorList = getVerifyActor(soapMsg, inMap);
        
        // Each setting is added only when present, because Properties rejects null values.
        // Trust-store and keystore entries are independent, and either group may be missing.
        Properties merlinProp = new Properties();
        merlinProp.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
        if (trustStoreFile != null)
                merlinProp.setProperty("org.apache.ws.security.crypto.merlin.truststore.file", trustStoreFile);
        if (trustStorePass != null)
                merlinProp.setProperty("org.apache.ws.security.crypto.merlin.truststore.password", trustStorePass);
        if (trustStoreType != null)
                merlinProp.setProperty("org.apache.ws.security.crypto.merlin.truststore.type", trustStoreType);
        if (trustStoreProviderName != null)
                merlinProp.setProperty("org.apache.ws.security.crypto.merlin.cert.provider", trustStoreProviderName);
        
        if (keyStoreFile != null)        
                merlinProp.setProperty("org.apache.ws.security.crypto.merlin.file", keyStoreFile);
        if (keyStoreProviderName != null)
        	merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.provider", keyStoreProviderName);
        if (keyStorePass != null)        
                merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", keyStorePass);
        if (keyStoreType != null)
                merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", keyStoreType);
        if (keyStoreAlias != null)
                merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.alias",keyStoreAlias);
        if (keyStoreAliasPass != null)
                merlinProp.setProperty("org.apache.ws.security.crypto.merlin.keystore.private.password", keyStoreAliasPass);
        // The Crypto is created directly rather than through the cache, so each verify call loads
        // the stores again.
        Crypto crypto = CryptoFactory.getInstance(merlinProp);
        Document doc = soapMsg.getSOAPPart().getEnvelope().getOwnerDocument();
        
        int i = 0;
        int size = actorList.size();
        Object actor = null;
        List list = null;
        // With no configured actors, the header for the SOAP-version default actor is processed,
        // but its result is stored under the null key. Callers read it with get(null).
        if (size == 0) {
        	list = secEngine.processSecurityHeader(doc, getDefActor(soapMsg), PRIVATE_PASSWORD_FROM_CRYPTO, crypto);
            outMap.put(null, list);
        } else {
	        // Headers are processed one after another against the same DOM. If an actor appears
	        // twice, its later result replaces the earlier one in outMap.
	        for (i = 0;i < size;i++) {
	            actor = actorList.get(i);
	            m_logger.logInfo("Verifying for actor: " + actor);
	           		
	            // A null actor asks the engine for the header that has no actor.
	            if (actor == null) {
	           		list = secEngine.processSecurityHeader(doc, null, PRIVATE_PASSWORD_FROM_CRYPTO, crypto);
	           		outMap.put(actor, list);
	            } else {
	            	list = secEngine.processSecurityHeader(doc, actor.toString(), PRIVATE_PASSWORD_FROM_CRYPTO, crypto);
	                outMap.put(actor, list);
	            }
	        }
        }
	        
        return outMap;
    } 
    
    // private methods for internal usage
    private static Crypto getCryptoFromCache(Properties merlinProps) {
        // Looks up the Crypto for this property set and, on a miss, creates one and stores it. If
        // creation throws, the stack trace is printed, nothing is stored and null is returned, so
        // the next call tries again.
        Crypto crypto = (Crypto) m_cryptoCache.get(merlinProps);
        try {
            if (crypto == null) {
                crypto = CryptoFactory.getInstance(merlinProps);
                m_cryptoCache.put(merlinProps,crypto);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return crypto;
    }
    
    private static void removeCryptoFromCache(Properties merlinProps) {
        // Removes the Crypto for these settings, so the next lookup creates a new one.
        m_cryptoCache.remove(merlinProps);
    }
    
    private static String getDefActor(SOAPMessage soapMsg)
    	throws SOAPException
    {
        SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
        return getDefActor(soapEnv);
    }
    
    private static String getDefActor(SOAPEnvelope soapEnv)
	throws SOAPException
	{
		// Uses the SOAP 1.1 "next" actor URI unless SoapUtils reports "SOAP_VERSION_1_2", in which
		// case the SOAP 1.2 next role constant is used.
		String defActor = "http://schemas.xmlsoap.org/soap/actor/next";
		if ("SOAP_VERSION_1_2".equals(SoapUtils.getSoapVersion(soapEnv)))
			defActor = SOAPConstants.URI_SOAP_1_2_ROLE_NEXT;
		return defActor;
	}
    
    private static List getActor(SOAPMessage soapMsg, Map inMap)
		throws SOAPException
	{
    	SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
		return getActor(soapEnv, inMap);
	}
    
    private static List getActor(SOAPEnvelope soapEnv, Map inMap)
		throws SOAPException
	{
    	// Resolves the default actor first so it can be added when WSS_ACTOR_LIST is empty. This
    	// relies on PropertiesUtils.getProperties returning a list that can be changed.
    	String defActor = getDefActor(soapEnv);
    	List actorList = PropertiesUtils.getProperties(inMap, "WSS_ACTOR_LIST");
    	if (actorList.size() == 0)
    		actorList.add(defActor);
    	return actorList;
	}
    
    private static List getVerifyActor(SOAPMessage soapMsg, Map inMap)
    	throws SOAPException
    {
        SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
        return getVerifyActor(soapEnv, inMap);
    }
    
    private static List getVerifyActor(SOAPEnvelope soapEnv, Map inMap)
    	throws SOAPException
    {    	
    	// Returns whatever list PropertiesUtils builds from XML_SIGNATURE_VERIFICATION_ACTOR_LIST,
    	// with no default added; verify handles the empty case.
    	return PropertiesUtils.getProperties(inMap, "XML_SIGNATURE_VERIFICATION_ACTOR_LIST");
    }
    
    /**
     * Supplies no password, so the crypto takes the private key password from its
     * keystore.private.password property (WSS_PRIVATE_KEY_PASSWORD) when decrypting.
     */
    private static final CallbackHandler PRIVATE_PASSWORD_FROM_CRYPTO = new CallbackHandler() {
        // Leaves every callback unchanged.
        public void handle(Callback[] callbacks) {
        }
    };

    // private member
    private static Map m_clCacheMap = new HashMap();
    
    /** the member is used for logging. <br> */  
    private static Logger m_logger = Logger.getLogger(WssUtils.class);  
    
    /** cache of Crypto instances keyed by their Merlin properties. <br> */  
    private static Map m_cryptoCache = new HashMap();
    
    
    /**
     * Keeps the STRTransform part out of the signing and encryption part lists unless
     * STR_TRANSFORM_FLAG is set to true.
     */
    private static final boolean DEF_STR_TRANSFORM_FLAG = false;
}
