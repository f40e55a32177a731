/*
 * Written by Simple XML as a "device" element with id and os attributes, both set once by the
 * constructor and exposed through getters.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "device")
public class RegisterDeviceRequest {

    @Attribute(name = "id")
    private String id;

    @Attribute(name = "os")
    private String os;

    public RegisterDeviceRequest(String id, String os) {
        this.id = id;
        this.os = os;
    }

    public String getId() {
        return id;
    }

    public String getOs() {
        return os;
    }

}
