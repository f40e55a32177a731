package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Reads the text content of a guid XML element as a single string value.
 */
@Root(name = "guid")
public class GUID {
	@SuppressWarnings("unused")
	@Text
	private String value;

	public String getValue() {
		return value;
	}

}
