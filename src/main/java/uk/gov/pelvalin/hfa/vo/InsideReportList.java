package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reads a reports XML element into an inline list of InsideReport entries.
 */
@Root(name = "reports")
public class InsideReportList {
	
	@ElementList(entry = "report", inline = true, required = false)
	private List<InsideReport> reports;
	
	public List<InsideReport> getReports() {
		return reports;
	}

	@SuppressWarnings("unused")
	public InsideReport findById(int reportId) {
		if (reports != null) {
			for (InsideReport r : reports) {
				if (reportId == r.getReportId()) {
					return r;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Appends the list's own toString, or the word null when no reports were read.
		return super.toString() + " : " + (reports != null ? reports.toString() : "null");
	}

	
}
