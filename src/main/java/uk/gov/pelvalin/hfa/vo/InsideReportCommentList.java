package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reads a comments XML element whose comment children form one inline list; with no comments the
 * list stays null.
 */
@Root(name = "comments")
public class InsideReportCommentList {
	
	@ElementList(inline = true, required = false)
	private List<InsideReportComment> comments;
	
	public List<InsideReportComment> getComments() {
		return comments;
	}
}
