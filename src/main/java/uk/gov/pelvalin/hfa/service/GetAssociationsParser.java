/*
 * Reads an AssociationList from the node returned by readConformingXMLResponse and returns its
 * partners; a mapping failure is logged and rethrown as UnexpectedResponseError. getPartners is
 * called outside the try, so its result is passed on unchanged.
 */
package uk.gov.pelvalin.hfa.service;

import java.util.List;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.AssociationList;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class GetAssociationsParser extends ConformingResponseParser<List<Partner>> {
	@Override
	public List<Partner> parseResponse(String response) throws Exception {
		InputNode in = readConformingXMLResponse(response);
		
		AssociationList list;
		
		try {
			list = new Persister().read(AssociationList.class, in);
	    }  catch (Exception e) {
			BaseApp.logError("Failed to parse response in get associations: " + e);
			throw new UnexpectedResponseError();
		}

		return list.getPartners();
	}
}
