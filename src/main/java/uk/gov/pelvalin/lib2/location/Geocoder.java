/*
 * Turns a Coordinate into a single line of address text, using android.location.Geocoder with the
 * application as its context.
 */
package uk.gov.pelvalin.lib2.location;

import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.lib.utils.Strings;
import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Reverse geocoding through the platform geocoder. It may block, so call it off the main thread.
 */
public class Geocoder {

    /**
     * @return the address lines of the nearest address joined with ", ", or null when nothing is
     *         found or the lookup fails
     */
    public static String getStringLocation(Coordinate coordinate) {
        android.location.Geocoder geocoder = new android.location.Geocoder(BaseApp.getBaseApp());
        List<Address> addresses;
        try {
            // Asks for at most one result.
            addresses = geocoder.getFromLocation(coordinate.getLatitude(), coordinate.getLongitude(), 1);
        } catch (IOException e) {
            // The failure is logged and returned as null, the same as finding no address.
            BaseApp.logError("reverse geocoding failed: " + e);
            return null;
        }
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(0);
        List<String> lines = new ArrayList<String>();
        // getMaxAddressLineIndex is inclusive, hence <=; it is -1 for an address with no lines,
        // which leaves the list empty so the method returns null.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        return lines.isEmpty() ? null : Strings.concatenate(lines, ", ");
    }
}
