package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Maps a microsite XML element with required name, serviceTitle and account attributes;
 * serviceTitle is returned by getTitle.
 */
@Root(name = "microsite", strict = false)
public class Microsite {
	@Attribute
	private String name;
	
	@Attribute(name = "serviceTitle")
	private String title;
	
	@Attribute
	private boolean account;

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public boolean isAccount() {
		return account;
	}
}
