/*
 * Reads a server error document with Simple XML into a list of message strings; inline means the
 * error elements sit directly under the root.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The errors document the server sends instead of a normal reply:
 * <errors><error>message</error>...</errors>.
 */
@Root(name = "errors", strict = false)
public class RemoteServerErrors {

	/**
	 * Stays empty when the document has no error elements.
	 */
	@ElementList(entry = "error", inline = true, required = false)
	private List<String> messages = new ArrayList<String>();

	/**
	 * Returns the field itself, not a copy, so a caller's changes are seen by later callers.
	 */
	public List<String> getMessages() {
		return messages;
	}
}
