package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The microsite list is inline; it is null when nothing is near.
 */
@Root
public class MicrositeList {
	
	@ElementList(inline = true, required = false)
	private List<Microsite> microsites;

	public List<Microsite> getMicrosites() {
		return microsites;
	}
	
}
