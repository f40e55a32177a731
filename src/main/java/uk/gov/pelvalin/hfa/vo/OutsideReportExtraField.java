/*
 * Describes one extra input that a street report category asks for, serialised by Simple XML under
 * <field>. The type string chooses the kind of input, label and mandatory describe it, and options
 * holds the option lists used by pickers.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An extra field a street report category asks for. The type is "UITextField", "UIPicker" (one
 * spinner per option list) or "UICustomSwitch".
 */
@Root(name = "field", strict = false)
public class OutsideReportExtraField {

	/**
	 * Only name is required; the other elements may be missing, and unknown elements are skipped
	 * because strict is false.
	 */
	@Element(name = "name")
	private String name;

	@Element(name = "label", required = false)
	private String label;

	/**
	 * A missing mandatory element leaves the default, false.
	 */
	@Element(name = "mandatory", required = false)
	private boolean mandatory;

	@Element(name = "type", required = false)
	private String type;

	/**
	 * Null when the element is absent.
	 */
	@ElementList(name = "options", required = false)
	private List<OutsideReportOptionList> options;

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

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<OutsideReportOptionList> getOptions() {
		return options;
	}

	public void setOptions(List<OutsideReportOptionList> options) {
		this.options = options;
	}
}
