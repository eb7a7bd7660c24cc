/*
 * Reads a ScopesFault from a response body and renders it as JSON or XML, using the same
 * lowercased response-format setting the parent uses.
 */
package hk.gov.dranetor.common.client.restful;

import hk.gov.dranetor.common.jaxb.ScopesFault;
import hk.gov.dranetor.common.utils.RestfulUtils;

import java.util.Properties;

import javax.ws.rs.core.Response;

public class ScopesRestfulClientBase extends RestfulClientBase {
	private static final long serialVersionUID = 1L;
	
	public ScopesRestfulClientBase(Properties prop) {
		super(prop);
	}
	
	public ScopesFault getScopesFault(Response response) {
		return response.readEntity(ScopesFault.class);
	}
	
	public void showScopesFaultAsString(ScopesFault fault) throws Exception {
		print(getScopesFaultAsString(fault));
	}
	
	public String getScopesFaultAsString(ScopesFault fault) throws Exception {
		// Any value other than "json" renders XML, so a setting such as "yaml" gives XML.
		return "json".equals(responseFormat)? RestfulUtils.toJson(fault) : RestfulUtils.toXml(fault, ScopesFault.class);
	}
}
