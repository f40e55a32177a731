/*
 * Holds a theme read from XML attributes as hex colour strings and turns them into Android ARGB
 * ints when asked, together with logo URLs for different screen sizes. Each colour getter parses
 * its string again on every call instead of caching it. getLogoUrl reads the default display
 * through the App context to choose a logo. The control colours are fixed constants that do not
 * come from the theme.
 */
package uk.gov.pelvalin.hfa.vo;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.WindowManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import uk.gov.pelvalin.hfa.App;

@Root(strict = false)
public class ColourScheme {

	/**
	 * Every colour attribute is required when reading, while the logo attributes are optional and
	 * may stay null.
	 */
	@Attribute(name = "fg")
	private String fg;
	
	@Attribute(name = "bg")
	private String bg;
	
	@Attribute(name = "hr")
	private String hr;
	
	@Attribute(name = "subHeadFg")
	private String subHeadFg;
	
	@Attribute(name = "subHeadBg")
	private String subHeadBg;
	
	@Attribute(name = "headFg")
	private String headFg;
	
	@Attribute(name = "headBg")
	private String headBg;
	
	@Attribute(name = "splashFg")
	private String splashFg;
	
	@Attribute(name = "splashBg")
	private String splashBg;

	@Attribute(name = "homeFg")
	private String homeFg;
	
	@Attribute(name = "homeBg")
	private String homeBg;
	
	@Attribute(name = "homeBtnBrd")
	private String homeBtnBrd;
	
	@Attribute(name = "homeBtnBg")
	private String homeBtnBg;
	
	@Attribute(name = "homeFootFg")
	private String homeFootFg;
	
	@Attribute(name = "homeFootBg")
	private String homeFootBg;
	
	@Attribute(name = "homeHeadFg")
	private String homeHeadFg;
	
	@Attribute(name = "homeHeadBg")
	private String homeHeadBg;
	
	@Attribute(name = "homeHeadHr")
	private String homeHeadHr;
	
	@Attribute(name = "listSep")
	private String listSep;
	
	@Attribute(name = "logoXL", required = false)
	private String logoXL;
	
	@Attribute(name = "logoL", required = false)
	private String logoL;

	@Attribute(name = "logoM", required = false)
	private String logoM;
	
	@Attribute(name = "logoS", required = false)
	private String logoS;

	
	/**
	 * Parses as a long first so that eight-digit values with the top bit set, such as ff336699,
	 * fit; the cast to int then keeps the low 32 bits and gives a negative ARGB int. A null or
	 * non-hex string throws NumberFormatException.
	 */
	public int getFg() {
		return (int) Long.parseLong(fg, 16);
	}
	
	public int getSecondaryFg() {
		// Keeps the RGB of fg and masks its alpha with d0: ff336699 becomes d0336699, and an alpha
		// below d0 keeps only the bits it shares with d0.
		return 0xd0ffffff & getFg();
	}

	public int getBg() {
		return (int) Long.parseLong(bg, 16);
	}
	
	public int getHr() {
		return (int) Long.parseLong(hr, 16);
	}
	
	public int getSplashBg() {
		return (int) Long.parseLong(splashBg, 16);
	}
	
	public int getSplashFg() {
		return (int) Long.parseLong(splashFg, 16);
	}
	
	public int getHomeHeadHr() {
		return (int) Long.parseLong(homeHeadHr, 16);
	}
	
	public int getHomeFg() {
		return (int) Long.parseLong(homeFg, 16);
	}
	
	public int getHomeBg() {
		return (int) Long.parseLong(homeBg, 16);
	}
	
	public int getHomeHeadBg() {
		return (int) Long.parseLong(homeHeadBg, 16);
	}
	
	public int getHomeHeadFg() {
		return (int) Long.parseLong(homeHeadFg, 16);
	}
	
	public int getHomeBtnBrd() {
		return (int) Long.parseLong(homeBtnBrd, 16);
	}
	
	public int getHomeBtnBg() {
		return (int) Long.parseLong(homeBtnBg, 16);
	}
	
	public int getHomeFootBg() {
		return (int) Long.parseLong(homeFootBg, 16);
	}
	
	public int getHomeFootFg() {
		return (int) Long.parseLong(homeFootFg, 16);
	}
	
	public int getSubHeadBg() {
		return (int) Long.parseLong(subHeadBg, 16);
	}

	public int getSubHeadFg() {
		return (int) Long.parseLong(subHeadFg, 16);
	}

	public int getListSep() {
		return (int) Long.parseLong(listSep, 16);
	}
	
	public int getHeadBg() {
		return (int) Long.parseLong(headBg, 16);
	}
	
	public int getHeadFg() {
		return (int) Long.parseLong(headFg, 16);
	}
	
	/**
	 * Chooses by the shorter side of the default display in pixels: above 320 gives logoXL, 241 to
	 * 320 gives logoL, and 240 or less gives logoM. For example, a 480x800 screen gives logoXL.
	 * logoS is never returned, and the result can be null because every logo attribute is
	 * optional.
	 */
	public String getLogoUrl() {
		WindowManager wm = (WindowManager) App.getApp().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int smallestDim = Math.min(width, height);
		if (smallestDim > 320) {
			return logoXL;
		} else if (smallestDim > 240) {
			return logoL;
		} else {
			return logoM;
		}
	}

	/**
	 * Control colours are fixed at black and white, whatever the theme says.
	 */
	public int getControlBg() {
		return Color.BLACK;
	}
	
	public int getControlFg() {
		return Color.WHITE;
	}
}
