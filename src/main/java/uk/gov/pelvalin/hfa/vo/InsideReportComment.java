package uk.gov.pelvalin.hfa.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Maps one comment XML element on a report: id, creation time, the fromMe and unread flags and the
 * author come from attributes, and body and an optional photoURL come from elements.
 */
@Root(name = "comment", strict = false)
public class InsideReportComment {
	
	@Attribute(name = "id")
	private int commentId;

	@Attribute(name = "created")
	private String createdString;
	
	@Attribute(name = "fromMe")
	private boolean fromMe;
	
	@Attribute(name = "unread")
	private boolean unread;
	
	@Attribute(name = "author")
	private String author;

	@Element(name = "body")
	private String body;
	
	@Element(name = "photoURL", required = false)
	private String photoUrl;
	
	/**
	 * Builds a new formatter and parses created on every call. The Z pattern expects a numeric
	 * offset such as +0100, so text ending in the letter Z or an offset with a colon does not
	 * match; in that case the error is logged and null is returned.
	 */
	public Date getCreated() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(createdString);
		} catch (ParseException e) {
			BaseApp.logError("error parsing date in ReportComment.getCreated(): " + createdString);
			return null;
		}
	}

	public int getCommentId() {
		return commentId;
	}

	public String getCreatedString() {
		return createdString;
	}

	public boolean isFromMe() {
		return fromMe;
	}

	public boolean isUnread() {
		return unread;
	}

	public String getAuthor() {
		return author;
	}

	public String getBody() {
		return body;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}

}
