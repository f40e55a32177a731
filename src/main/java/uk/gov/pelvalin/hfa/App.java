/*
 * Application subclass that owns app-wide state: it lazily creates one DataModel, one Settings and
 * one analytics Tracker per TrackerName, each reached through static getters that cast the base
 * app instance. onCreate logs the settings GUID, starts Crashlytics through Fabric and applies the
 * stored locale, and getAppSpecificValue supplies the resource IDs the shared library asks for.
 */
package uk.gov.pelvalin.hfa;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import uk.gov.pelvalin.lib.http.ImageLoader;
import uk.gov.pelvalin.lib2.BaseApp;

public class App extends BaseApp {
	
	/* Start subclass functionality */
	
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
	}
	
	public static App getApp() {
		return (App) getBaseApp();
	}
	
	public static DataModel getData() {
		return getApp().getDataImpl();
	}
	
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
 
	/**
	 * Synchronized so two threads asking for the same name get one shared tracker; every name is
	 * built from the same R.xml.app_tracker configuration, so the names only yield separate
	 * instances.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
 
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			
			Tracker t = analytics.newTracker(R.xml.app_tracker);
			mTrackers.put(trackerId, t);

		}

		return mTrackers.get(trackerId);
	}
		    
	private DataModel data;
	
	/**
	 * Created on first use and reused after; the DataModel constructor reads preferences through
	 * getApp, so the application must already exist.
	 */
	private DataModel getDataImpl() {
		if (data == null) {
			data = new DataModel();
		}
		return data;
	}

	/* End subclass functionality */
	
	public static Settings getSettings() {
		return getApp().getSettingsImpl();
	}
	
	private Settings settings;
	
	/**
	 * Same lazy pattern as getDataImpl: the first call creates Settings, later calls return that
	 * instance.
	 */
	private Settings getSettingsImpl() {
		if(settings == null) {
			settings = new Settings();
		}
		return settings;
	}
	
    @Override
    public void onCreate() {
        log("Application onCreate(). GUID: " + getSettings().guid());
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        getSettings().applyLocale(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the system's low-memory signal so the shared image loader can react.
        ImageLoader.getLoader().onLowMemory();
    }

    @Override
    public String getLogTag() {
        return "HFA";
    }

    @Override
    public int getAppSpecificValue(BaseApp.AppSpecificValue value) {

        int resId;

        switch(value) {
            case NO_INTERNET_CONNECTION:
                resId = R.string.no_internet_connection;
                break;
            case CONNECTION_TIMEOUT_ERROR:
                resId = R.string.connection_timeout;
                break;
            case CONNECTION_WAS_RESET:
                resId = R.string.connection_reset;
                break;
            case INTERNAL_SERVER_ERROR:
                resId = R.string.internal_server_error;
                break;
            case PHOTO_BROWSER_LAYOUT:
                resId = R.layout.photo_browser_layout;
                break;
            case UNEXPECTED_SERVER_RESPONSE:
                resId = R.string.unexpected_server_response;
                break;
            case MAP_APIKEY:
                resId = R.string.api_maps_key;
                break;
            case ALERT_DISMISS:
                resId = R.string.OK;
                break;
            case FRAGMENT_SLIDE_LEFT_ENTER:
                resId = R.anim.fragment_slide_left_enter;
                break;
            case FRAGMENT_SLIDE_LEFT_EXIT:
                resId = R.anim.fragment_slide_left_exit;
                break;
            case FRAGMENT_SLIDE_RIGHT_ENTER:
                resId = R.anim.fragment_slide_right_enter;
                break;
            case FRAGMENT_SLIDE_RIGHT_EXIT:
                resId = R.anim.fragment_slide_right_exit;
                break;
            case INTERNAL_ERROR:
                resId = R.string.internal_error;
                break;
            default:
                throw new RuntimeException();
        }

        return resId;
    }
}
