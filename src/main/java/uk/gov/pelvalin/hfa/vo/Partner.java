package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps a partner XML element: required name, url and id attributes, an optional logo, an optional
 * theme element read as ColourScheme, and optional modules and services lists. The four-argument
 * constructor fills only the attributes, which leaves theme, modules and services null until
 * setModules is called.
 */
@Root(name = "partner", strict = false)
public class Partner {
	
	@Attribute(name = "name")
	private String name;
	
	/**
	 * The logo attribute feeds iconUrl.
	 */
	@Attribute(name = "logo", required = false)
	private String iconUrl;

	@Attribute(name = "url")
	private String url;
	
	@Attribute(name = "id")
	private int id;
	
	@Element(name = "theme", required = false)
	private ColourScheme colourScheme;
	
	/**
	 * Unlike the inline lists elsewhere, modules sit inside a modules wrapper element, with one
	 * module element each.
	 */
	@ElementList(entry = "module", name="modules", required = false)
	private List<Module> modules;
	
	@ElementList(entry = "service", name="services", required = false)
	private List<PartnerService> services;
	
	public Partner() {
	}

	public Partner(int id, String name, String iconUrl, String url) {
		super();
		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public int getId() {
		return id;
	}

	public ColourScheme getColourScheme() {
		return colourScheme;
	}

	public List<Module> getModules() {
		return modules;
	}

	public List<PartnerService> getServices() {
		return services;
	}

	/**
	 * Stores the given list reference directly, replacing any list read from XML.
	 */
	public void setModules(List<Module> m) {
		this.modules = m;
	}


}
