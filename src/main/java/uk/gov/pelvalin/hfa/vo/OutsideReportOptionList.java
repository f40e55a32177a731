package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Wraps a list of option strings in an options element. Unlike the other lists here, it is
 * required and not inline.
 */
@Root
public class OutsideReportOptionList {

	@ElementList
	private List<String> options;
	
	public OutsideReportOptionList() {
	}
	
	public OutsideReportOptionList(List<String> s) {
		options = s;
	}

	public List<String> getOptions() {
		return options;
	}
}
