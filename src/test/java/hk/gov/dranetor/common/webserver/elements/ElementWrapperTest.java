/*
 * Exercises CommonBodyBase and CommonHeaderBase through two small subclasses: reading from a SOAP
 * element, validating, and writing back through SoapUtils. Each subclass lists its mandatory
 * fields and its type fields, each paired with a class of allowed constants. The tests expect
 * validation errors by code: 00012 with the field name for a blank mandatory field, 00013 for a
 * value outside the constants, and 00030 with both qualified names when the element read is not
 * the expected one.
 */
package hk.gov.dranetor.common.webserver.elements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.utils.SoapUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

/**
 * Element wrappers as a caller of the library writes them: a body element and a header element.
 */
public class ElementWrapperTest {

	/**
	 * The public constants are the only accepted values for Order's status, so PENDING fails with
	 * 00013.
	 */
	public static class Status {
		public static final String OPEN = "OPEN";
		public static final String CLOSED = "CLOSED";
	}

	public static class Order extends CommonBodyBase {
		public Order() throws SOAPException {
			// Arguments are local name, prefix, namespace; Caller passes the same kinds of values
			// in the reverse order to its base.
			super("Order", "o", "urn:order");
		}

		public String[] getMandatoryFields() {
			return new String[] { "id" };
		}

		public String[] getTypeFields() {
			return new String[] { "status" };
		}

		/**
		 * Pairs by index with getTypeFields, so status is checked against Status.
		 */
		public Class[] getTypeClasses() {
			return new Class[] { Status.class };
		}

		/**
		 * validationNamesTheFailingRule expects isValid to be false once quantity is "0", so this
		 * method takes part in validation.
		 */
		public boolean testQuantity() {
			return !"0".equals(get("quantity"));
		}

		/**
		 * Lets the tests overwrite a field after reading, to break one rule at a time.
		 */
		void put(String name, Object value) {
			set(name, value);
		}
	}

	public static class Caller extends CommonHeaderBase {
		public Caller() {
			super("urn:caller", "c", "Caller");
		}

		public String[] getMandatoryFields() {
			return new String[] { "user" };
		}

		public String[] getTypeFields() {
			// Null type lists: Caller has no type-checked fields.
			return null;
		}

		public Class[] getTypeClasses() {
			return null;
		}
	}

	/**
	 * Two item elements share a name, so the wrapper keeps their values as a list and their sku
	 * attributes as a list of maps in the same order.
	 */
	static final String ORDER = "<o:Order xmlns:o=\"urn:order\"><o:id>1</o:id><o:status>OPEN</o:status>"
			+ "<o:item sku=\"A\">2</o:item><o:item sku=\"B\">3</o:item><o:quantity>5</o:quantity></o:Order>";

	static Order read(SOAPMessage msg) throws Exception {
		Order order = new Order();
		order.read(SoapUtils.getFirstBodyElement(msg));
		return order;
	}

	@Test
	public void readsValidatesAndWritesABodyElement() throws Exception {
		SOAPMessage msg = SoapUtils.generateMessage("", ORDER);
		Order order = read(msg);
		assertEquals("1", order.get("id"));
		assertEquals(Arrays.asList("2", "3"), order.get("item"));
		List attrs = (List) order.getInternalAttrMap().get("item");
		assertEquals("B", ((Map) attrs.get(1)).get("sku"));
		assertTrue(order.isValid());
		assertNull(order.getAppException());
		// Indenting adds whitespace text between elements; the resulting map must equal the
		// unindented one.
		Order indented = read(SoapUtils.generateMessage("", ORDER.replace("><", ">\n  <")));
		assertEquals(order.getInternalMap(), indented.getInternalMap());
		Order blankFirst = read(SoapUtils.generateMessage("", ORDER.replace("<o:item sku=\"A\">2</o:item>", "<o:item sku=\"A\"/>")));
		// An empty item stays in the list as null, keeping values aligned with their attributes.
		assertEquals(Arrays.asList(null, "3"), blankFirst.get("item"));

		// Writing the order into a new message and reading it back must reproduce both the values
		// and the attributes.
		SOAPMessage out = SoapUtils.emptyMessage();
		SoapUtils.addBody(out, order);
		Order again = read(out);
		assertEquals(order.getInternalMap(), again.getInternalMap());
		assertEquals(order.getInternalAttrMap(), again.getInternalAttrMap());
	}

	@Test
	public void validationNamesTheFailingRule() throws Exception {
		Order order = read(SoapUtils.generateMessage("", ORDER));
		// A value of only a space counts as missing, so the mandatory id fails with 00012 and
		// names the field.
		order.put("id", " ");
		assertFalse(order.isValid());
		assertEquals("00012", order.getAppException().getMessage());
		assertArrayEquals(new Object[] { "id" }, order.getAppException().getPara());

		order = read(SoapUtils.generateMessage("", ORDER));
		order.put("status", "PENDING");
		assertFalse(order.isValid());
		assertEquals("00013", order.getAppException().getMessage());

		order = read(SoapUtils.generateMessage("", ORDER));
		order.put("quantity", "0");
		assertFalse(order.isValid());

		try {
			// Reading another element throws at once, giving the expected and actual names as
			// namespace:localName.
			new Order().read(SoapUtils.getFirstBodyElement(SoapUtils.generateMessage("", "<x:Other xmlns:x=\"urn:x\"/>")));
			fail();
		} catch (ApplicationException e) {
			assertEquals("00030", e.getMessage());
			assertArrayEquals(new Object[] { "urn:order:Order", "urn:x:Other" }, e.getPara());
		}
	}

	@Test
	public void readsAndWritesAHeaderElement() throws Exception {
		SOAPMessage msg = SoapUtils.generateMessage("<c:Caller xmlns:c=\"urn:caller\"><c:user>alice</c:user><c:role>admin</c:role></c:Caller>",
				"<b:Req xmlns:b=\"urn:b\"/>");
		Caller caller = new Caller();
		caller.read(SoapUtils.getFirstHeaderElement(msg));
		assertTrue(caller.isValid());

		SOAPMessage out = SoapUtils.emptyMessage();
		SoapUtils.addHeader(out, caller);
		Caller again = new Caller();
		again.read(SoapUtils.getFirstHeaderElement(out));
		assertEquals("alice", again.getInternalMap().get("user"));
		assertEquals("admin", again.getInternalMap().get("role"));

		Caller empty = new Caller();
		// A Caller with no children lacks the mandatory user and fails with 00012.
		empty.read(SoapUtils.getFirstHeaderElement(SoapUtils.generateMessage("<c:Caller xmlns:c=\"urn:caller\"/>", "<b:Req xmlns:b=\"urn:b\"/>")));
		assertFalse(empty.isValid());
		assertEquals("00012", empty.getAppException().getMessage());
	}
}
