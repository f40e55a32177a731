package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reads a reports XML element whose report children form one inline list of OutsideReport; with no
 * reports the list stays null.
 */
@Root(name = "reports")
public class OutsideReportList {
	
	@ElementList(entry = "report", inline = true, required = false)
	private List<OutsideReport> reports;
	
	public List<OutsideReport> getReports() {
		return reports;
	}

}
