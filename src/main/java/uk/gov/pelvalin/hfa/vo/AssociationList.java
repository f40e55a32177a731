package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reads a partners XML element whose partner children sit inline in one list; with no partner
 * children the list stays null rather than empty.
 */
@Root(name = "partners", strict = false)
public class AssociationList {
	
	@ElementList(entry = "partner", inline = true, required = false)
	private List<Partner> partners;
	
	public List<Partner> getPartners() {
		return partners;
	}

}
