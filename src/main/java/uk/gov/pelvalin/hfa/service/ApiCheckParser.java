/*
 * Reads an ApiCheck from the node returned by readConformingXMLResponse, which has already turned
 * unreadable XML and server error documents into exceptions; if the node cannot be mapped, the
 * failure is logged and rethrown as UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.ApiCheck;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class ApiCheckParser extends ConformingResponseParser<ApiCheck> {
	@Override
	public ApiCheck parseResponse(String response) throws Exception {
		InputNode in = readConformingXMLResponse(response);
		
		ApiCheck result;
		try {
			result = new Persister().read(ApiCheck.class, in);
	    }  catch (Exception e) {
			BaseApp.logError("Failed to parse response in api check: " + e);
			throw new UnexpectedResponseError();
		}		
		return result;
	}
}
