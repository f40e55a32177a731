package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps one report XML element. The id, dates, unread flag, category and two statuses come from
 * attributes, and description and an optional photoURL come from child elements. The dates stay as
 * raw strings. The two setters let callers change the unread flag and the tenant status locally
 * after reading.
 */
@Root(name = "report", strict = false)
public class InsideReport {
	
	@Attribute(name = "id")
	private int reportId;

	@Attribute(name = "created")
	private String created;
	
	@Attribute(name = "modified")
	private String modified;
	
	@Attribute(name = "unread")
	private boolean unreadComments;
	
	@Attribute(name = "category")
	private String category;

	@Element(name = "description")
	private String description;
	
	/**
	 * Stays null when the report has no photoURL element.
	 */
	@Element(name = "photoURL", required = false)
	private String photoUrl;
	
	@Attribute(name = "tenantStatus")
	private String tenantStatus;
	
	@Attribute(name = "partnerStatus")
	private String partnerStatus;
	
	public int getReportId() {
		return reportId;
	}

	public String getCreated() {
		return created;
	}

	public String getModified() {
		return modified;
	}

	public boolean isUnreadComments() {
		return unreadComments;
	}

	public void setUnreadComments(boolean unreadComments) {
		this.unreadComments = unreadComments;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getTenantStatus() {
		return tenantStatus;
	}

	public void setTenantStatus(String status) {
		this.tenantStatus = status;
	}
	
	public String getPartnerStatus() {
		return partnerStatus;
	}

	/**
	 * The title is the category string itself, so anything showing the title shows the category.
	 */
	public String getTitle() {
		return getCategory();
	}


}
