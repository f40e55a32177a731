/*
 * Reads a single Partner from the node returned by readConformingXMLResponse; if the node cannot
 * be mapped, the failure is logged and rethrown as UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class GetAssociationParser extends ConformingResponseParser<Partner> {
	@Override
	public Partner parseResponse(String response) throws Exception {
		InputNode in = readConformingXMLResponse(response);
		
		Partner assn;
		
		try {
			assn = new Persister().read(Partner.class, in);
	    }  catch (Exception e) {
			BaseApp.logError("Failed to parse response in get association: " + e);
			throw new UnexpectedResponseError();
		}

		return assn;
	}
}
