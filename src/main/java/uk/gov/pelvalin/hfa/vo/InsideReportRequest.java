package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Describes a new report to send as a report XML element. Contact details and category are
 * optional attributes, description and address are child elements, and availability is written
 * through AvailabilityConverter. It is filled once through the constructor and has no getters.
 */
@Root(name = "report")
public class InsideReportRequest {

	@Attribute(required = false)
	private String firstName;
	
	@Attribute(required = false)
	private String lastName;
	
	@Attribute(required = false)
	private String category;
	
	@Attribute(name = "tel", required = false)
	private String phone;
	
	@Attribute(name = "email", required = false)
	private String email;
	
	@Element(name = "description", required = false)
	private String description;
	
	@Element(name = "address", required = false)
	private Address address;

	/**
	 * The Convert annotation takes effect only when the Serializer uses an AnnotationStrategy;
	 * then each string becomes a true-valued attribute of the availability element.
	 */
	@Element(required = false)
	@Convert(AvailabilityConverter.class)
	private List<String> availability;

	public InsideReportRequest(String firstName, String lastName,
			String category, String phone, String email, String description,
			Address address, List<String> availability) {
		super();
		this.firstName = firstName;
		this.lastName = lastName;
		this.category = category;
		this.phone = phone;
		this.email = email;
		this.description = description;
		this.address = address;
		this.availability = availability;
	}

}
