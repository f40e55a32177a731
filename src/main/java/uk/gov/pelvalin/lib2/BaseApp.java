/*
 * Gives library code one process-wide Application, reached through static methods. The constructor
 * stores the instance, and the static helpers read it to log under getLogTag(), to post work to a
 * main-looper handler and to look up the resources a subclass maps from AppSpecificValue.
 * Subclasses supply the log tag and the resource ids.
 */
package uk.gov.pelvalin.lib2;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Base Application for the library code: keeps the single instance, a main-thread handler and
 * logging under the app's tag, and asks the app for the resources the library needs through
 * {@link AppSpecificValue}.
 */
public abstract class BaseApp extends Application {

    /**
     * Resources the library asks the app for; the app answers each with a resource id.
     */
    public enum AppSpecificValue {
        /**
         * Each constant is a key that the subclass maps to a resource id in getAppSpecificValue.
         */
        NO_INTERNET_CONNECTION,
        CONNECTION_TIMEOUT_ERROR,
        CONNECTION_WAS_RESET,
        INTERNAL_SERVER_ERROR,
        PHOTO_BROWSER_LAYOUT,
        UNEXPECTED_SERVER_RESPONSE,
        MAP_APIKEY,
        ALERT_DISMISS,
        FRAGMENT_SLIDE_LEFT_ENTER,
        FRAGMENT_SLIDE_LEFT_EXIT,
        FRAGMENT_SLIDE_RIGHT_ENTER,
        FRAGMENT_SLIDE_RIGHT_EXIT,
        INTERNAL_ERROR,
    }

    private static BaseApp instance;

    /**
     * Bound to the main looper when the app object is built, so work posted from any thread runs
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseApp() {
        // Kept from construction on, so getBaseApp() already answers before onCreate runs.
        instance = this;
    }

    public static BaseApp getBaseApp() {
        return instance;
    }

    /**
     * A handler on the main thread.
     */
    public static Handler getHandler() {
        // All the static helpers read instance, so they work only once the app object has been
        // constructed.
        return instance.handler;
    }

    public abstract String getLogTag();

    /**
     * @return the resource id the app uses for the given value
     */
    public abstract int getAppSpecificValue(AppSpecificValue value);

    /**
     * The installed version name.
     */
    public String getVersion() {
        try {
            // NameNotFoundException for the app's own package is rethrown as an unchecked
            // exception.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static void log(String message) {
        Log.d(instance.getLogTag(), message);
    }

    public static void logi(String message) {
        Log.i(instance.getLogTag(), message);
    }

    public static void logError(String message) {
        Log.e(instance.getLogTag(), message);
    }

    /**
     * Logs the name of the calling method.
     */
    public static void logMethod() {
        Log.d(instance.getLogTag(), callerName());
    }

    /**
     * Logs the name of the calling method followed by the message.
     */
    public static void logMethod(String message) {
        Log.d(instance.getLogTag(), callerName() + ": " + message);
    }

    /**
     * Name of the method that called logMethod: the stack holds this method and logMethod above
     * it.
     */
    private static String callerName() {
        // Index 0 is callerName and 1 is logMethod, so 2 is the method that called logMethod; both
        // overloads call this directly, so the depth is the same for each.
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return e.getClassName() + "." + e.getMethodName();
    }
}
