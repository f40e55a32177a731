/*
 * Pairs an extra field's name and label with the value entered for it, for Simple XML.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The value given for an extra field: built by the report form, and read in a report's
 * <additionalFields> as <additionalField> elements with name, label and value children.
 */
@Root(name = "additionalField", strict = false)
public class OutsideReportExtraFieldValue {

	/**
	 * The only required element; label and value may be missing and then stay null.
	 */
	@Element(name = "name")
	private String name;

	@Element(name = "label", required = false)
	private String label;

	@Element(name = "value", required = false)
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
