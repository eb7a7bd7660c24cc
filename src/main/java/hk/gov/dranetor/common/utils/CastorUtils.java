package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.logging.Logger;
import hk.gov.dranetor.common.types.IErrorCodes;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
  * CastorUtils
  * 
  * This is the helper class for converting XML to JavaBean.
  * 
  */

public class CastorUtils {
  // the filename of mapping
  public static final String CASTOR_MAPPING_FILE = "mapping.xml";
  // the property name of mapping
  public static final String CASTOR_MAPPING_FILE_NAME_PROP = "CASTOR_MAPPING_FILE_NAME";
  
  /**
   * Generate Castor XML from object
   * @param object The object to handle
   * @param mappingFileName  The filename of the mapping file
   * @return Node The XML node
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static Element java2Xml(Object object, String mappingFileName)
      throws IOException, ApplicationException {
    // Relative names resolve against the JVM working directory, not the classpath; the other
    // String-taking overloads below convert the same way.
    File file = new File(mappingFileName);
    return java2Xml(object, file.toURI().toURL());
  } 
  
  /**
   * Generate Castor XML from object
   * @param object The object to handle
   * @param mappingURL The mapping URL
   * @return Node The XML node
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
    
  public static Element java2Xml(Object object, URL mappingURL)
      throws IOException, ApplicationException {
    Document xmlDom = null;

    try {
      //create the mapping object based the mapping file
      Mapping mapping = new Mapping();
      // The mapping is loaded again on every call and nothing is cached, so edits to the mapping
      // file take effect on the next call.
      mapping.loadMapping(mappingURL);
      
      //marshal the object to an xml DOM document
      xmlDom = XmlUtils.createDomDocument();
      // Binding the Marshaller to xmlDom makes it write its output into that document, which is
      // why the document element can be returned afterwards.
      Marshaller marshaller = new Marshaller(xmlDom);
      marshaller.setMapping(mapping);
      marshaller.marshal(object);
      
    } catch (MarshalException me) {
      // Only the message text is kept; the original exception is not attached as a cause.
      throw new ApplicationException(me.toString());
    } catch (ValidationException ve) {       
      throw new ApplicationException(ve.toString());
    } catch (MappingException me) {     
      throw new ApplicationException(me.toString());
    }

    // The returned element still belongs to xmlDom; createMsgWithBody relies on this to get the
    // whole document back through getOwnerDocument.
    return xmlDom.getDocumentElement();
  }
  
  /**
   * Generate object from Castor XML
   * @param node The XML node
   * @param mappingFileName The mapping file name
   * @return The result object
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static Object soap2Java(SOAPElement node, String mappingFileName)
      throws IOException, ApplicationException {
    File file = new File(mappingFileName);
    return soap2Java(node, file.toURI().toURL());
  }
  
  /**
   * Generate object from Castor XML
   * @param node The XML node
   * @return The result object
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
    
  public static Object soap2Java(SOAPElement node)
      throws IOException, ApplicationException {
    URL url = getMapping();
    return soap2Java(node, url);
  }
  
  /**
   * Generate object from Castor XML
   * @param node The XML node
   * @param mappingURL The mapping URL
   * @return The result object
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static Object soap2Java(SOAPElement node, URL mappingURL)
      throws IOException, ApplicationException {
    // The XML text is the element serialized as a DOM node.
    try {
      return string2Java(XmlUtils.DOMtoString(node), mappingURL);
    } catch (TransformerException te) {
      throw new ApplicationException(te.toString());
    }
  }
    
  /**
   * Generate object from castor XML
   * @param xmlStr The XML as string object
   * @param mappingFileName the name of the mapping file
   * @return the result object
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static Object string2Java(String xmlStr, String mappingFileName)
      throws IOException, ApplicationException {
    File file = new File(mappingFileName);
    return string2Java(xmlStr, file.toURI().toURL());
  }
    
  /**
   * Generate object from castor XML
   * @param xmlStr The XML as string object
   * @param mappingURL The mapping URL
   * @return the result object
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static Object string2Java(String xmlStr, URL mappingURL)
      throws IOException, ApplicationException {
    Object obj = null;

    try {
      //create the mapping object based the mapping file

      Mapping mapping = new Mapping();
      // Mapping errors and unmarshalling errors both end up as ApplicationException; the two
      // cannot be told apart except by message text.
      mapping.loadMapping(mappingURL);
      
      //create the unmarshaller based the configuration of the mapping
      
      Unmarshaller unmarshaller = new Unmarshaller();
      unmarshaller.setMapping(mapping);
      
      //unmarshal the xml string to an object
      obj = unmarshaller.unmarshal(new StringReader(xmlStr));
 
    } catch (MarshalException me) {
      throw new ApplicationException(me.toString());
    } catch (ValidationException ve) {       
      throw new ApplicationException(ve.toString());
    } catch (MappingException me) {     
      throw new ApplicationException(me.toString());
    }

    return obj;
  }

  /**
   * Create SOAP message
   * @param obj The object for constructing message
   * @return SOAPMessage The created SOAP message
   * @throws SOAPException If any SOAP related errors occur. 
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static SOAPMessage createMsgWithBody(Object obj)
      throws SOAPException, IOException, ApplicationException {
    // The mapping comes from the classpath resource named by CASTOR_MAPPING_FILE; when it is
    // absent, getMapping throws before any message is created.
    URL mappingURL = getMapping();
    return createMsgWithBody(obj, mappingURL);
  }

  /**
   * Create SOAP message
   * @param obj The object for constructing message
   * @param mappingFileName The filename of the mapping file
   * @return SOAPMessage The created SOAP message
   * @throws SOAPException If any SOAP related errors occur. 
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static SOAPMessage createMsgWithBody(Object obj, String mappingFileName)
      throws SOAPException, IOException, ApplicationException {
    File file = new File(mappingFileName);
    return createMsgWithBody(obj, file.toURI().toURL());
  }
    
  /**
   * Create SOAP message
   * @param obj The object for constructing message
   * @param mappingURL URL of the mapping file
   * @return SOAPMessage The created SOAP message
   * @throws SOAPException If any SOAP related errors occur. 
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static SOAPMessage createMsgWithBody(Object obj, URL mappingURL)
      throws SOAPException, IOException, ApplicationException {
    SOAPMessage soapMsg = SoapUtils.emptyMessage();
    return createMsgWithBody(soapMsg, obj, mappingURL);
  }
  
  /**
   * Create SOAP message
   * @param soapMsg The SOAP message for Creating
   * @param obj The object for constructing message
   * @param mappingFileName The filename of the mapping file
   * @return SOAPMessage The created SOAP message
   * @throws SOAPException If any SOAP related errors occur. 
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static SOAPMessage createMsgWithBody(SOAPMessage soapMsg, Object obj, String mappingFileName)
      throws SOAPException, IOException, ApplicationException {
    File file = new File(mappingFileName);
    return createMsgWithBody(soapMsg, obj, file.toURI().toURL());
  }
    
  /**
   * Create SOAP message
   * @param soapMsg The SOAP message for Creating
   * @param obj The object for constructing message
   * @param mappingURL URL of the mapping file
   * @return SOAPMessage The created SOAP message
   * @throws SOAPException If any SOAP related errors occur. 
   * @throws IOException If the specified file can not be found. 
   * @throws ApplicationException Generic Application Leve Exception
   */
  
  public static SOAPMessage createMsgWithBody(SOAPMessage soapMsg, Object obj, URL mappingURL)
      throws SOAPException, IOException, ApplicationException {
    SOAPBody soapBody = soapMsg.getSOAPPart().getEnvelope().getBody();
    Element node = java2Xml(obj, mappingURL);
    // The whole owner document goes into the body, so its root element becomes a child of the SOAP
    // body.
    soapBody.addDocument(node.getOwnerDocument());
    SoapUtils.saveMessage(soapMsg);
    return soapMsg;
  }
  
  /**
   * Marshal object according to its class mapping into the body of a new SOAP message.
   * @param obj the object to be marshalled.
   */
  public static SOAPMessage marshal(Object obj) throws ApplicationException {
    try {
    	SOAPMessage soapMsg = SoapUtils.emptyMessage();
    	return marshal(soapMsg, obj);
    } catch (Exception e2) {
      // Any failure is wrapped, including an ApplicationException already raised by the inner
      // marshal, which ends up nested one level deeper.
      throw new ApplicationException(e2);
    }
  }

  /**
   * No mapping file is used here, unlike createMsgWithBody; Castor marshals from the object's
   * class alone, so element names may differ from the mapped form.
   */
  public static SOAPMessage marshal(SOAPMessage soapMessage, Object obj) throws ApplicationException {
    try {
    	// Convert the Castor based Java class to a DOM representation
	    Document doc = XmlUtils.createDomDocument();
	    Marshaller.marshal(obj, doc);
	    // Deep copy the whole document to ensure that owner document can be accessed to
	    Document copy = XmlUtils.copyDOM(doc);
	    SOAPBody soapBody = soapMessage.getSOAPBody();
	    // Add the DOM representation of the object to body of SOAP message
	    soapBody.addDocument(copy);
        return soapMessage;
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new ApplicationException(ex);
    }
  }

  public static Object unmarshal(Class clazz, SOAPElement soapElement) throws ApplicationException {
    try {
      // This is also mapping-free and must match how marshal(SOAPMessage, Object) wrote the
      // object, not the mapping.xml form.
      return Unmarshaller.unmarshal(clazz, soapElement);
    } catch (Exception ex) {
      throw new ApplicationException(ex);
    }
  }

  /**
   * getMapping 
   * To get the castor mapping file
   * 
   * @return URL mapping
   */  
  private static URL getMapping() throws ApplicationException {
    URL mapping = null;
    try {
	    // The lookup uses the system class loader only, so the file must sit at the root of that
	    // classpath. A container or child loader is not searched.
	    mapping = ClassLoader.getSystemResource(CASTOR_MAPPING_FILE);
    } catch (Exception e) {
      m_logger.logError(e.getMessage());
      throw new ApplicationException(e.toString(), e);
    }
  
    // This method never returns null; a missing resource is reported as error code 00010.
    if (mapping == null) {
      throw new ApplicationException(IErrorCodes.GEN_FATAL_NO_CONFIG_FOUND);
    }
  
    return mapping;
  }

	/**
	   * Logger handle
	   */
	  private static Logger m_logger = Logger.getLogger(CastorUtils.class);
}
