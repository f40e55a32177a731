/*
 * Base for parsers whose responses are either the expected XML or an errors document.
 * readConformingXMLResponse turns unreadable XML into UnexpectedResponseError and an errors root
 * into RemoteServerError carrying the server's messages; otherwise it returns the root node for
 * the subclass to deserialise.
 */
package uk.gov.pelvalin.hfa.service;

import java.io.StringReader;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

import uk.gov.pelvalin.hfa.vo.RemoteServerErrors;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.RemoteServerError;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public abstract class ConformingResponseParser<T> implements Parser<T> {

	protected InputNode readConformingXMLResponse(String response) throws Exception {
		InputNode in;
		try {
			in = NodeBuilder.read(new StringReader(response));
		} catch (Exception e) {
			BaseApp.logError("error parsing conforming response: " + e);
			throw new UnexpectedResponseError();
		}
		
		// Only the root element's name is checked here; the subclass maps everything below it.
		if ("errors".equals(in.getName())) {
			RemoteServerErrors errors;
			
			try {
				errors = new Persister().read(RemoteServerErrors.class, in);
			} catch (Exception e) {
				BaseApp.logError("failed to parse errors array: " + e);
				// any kind of parse error gets
				// an Unexpected Response Error
				throw new UnexpectedResponseError();
			}
			
			throw new RemoteServerError(errors.getMessages());
		}
		
		return in;
	}
}
