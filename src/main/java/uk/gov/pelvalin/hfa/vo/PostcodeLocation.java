/*
 * Holds one position read from a "location" XML element as easting and northing, plus latitude and
 * longitude in both OSGB and WGS84.
 */
package uk.gov.pelvalin.hfa.vo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "location", strict = false)
public class PostcodeLocation {

    @Element
    public double coordinateEasting;

    @Element
    public double coordinateNorthing;

    @Element
    public double coordinateLatOSGB;

    @Element
    public double coordinateLongOSGB;

    @Element
    public double coordinateLatWGS84;

    @Element
    public double coordinateLongWGS84;

}
