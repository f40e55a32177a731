/*
 * Holds the count of unread reports read from the "unread" attribute of a "status" XML element.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "status", strict = false)
public class Status {

    @Attribute(name = "unread")
    private int unreadReportsCount;

    public Status() {

    }

    public int getUnreadReportsCount() {
        return unreadReportsCount;
    }

}
