/*
 * Describes the calling device and app version as attributes of a device XML element. It is filled
 * once through the constructor and has no getters.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "device", strict = false)
public class ApiCheckRequest  {

	@Attribute(name = "appVersion")
	private String appVersion;
	
	@Attribute(name = "resolution")
	private String resolution;

	@Attribute(name = "os")
	private String os;
	
	@Attribute(name = "make")
	private String make;
	
	@Attribute(name = "model")
	private String model;
	
	@Attribute(name = "deviceString")
	private String deviceString;
	
	/**
	 * Only guid is marked optional, so it may be absent; the other six attributes are required.
	 */
	@Attribute(name = "guid", required = false)
	private String guid;
	
	public ApiCheckRequest(String appVersion, String resolution, String os,
			String make, String model, String deviceString, String guid) {
		super();
		this.appVersion = appVersion;
		this.resolution = resolution;
		this.os = os;
		this.make = make;
		this.model = model;
		this.deviceString = deviceString;
		this.guid = guid;
	}

}
