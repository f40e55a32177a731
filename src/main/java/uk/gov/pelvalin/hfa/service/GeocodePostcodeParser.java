/*
 * Maps a postcode geocoding response by the name of its root element. A nomatch root returns null,
 * so callers must handle a null location; an error root throws RemoteServerError with the app's
 * invalid-postcode text; any other root is deserialised into a PostcodeLocation. Unreadable XML
 * and a failed mapping both become UnexpectedResponseError, and only the mapping failure is
 * logged.
 */
package uk.gov.pelvalin.hfa.service;

import java.io.StringReader;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.vo.PostcodeLocation;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.RemoteServerError;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class GeocodePostcodeParser implements Parser<PostcodeLocation> {
	@Override
	public PostcodeLocation parseResponse(String response) throws Exception {
		InputNode in;
		try {
			in = NodeBuilder.read(new StringReader(response));
		} catch (Exception e) {
			throw new UnexpectedResponseError();
		}
		
		PostcodeLocation location;
		
		if ("nomatch".equals(in.getName())) {
			location = null;
		} else if ("error".equals(in.getName())) {
			// an error response is reported as an invalid postcode
			throw new RemoteServerError(App.getApp().getText(R.string.is_not_valid_postcode).toString());
		} else {
			try {
				location = new Persister().read(PostcodeLocation.class, in);
			}  catch (Exception e) {
				BaseApp.logError("Failed to parse geocode location: " + e.getLocalizedMessage());
				throw new UnexpectedResponseError();
			}
		}
		
		return location;
	}
}
