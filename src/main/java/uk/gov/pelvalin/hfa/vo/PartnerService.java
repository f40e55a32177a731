/*
 * Describes one partner service read by Simple XML from a "service" element, with a name, a URL,
 * four icon references and an optional package. getIcon picks one icon for the screen density of
 * the given context, and isApplication reports whether a package was supplied.
 */
package uk.gov.pelvalin.hfa.vo;

import android.content.Context;
import android.util.DisplayMetrics;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="service", strict = false)
public class PartnerService {

    @Attribute(name="name")
    private String name;

    @Attribute(name="url")
    private String url;

    @Attribute(name="iconThumb")
    private String iconS;
    
    @Attribute(name="iconSmall")
    private String iconM;
    
    @Attribute(name="iconMedium")
    private String iconL;
    
    @Attribute(name="iconLarge")
    private String iconXL;
    
    /**
     * Optional, so it stays null when the element has no "package" attribute; isApplication
     * depends on that null.
     */
    @Attribute(name="package", required=false)
    private String pkg;
    
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIconS() {
        return iconS;
    }

    public String getIconM() {
        return iconM;
    }

    public String getIconL() {
        return iconL;
    }

    public String getIconXL() {
        return iconXL;
    }

    public String getPackage() {
        return pkg;
    }
    
    public boolean isApplication() {
        return pkg != null;
    }
    
    /**
     * Low density gives iconS and high gives iconL; any density above high, such as 320 or 480
     * dpi, gives iconXL, and everything else, including medium 160 and in-between values like 213,
     * falls through to iconM.
     */
    public String getIcon(final Context context) {
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        return
        density == DisplayMetrics.DENSITY_LOW ? iconS :
            density == DisplayMetrics.DENSITY_HIGH ? iconL :
                density > DisplayMetrics.DENSITY_HIGH ? iconXL :
                    iconM;
    }
    
    @Override
    public String toString() {
        return super.toString() + "(url=" + url + ",pkg=" + pkg + ")"; 
    }
}
