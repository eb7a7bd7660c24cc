/*
 * Round-trips the Person bean through CastorUtils in three ways. One goes to a DOM element and
 * back from its string form, using a mapping given as a URL. One goes into and out of a SOAP body,
 * using the mapping as a file path. One marshals and unmarshals with no mapping at all. A mapping
 * that names a class which does not exist must raise ApplicationException both when marshalling
 * and when unmarshalling.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import hk.gov.dranetor.common.exception.ApplicationException;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.xml.soap.SOAPMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class CastorUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The assertions expect this classpath mapping to write age as an attribute and name as a
	 * child element of person.
	 */
	static final URL MAPPING = CastorUtilsTest.class.getResource("/castor-mapping.xml");

	static Person person(String name, int age) {
		Person person = new Person();
		person.setName(name);
		person.setAge(age);
		return person;
	}

	@Test
	public void mapsBeansToXmlAndSoapAndBack() throws Exception {
		Element element = CastorUtils.java2Xml(person("Ann", 42), MAPPING);
		assertEquals("person", element.getTagName());
		assertEquals("42", element.getAttribute("age"));
		assertEquals("Ann", element.getElementsByTagName("name").item(0).getTextContent());

		Person fromString = (Person) CastorUtils.string2Java(XmlUtils.DOMtoString(element), MAPPING);
		assertEquals("Ann", fromString.getName());
		assertEquals(42, fromString.getAge());

		// The SOAP overloads take a file path, so the URL is turned into a File. This works only
		// while the resource is a plain file and not inside a jar.
		String mappingFile = new File(MAPPING.toURI()).getPath();
		SOAPMessage msg = CastorUtils.createMsgWithBody(person("Bo", 7), mappingFile);
		Person fromSoap = (Person) CastorUtils.soap2Java(SoapUtils.getFirstBodyElement(msg), mappingFile);
		assertEquals("Bo", fromSoap.getName());
		assertEquals(7, fromSoap.getAge());
	}

	@Test
	public void marshalsWithoutAMapping() throws Exception {
		SOAPMessage msg = CastorUtils.marshal(person("Cy", 3));
		Person back = (Person) CastorUtils.unmarshal(Person.class, SoapUtils.getFirstBodyElement(msg));
		assertEquals("Cy", back.getName());
		assertEquals(3, back.getAge());
	}

	@Test
	public void badMappingFileGivesApplicationException() throws Exception {
		File bad = tmp.newFile("bad-mapping.xml");
		// The mapping refers to no.such.Type, so loading it fails before any bean is touched.
		Files.write(bad.toPath(), "<mapping><class name=\"no.such.Type\"/></mapping>".getBytes("UTF-8"));
		try {
			CastorUtils.java2Xml(person("Di", 1), bad.getPath());
			fail();
		} catch (ApplicationException expected) {
		}
		try {
			CastorUtils.string2Java("<person/>", bad.getPath());
			fail();
		} catch (ApplicationException expected) {
		}
	}
}
