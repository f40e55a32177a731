/*
 * Holds one street report category for Simple XML, with each field mapped to a child element of
 * <category>. The setters fill it in, and the getters give the name, the image prefix and the
 * extra fields the category asks for.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A street report category, filled from the server's JSON and passed between screens as XML.
 */
@Root(name = "category", strict = false)
public class OutsideReportCategory {

	/**
	 * name is the only required element; every other element may be missing, and unknown elements
	 * are skipped because strict is false.
	 */
	@Element(name = "name")
	private String name;

	@Element(name = "alert", required = false)
	private String alert;

	/**
	 * A missing filtered element leaves the default, false.
	 */
	@Element(name = "filtered", required = false)
	private boolean filtered;

	@Element(name = "imageName", required = false)
	private String imageName;

	@Element(name = "imagePrefix", required = false)
	private String imagePrefix;

	/**
	 * Stays null when the element is absent, so readers of getExtraFields have to allow a null
	 * list.
	 */
	@ElementList(name = "extraFields", required = false)
	private List<OutsideReportExtraField> extraFields;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImagePrefix() {
		return imagePrefix;
	}

	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}

	public List<OutsideReportExtraField> getExtraFields() {
		return extraFields;
	}

	public void setExtraFields(List<OutsideReportExtraField> extraFields) {
		this.extraFields = extraFields;
	}
}
