/*
 * Reads the whole response with Simple into a MicrositeList and returns its microsites, without
 * the errors-document check that the conforming parsers make. Any exception while reading or
 * unpacking becomes UnexpectedResponseError, and nothing is logged.
 */
package uk.gov.pelvalin.hfa.service;

import java.util.List;

import org.simpleframework.xml.core.Persister;

import uk.gov.pelvalin.hfa.vo.Microsite;
import uk.gov.pelvalin.hfa.vo.MicrositeList;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

public class NearbyServicesParser implements Parser<List<Microsite>> {
	@Override
	public List<Microsite> parseResponse(String response) throws Exception {
		List<Microsite> microsites;
		
		try {
			microsites = new Persister().read(MicrositeList.class, response).getMicrosites();
	    }  catch (Exception e) {
			throw new UnexpectedResponseError();
		}
		
		return microsites;
	}
}
