/*
 * Wraps the app's default SharedPreferences and string resources to store user, language, partner
 * and push-registration values, and to build web-service URLs. Every accessor reads or writes
 * through prefs(), and every edit is committed, so values persist across runs. getPartner resolves
 * partner data through a chain: the current XML key, then a legacy key, then a bundled asset.
 * getColourScheme builds on that chain and falls back to a raw-resource theme cached in the
 * instance. Lists such as report excludes and address lines are stored under numbered keys and end
 * at the first missing key.
 */
package uk.gov.pelvalin.hfa;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.Module;
import uk.gov.pelvalin.hfa.vo.Module.Key;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.http.ImageLoader;
import uk.gov.pelvalin.lib.http.ImageLoader.OnImageLoadedListener;
import uk.gov.pelvalin.lib.utils.Installation;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib.utils.Streams;
import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Access to persistent values and app configuration.
 */
public class Settings {

    private static final String TAG = Settings.class.getName();

    /* @formatter:off */
    private static final String GCM_ID           = "GCM_ID";
    /**
     * Holds the epoch milliseconds when the GCM id was last saved; getGcmIdRegistrationAge reads
     * it.
     */
    private static final String GCM_ID_AGE       = "GCM_ID_AGE";
    /**
     * Set true whenever a different GCM id is saved, and cleared only by resetGcmIdChanged.
     */
    private static final String GCM_ID_CHANGED   = "GCM_ID_CHANGED";
    private static final String GUID             = "GUID";
    private static final String LANGUAGE         = "LANGUAGE";
    /**
     * Epoch milliseconds of the last setPartner call whose partner had a colour scheme; if the key
     * is absent, the age is unknown.
     */
    private static final String LAST_PARTNER_UPDATE = "LAST_PARTNER_UPDATE";

    private static final String PARTNER_XML = "PARTNER_XML";

    /**
     * Prefix for the numbered keys OUTSIDE_REPORT_EXCLUDE0, OUTSIDE_REPORT_EXCLUDE1 and so on, one
     * key per excluded value.
     */
    private static final String OUTSIDE_REPORT_EXCLUDE = "OUTSIDE_REPORT_EXCLUDE";
    private static final String UNREAD_REPORT_COUNT = "UNREAD_REPORT_COUNT";

    /**
     * Prefix for numbered address-line keys, stored with the same scheme as the excludes.
     */
    private static final String ADDRESS = "ADDRESS";
    private static final String EMAIL = "EMAIL";
    private static final String FIRSTNAME = "FIRSTNAME";
    private static final String LASTNAME = "LASTNAME";
    private static final String PHONE = "PHONE";
    private static final String POSTCODE = "POSTCODE";
    /* @formatter:on */

    /**
     * Legacy preference key for the partner XML, read when PARTNER_XML is not set.
     */
    private static final String PARTNER_XML_OLD = "ASSOCIATION_XML";

    // cache this because we read from res/raw + assets
    private ColourScheme defaultTheme;
    /**
     * Set by every getPartner branch that finds a partner, and by setPartner.
     */
    private Partner cachedPartner;
    /**
     * Null until isPartnerBuiltin first checks the assets; after that the answer stays fixed for
     * this instance.
     */
    private Boolean cachedIsPartnerBuiltin;

    /**
     * Stored as the strings english and welsh under LANGUAGE.
     */
    public static enum Language {
        ENGLISH, CYMRAEG
    }

    public MockMyLocation getMyLocation() {
        return null;
    }

    public static class MockMyLocation {
        public double getLat() {
            return 0.0;
        }
        public double getLon() {
            return 0.0;
        }
    }

    public static class MyReports {
        private List<InsideReport> reports;
        public List<InsideReport> getReports() {
            return reports;
        }
    }

    /**
     * Only accessible within package.
     */
    Settings() {
    }

    /**
     * The installation ID for this app installation.
     */
    public String installationId() {
        // Delegates to Installation, passing the application context.
        return Installation.id(App.getApp().getApplicationContext());
    }

    public String guid() {
        return prefs().getString(GUID, null);
    }

    public void setGuid(String guid) {
        prefs().edit().putString(GUID, guid).commit();
    }

    public Language getLanguage() {
        // A missing key defaults to english; any other stored text, not only welsh, maps to
        // CYMRAEG.
        boolean english = prefs().getString(LANGUAGE, "english").equalsIgnoreCase("english");
        return english ? Language.ENGLISH : Language.CYMRAEG;
    }

    public void setLanguage(Language language) {
        Language oldLang = getLanguage();
        // Only a real change writes the preference and reapplies the locale, and only to the app's
        // base context.
        if (oldLang != language) {
            prefs().edit().putString(LANGUAGE, language == Language.ENGLISH ? "english" : "welsh")
                    .commit();
            Context context = App.getApp().getBaseContext();
            applyLocale(context);
        }
    }

    /**
     * Returns the raw stored text instead of the enum, and defaults to english when the key is
     * unset.
     */
    public String getLanguageString() {
        return prefs().getString(LANGUAGE,"english");
    }

    public void applyLocale(Context context) {
        Locale locale = getLocale();
        // Also changes the JVM default locale, so later Locale-sensitive formatting in the process
        // follows the chosen language.
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        // The new Configuration carries only the locale, and it is applied together with the app's
        // display metrics.
        context.getResources().updateConfiguration(conf, App.getApp().getResources()
                .getDisplayMetrics());
    }

    private Locale getLocale() {
        return localeForLanguage(getLanguage());
    }

    private Locale localeForLanguage(Language lang) {
        // English maps to en-GB; Welsh is given no country part.
        return lang == Language.ENGLISH ? new Locale("en", "GB") : new Locale("cy");
    }


    /**
     * Resolves the partner in priority order: the current XML key, then the legacy ASSOCIATION_XML
     * key, then the bundled default_partner.xml asset. It returns null when none of these applies,
     * and it parses the XML afresh on every call.
     */
    public Partner getPartner() {
    	Partner partner = null;
        String partnerXml = prefs().getString(PARTNER_XML, null);

    	if (partnerXml != null)
    	{
            partner = SimpleXmlUtils.fromXML(Partner.class, partnerXml);
            cachedPartner = partner;
    	}
    	else
    	{
    		String oldPartnerXml = prefs().getString(PARTNER_XML_OLD, null);
    		if (oldPartnerXml != null)
    		{
    			// legacy preference
    			cachedPartner = SimpleXmlUtils.fromXML(Partner.class, oldPartnerXml);
    			// The legacy format carries no module list, so a legacy partner is given home
    			// repairs, nearby services and street reports, in that order. The upgraded value
    			// is not written back, so this step repeats on every call until setPartner stores
    			// a partner.
    			List<Module> modules = new ArrayList<Module>();
    			modules.add(new Module(Key.HomeRepairs));
    			modules.add(new Module(Key.NearbyServices));
    			modules.add(new Module(Key.StreetReports));
    			cachedPartner.setModules(modules);
    			partner = cachedPartner;
    		}
    		else
    		{
    			// fallback to the default partner
    			if (isPartnerBuiltin())
    			{
    				partner = getBuiltinPartner();
    				cachedPartner = partner;
    			}
    		}
    	}

        return partner;
    }

    /**
     * Stores the partner as XML under PARTNER_XML, which getPartner then prefers over the legacy
     * key, and resets the unread report count to 0.
     */
    public void setPartner(final Partner partner) {
        // cache it
        cachedPartner = partner;
        // The update time is recorded only when the partner has a colour scheme, so for a partner
        // without one getPartnerUpdateAge keeps its previous value or stays null.
        if (partner != null && partner.getColourScheme() != null) {
            prefs().edit().putLong(LAST_PARTNER_UPDATE, System.currentTimeMillis()).commit();
            if (partner.getColourScheme().getLogoUrl() != null) {
                // The logo is requested with a listener that ignores both the loaded bitmap and
                // any error, so the request's outcome has no effect on what is saved.
                ImageLoader.getLoader().load(partner.getColourScheme().getLogoUrl(), new OnImageLoadedListener() {
                    @Override
                    public void imageLoaded(Bitmap bitmap) { }
                    @Override
                    public void error(Exception error) { }
                });
            }
        }
        BaseApp.log("partner: " + SimpleXmlUtils.toXML(partner));
        Editor editor = prefs().edit();
        editor.putString(PARTNER_XML, SimpleXmlUtils.toXML(partner));
        editor.commit();
        setUnreadReportCount(0);
    }

    /**
     * Lists the asset root once and caches whether default_partner.xml is present; an IOException
     * from listing is rethrown as an unchecked RuntimeException.
     */
    public boolean isPartnerBuiltin() {
        if (cachedIsPartnerBuiltin == null) {
            try {
                cachedIsPartnerBuiltin = Arrays.asList(App.getApp().getAssets().list(""))
                        .contains("default_partner.xml");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return cachedIsPartnerBuiltin;
    }

    /**
     * Falls back to the bundled theme both when there is no partner and when the partner has no
     * colour scheme.
     */
    public ColourScheme getColourScheme() {
        ColourScheme colourScheme;
        Partner partner = getPartner();
        if (partner == null) {
            colourScheme = getDefaultColourScheme();
        } else {
            colourScheme = partner.getColourScheme();
            if (colourScheme == null) {
                colourScheme = getDefaultColourScheme();
            }
        }
        return colourScheme;
    }


    /**
     * Reads res/raw/default_theme once per Settings instance and returns the cached object on
     * later calls; a read failure is rethrown unchecked.
     */
    private ColourScheme getDefaultColourScheme() {
        if (this.defaultTheme != null) {
            return this.defaultTheme;
        }
        String xml;
        try {
            InputStream is = App.getApp().getResources().openRawResource(R.raw.default_theme);
            xml = new String(Streams.readFully(is));
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        this.defaultTheme = SimpleXmlUtils.fromXML(ColourScheme.class, xml);
        return this.defaultTheme;
    }

    /**
     * Parses the asset afresh on each call; its only caller reaches it after isPartnerBuiltin has
     * confirmed that the asset exists.
     */
    private Partner getBuiltinPartner() {
        try {
            InputStream is = App.getApp().getAssets().open("default_partner.xml");
            String xml = new String(Streams.readFully(is));
            return SimpleXmlUtils.fromXML(Partner.class, xml);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the approximate age of the last update to the Partner data, or
     *         null if it's unknown.
     */
    public Long getPartnerUpdateAge() {
        // -1 marks a missing key. For example, a stored value of 1000 with the clock at 61000
        // gives an age of 60000 ms.
        long lastUpdate = prefs().getLong(LAST_PARTNER_UPDATE, -1);
        if (lastUpdate == -1) {
            Log.v(TAG, "Last update unknown");
            return null;
        } else {
            Log.v(TAG, "Last update was " + lastUpdate);
            return System.currentTimeMillis() - lastUpdate;
        }
    }

    /**
     * Skips null and empty strings so the indices stay contiguous; e.g. ["a", "", "b"] writes keys
     * 0 and 1 and then removes key 2.
     */
    public void setOutsideReportExcludes(List<String> excludes) {
        int cnt = 0;
        Editor editor = prefs().edit();

        for(String string : excludes) {
            if(string != null && string.length() > 0) {
                editor.putString(OUTSIDE_REPORT_EXCLUDE + cnt, string);
                cnt++;
            }
        }
        // Passing null to putString removes the key, which ends the list for the reader. Keys
        // beyond that index left over from a longer earlier list stay stored but are never
        // reached.
        editor.putString(OUTSIDE_REPORT_EXCLUDE + cnt, null);
        editor.commit();
    }

    public List<String> getOutsideReportExcludes() {
        List<String> result = new ArrayList<String>();
        int cnt = 0;

        // Reads keys 0, 1, 2 and so on until the first missing one, so an empty or never-written
        // list yields an empty result.
        while(true) {
            String s = prefs().getString(OUTSIDE_REPORT_EXCLUDE + cnt, null);
            if(s == null)
                break;

            result.add(s);
            cnt++;
        }

        return result;
    }

    public int getUnreadReportCount() {
        return prefs().getInt(UNREAD_REPORT_COUNT, 0);
    }

    public void setUnreadReportCount(int value) {
        prefs().edit().putInt(UNREAD_REPORT_COUNT, value).commit();
    }

    /**
     * Reads address lines with the same scheme, stopping at the first missing index.
     */
    public List<String> getAddress() {
        List<String> result = new ArrayList<String>();
        int cnt = 0;

        while(true) {
            String s = prefs().getString(ADDRESS + cnt, null);
            if(s == null)
                break;

            result.add(s);
            cnt++;
        }

        return result;
    }

    public String getFirstName() {
        return prefs().getString(FIRSTNAME, null);
    }

    public String getLastName() {
        return prefs().getString(LASTNAME, null);
    }

    public String getPostcode() {
        return prefs().getString(POSTCODE, null);
    }

    public String getEmail() {
        return prefs().getString(EMAIL, null);
    }

    public String getPhone() {
        return prefs().getString(PHONE, null);
    }

    /**
     * Writes each field through one editor, committing after each field. Address lines use the
     * numbered-key scheme of the excludes and skip null or empty lines.
     */
    public void setUserDetails(String firstName, String lastName, List<String> address,
            String postcode, String email, String phone) {

        Editor editor = prefs().edit();

        editor.putString(FIRSTNAME, firstName).commit();
        editor.putString(LASTNAME, lastName).commit();

        int cnt = 0;
        for(String string : address) {
            if(string != null && string.length() > 0) {
                editor.putString(ADDRESS + cnt, string);
                cnt++;
            }
        }
        // terminate the list so lines from a longer previous address are not read back
        editor.putString(ADDRESS + cnt, null);

        editor.putString(POSTCODE, postcode).commit();
        editor.putString(EMAIL, email).commit();
        editor.putString(PHONE, phone).commit();
        editor.commit();
    }

    public String getGcmId() {
        return prefs().getString(GCM_ID, null);
    }

    public void setGcmId(String gcmId) {
        String oldGcmId = getGcmId();
        // The first save, or any save of a different id, raises the changed flag. Saving the same
        // id again leaves the flag as it is, but the age timestamp is still renewed.
        if (oldGcmId == null || !oldGcmId.equals(gcmId)) {
            setGcmIdChanged();
        }

        prefs().edit().putString(GCM_ID, gcmId).commit();
        prefs().edit().putLong(GCM_ID_AGE, System.currentTimeMillis()).commit();
    }

    private void setGcmIdChanged() {
        prefs().edit().putBoolean(GCM_ID_CHANGED, true).commit();
    }

    public void resetGcmIdChanged() {
        prefs().edit().putBoolean(GCM_ID_CHANGED, false).commit();
    }

    public boolean getGcmIdChanged() {
        return prefs().getBoolean(GCM_ID_CHANGED, false);
    }

    public long getGcmIdRegistrationAge() {
        // When no time is saved, the default of 0 makes the age equal to the current epoch time,
        // so an id that was never saved reads as very old.
        return System.currentTimeMillis() - prefs().getLong(GCM_ID_AGE, 0);
    }

    public int getDBMaxImages() {
        return 20;
    }

    /**
     * Host and context root come from string resources chosen by isQA; wsSkBaseUrl does the same
     * with a second set of resources.
     */
    private String wsBaseUrl() {
        return isQA() ?
                App.getApp().getString(R.string.qa_hfa_path_to_host) + App.getApp().getString(R.string.qa_hfa_context_root) :
                App.getApp().getString(R.string.prod_hfa_path_to_host) + App.getApp().getString(R.string.prod_hfa_context_root);
    }

    private String wsSkBaseUrl() {
        return isQA() ?
                App.getApp().getString(R.string.qa_sk_ws_path_to_host) + App.getApp().getString(R.string.qa_sk_ws_context_root) :
                App.getApp().getString(R.string.prod_sk_ws_path_to_host) + App.getApp().getString(R.string.prod_sk_ws_context_root);
    }

    /**
     * QA mode applies when the ws string resource equals qa, ignoring case; any other value
     * selects production.
     */
    public boolean isQA() {
        return App.getApp().getString(R.string.ws).equalsIgnoreCase("qa");
    }

    public String urlApiCheck() {
        return wsBaseUrl() + App.getApp().getString(R.string.ws_api_check);
    }

    public String urlRegisterDevice() {
        return wsBaseUrl() + App.getApp().getString(R.string.ws_register_device);
    }

    public String urlUpdateGcmId() {
        return wsBaseUrl() + App.getApp().getString(R.string.ws_update_gcm_id);
    }

    public String urlGetPartners() {
        return wsBaseUrl() + App.getApp().getString(R.string.ws_get_partners);
    }

    public String urlGetPartner(int id) {
        // The endpoint resource serves as a String.format pattern, with the id as its only
        // argument.
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_get_partner), id);
    }

    public String urlGetStatus(int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_get_status), partnerId);
    }

    public String urlInsideReportTypes(int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_inside_report_types), partnerId);
    }

    public String urlSubmitInsideReport(int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_submit_inside_report), partnerId);
    }

    public String urlMyReports(int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_my_reports), partnerId);
    }

    public String urlReportComments(int partnerId, int reportId) {
        // Formatted with partnerId and then reportId, so the resource pattern must take its
        // arguments in that order.
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_report_comments), partnerId, reportId);
    }

    public String urlAddComment(int partnerId, int reportId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_add_comment), partnerId, reportId);
    }

    public String urlUpdateReport(int partnerId, int reportId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_update_report), partnerId, reportId);
    }

    public String urlGeocodePostcode() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_geocode_postcode);
    }

    public String urlNearbyServices() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_nearby_services);
    }

    public String urlOutsideReportTypes() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_outside_report_types);
    }

    public String urlOutsideReportImageUrl() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_outside_report_image_url);
    }

    public String urlSubmitOutsideReport() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_submit_outside_report);
    }

    public String urlOutsideReports() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_outside_reports);
    }

    /**
     * Unlike the other URLs, this one gets no QA or production host prefix.
     */
    public String urlMicrositeBase() {
        return App.getApp().getString(R.string.ws_microsite_base);
    }

    /**
     * Looked up from the application context on each call, so Settings keeps no preferences
     * reference of its own.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getApp().getApplicationContext());
    }

    /**
     * This is exposed as a method of Settings not because it's a setting in the
     * conventional sense but just because it's "config".
     *
     * @return the sender ID for use during GCM registration
     */
    public String getGcmSenderId() {
        return App.getApp().getString(R.string.gcm_sender_id);
    }
}
