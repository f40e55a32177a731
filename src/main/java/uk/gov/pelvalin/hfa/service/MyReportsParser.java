/*
 * Reads an InsideReportList from the node returned by readConformingXMLResponse; if the node
 * cannot be mapped, the failure is logged and rethrown as UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.InsideReportList;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class MyReportsParser extends ConformingResponseParser<InsideReportList> {
	@Override
	public InsideReportList parseResponse(String response) throws Exception {
		InputNode in = readConformingXMLResponse(response);
		
		try {
			return new Persister().read(InsideReportList.class, in);
	    }  catch (Exception e) {
			BaseApp.logError("failed to parse response on my reports: " + e.getLocalizedMessage());
			throw new UnexpectedResponseError();
		}
	}
}
