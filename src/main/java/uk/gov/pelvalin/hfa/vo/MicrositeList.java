package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The microsite list is inline and required.
 */
@Root
public class MicrositeList {
	
	@ElementList(inline = true)
	private List<Microsite> microsites;

	public List<Microsite> getMicrosites() {
		return microsites;
	}
	
}
