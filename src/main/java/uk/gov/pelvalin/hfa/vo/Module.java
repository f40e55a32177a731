/*
 * Describes one app module from a module XML element: a key string and up to four icon URLs of
 * different sizes. The key is kept as raw text and turned into the Key enum on each getKey call.
 * getIcon picks one icon by screen density, and findByKey searches a list using getKey.
 */
package uk.gov.pelvalin.hfa.vo;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "module", strict = false)
public class Module {
	
	public enum Key {
		HomeRepairs("home-repairs"),
		StreetReports("street-reports"),
		NearbyServices("nearby-services");
		private String string;
		Key(String s) {
			string = s;
		}
		@Override
		public String toString() {
			return string;
		}
		/**
		 * Matches the exact wire string. An unknown or null string gives null, so a module whose
		 * key is not listed has a null Key.
		 */
		static Key fromString(String s) {
			for (int i = 0; i < values().length; i++) {
				if (values()[i].string.equals(s)) return values()[i];
			}
			return null;
		}
	}

	/**
	 * Attribute and field names are one size step apart: iconThumb feeds iconS, iconSmall feeds
	 * iconM, iconMedium feeds iconL and iconLarge feeds iconXL.
	 */
	@Attribute(name = "iconThumb", required = false)
	private String iconS;
	
	@Attribute(name = "iconSmall", required = false)
	private String iconM;
	
	@Attribute(name = "iconMedium", required = false)
	private String iconL;
	
	@Attribute(name = "key")
	private String sKey;
	
	@Attribute(name = "iconLarge", required = false)
	private String iconXL;
	
	public Module() {
	}
	
	public Module(Key key) {
		sKey = key.toString();
	}

	public Key getKey() {
		return Key.fromString(sKey);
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
	
	public String getIcon(Context ctx) {
		int density = ctx.getResources().getDisplayMetrics().densityDpi;
		// Low density gives iconS, high gives iconL and anything above high gives iconXL; every
		// other density, including medium and densities below high that are not exactly low, gives
		// iconM.
		return density == DisplayMetrics.DENSITY_LOW ? iconS :
			density == DisplayMetrics.DENSITY_HIGH ? iconL : density > DisplayMetrics.DENSITY_HIGH ? iconXL : iconM;
	}

	@SuppressWarnings("unused")
	public static Module findByKey(List<Module> modules, Module.Key key) {
		if (modules != null) {
			for (Module m : modules) {
				if (m.getKey() == key) return m;
			}
		}
		return null;
	}

	public void setsKey(String sKey) {
		this.sKey = sKey;
	}
}
