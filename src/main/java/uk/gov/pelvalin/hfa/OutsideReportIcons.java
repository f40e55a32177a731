/*
 * Maps each street-report category to an image name and three drawable resource ids: a menu icon,
 * a map marker and a selected map marker. The static block indexes every constant by its image
 * name, and getInstance looks a name up there, so callers turn an image-name string into its icons
 * without a switch.
 */
package uk.gov.pelvalin.hfa;

import java.util.LinkedHashMap;
import java.util.Map;

public enum OutsideReportIcons {

    ABANDONED_VEHICLE("wheel", R.drawable.menuicon_abandoned_vehicle,
            R.drawable.marker_abandoned_vehicle,
            R.drawable.marker_abandoned_vehicle_sel),
    ANTISOCIAL_BEHAVIOUR("bottles",
            R.drawable.menuicon_antisocial_behaviour,
            R.drawable.marker_antisocial_behaviour,
            R.drawable.marker_antisocial_behaviour_sel),
    DUMPED_RUBBISH("bag", R.drawable.menuicon_dumped_rubbish,
            R.drawable.marker_dumped_rubbish,
            R.drawable.marker_dumped_rubbish_sel),
    GRAFFITI("can", R.drawable.menuicon_graffiti, R.drawable.marker_graffiti,
            R.drawable.marker_graffiti_sel),
    POTHOLE("pothole", R.drawable.menuicon_pothole, R.drawable.marker_pothole,
            R.drawable.marker_pothole_sel),
    STREET_LIGHTING("bulb", R.drawable.menuicon_street_lighting,
            R.drawable.marker_street_lighting,
            R.drawable.marker_street_lighting_sel),
    STREET_FURNITURE("street", R.drawable.menuicon_street_furniture,
            R.drawable.marker_street_furniture,
            R.drawable.marker_street_furniture_sel),
    OTHER("question", R.drawable.menuicon_other,
            R.drawable.marker_other,
            R.drawable.marker_other_sel);

    /**
     * Filled once by the static block below, which runs after all constants are built; the image
     * names are distinct, so each key holds exactly one constant.
     */
    private static Map<String, OutsideReportIcons> INSTANCES = new LinkedHashMap<String, OutsideReportIcons>();
    static {
        for (OutsideReportIcons type : values()) {
            INSTANCES.put(type.getImageName(), type);
        }
    }

    private String imageName;
    private int menuIcon;
    private int mapIcon;
    private int mapIconSelected;

    private OutsideReportIcons(String imageName, int menuIcon, int mapIcon, int mapIconSelected) {
        this.imageName = imageName;
        this.menuIcon = menuIcon;
        this.mapIcon = mapIcon;
        this.mapIconSelected = mapIconSelected;
    }

    public String getImageName() {
        return imageName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public int getMapIcon() {
        return mapIcon;
    }

    public int getMapIconSelected() {
        return mapIconSelected;
    }

    public static OutsideReportIcons getInstance(String value) {
        // Any name not in the map, including null or a different case such as "Bulb", resolves to
        // OTHER instead of null; e.g. "bulb" gives STREET_LIGHTING and "tree" gives OTHER.
        return !INSTANCES.containsKey(value) ? OTHER : INSTANCES.get(value);
    }
}
