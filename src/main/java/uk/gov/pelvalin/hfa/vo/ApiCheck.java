/*
 * Maps an apiCheck XML element with optional message and url child elements; strict set to false
 * lets Simple skip any other content.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "apiCheck", strict = false)
public class ApiCheck  {

	@Element(name = "message", required = false)
	private String message;
	
	@Element(name = "url", required = false)
	private String url;

	public String getMessage() {
		return message;
	}
	
	public String getUrl() {
		return url;
	}

}
