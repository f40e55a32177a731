/*
 * Carries the text of a comment on an inside report for XML serialisation by Simple XML.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Written as <comment> with the text in a <body> element.
 */
@Root(name = "comment")
public class InsideReportCommentRequest {

	/**
	 * Not required, so a null body is accepted.
	 */
	@Element(name = "body", required = false)
	private String body;

	public void setBody(String body) {
		this.body = body;
	}
}
