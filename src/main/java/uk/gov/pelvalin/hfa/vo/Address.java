/*
 * Holds a postal address of up to three lines plus a postcode, which Simple XML reads and writes
 * as the attributes line1, line2, line3 and postcode; only line1 is required.
 */
package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;

public class Address {

	@Attribute(name = "line1")
	private String address1;
	
	@Attribute(name = "line2", required = false)
	private String address2;
	
	@Attribute(name = "line3", required = false)
	private String address3;
	
	@Attribute(required = false)
	private String postcode;
	
	public Address() {
		super();
	}
	
	/**
	 * Copies at most the first three list entries, in order, into line1 to line3. Extra entries
	 * are dropped and missing ones stay null, so a list of two fills only line1 and line2.
	 */
	public Address(List<String> address, String postcode) {
		super();
		if (address.size() > 0) {
			this.address1 = address.get(0);
		}
		if (address.size() > 1) {
			this.address2 = address.get(1);
		}
		if (address.size() > 2) {
			this.address3 = address.get(2);
		}
		this.postcode = postcode;
	}

	/**
	 * The getters count from zero: getAddress0 returns line1, getAddress1 returns line2 and
	 * getAddress2 returns line3.
	 */
	public String getAddress0() {
		return address1;
	}

	public String getAddress1() {
		return address2;
	}

	public String getAddress2() {
		return address3;
	}

	public String getPostcode() {
		return postcode;
	}

}
