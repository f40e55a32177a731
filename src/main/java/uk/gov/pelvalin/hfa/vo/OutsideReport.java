package uk.gov.pelvalin.hfa.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Everything is read from child elements, not attributes. reportId, type and both coordinates are
 * required.
 */
@Root(name = "report", strict = false)
public class OutsideReport {
	
	@Element(name = "reportId")
	private int reportId;

	@Element(name = "receivedAt", required = false)
	private String receivedAtString;
	
	@Element(name = "type")
	private String type;
	
	@Element(name = "coordinateLong")
	private double lon;
	
	@Element(name = "coordinateLat")
	private double lat;
	
	@Element(name = "locationName", required = false)
	private String locationName;
	
	@Element(name = "comment", required = false)
	private String comment;
	
	/**
	 * Wrapped in an <additionalFields> element, not inline. The list is null when absent.
	 */
	@ElementList(name = "additionalFields", required = false)
	private ArrayList<OutsideReportExtraFieldValue> extraFields;

	/**
	 * Reads as false when absent.
	 */
	@Element(name = "hasImage", required = false)
	private boolean hasImage;

	public int getReportId() {
		return reportId;
	}

	public String getType() {
		return type;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getComment() {
		return comment;
	}

	public ArrayList<OutsideReportExtraFieldValue> getExtraFields() {
		return extraFields;
	}

	public boolean isHasImage() {
		return hasImage;
	}

	/**
	 * The pattern has no zone, so the device's default time zone is used. Because parse(String)
	 * can stop before the end of the text, trailing seconds are ignored. Returns null when the
	 * report has no receivedAt, and null after logging when the text does not match.
	 */
	public Date getReceivedAt() {
		try {
			return receivedAtString == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(receivedAtString);
		} catch (ParseException e) {
			BaseApp.logError("error parsing date in OutsideReport.getReceivedAt(): " + receivedAtString);
			return null;
		}
	}
}
