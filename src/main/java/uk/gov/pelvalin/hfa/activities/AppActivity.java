/*
 * Common base for the app's activities, adding locale, background colour, an optional title bar
 * and Google Analytics tracking to SingleFragmentActivity. onCreate applies the saved locale and
 * colour scheme from App.getSettings(). setContentView asks customWindowTitle() whether to wrap
 * the content in a title bar from CustomTitleBuilder, and subclasses opt in by overriding that
 * hook. onStart and onStop report activity start and stop to Google Analytics. The trackView and
 * trackEvent overloads send hits through the shared APP_TRACKER, putting a partner id, or an empty
 * string, into custom dimension 1.
 */
package uk.gov.pelvalin.hfa.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.app.SingleFragmentActivity;

public abstract class AppActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale goes onto the base context before super.onCreate, so it is already set when
        // the base class runs its own creation steps.
        App.getSettings().applyLocale(getBaseContext());
        super.onCreate(savedInstanceState);
        // The window background is replaced with the scheme's background colour, read from
        // settings on every creation.
        getWindow().setBackgroundDrawable(new ColorDrawable(App.getSettings().getColourScheme().getBg()));

        ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER); // trigger tracker creation early.
    }

    /**
     * The view goes in unchanged when customWindowTitle() is null; otherwise it is placed under a
     * title bar built for that text.
     */
    @Override
    public void setContentView(View v) {
        String title = customWindowTitle();
        if (title != null) {
            LinearLayout layout = CustomTitleBuilder.buildCustomTitleLayout(this, v, title);
            super.setContentView(layout);
        } else {
            super.setContentView(v);
        }
    }

    /**
     * Returning null means no title bar; subclasses override this to return a title string.
     */
    protected String customWindowTitle() {
        return null;
    }

    @Override
    protected void onStart() {
        // Start is reported before super.onStart and stop after super.onStop, so the analytics
        // start and stop calls wrap the whole visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * The screen name comes from a string resource. Dimension 1 holds the current partner's id
     * from settings, for example "7" for partner 7, or "" when no partner is set.
     */
    public void trackView(int nameId) {
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        tracker.setScreenName(getString(nameId));
        Partner partner = App.getSettings().getPartner();
        String customDimensionValue = partner == null ? "" : "" + partner.getId();
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, customDimensionValue).build());
    }

    /**
     * Same as the overload above, but takes the partner id from the caller instead of settings; 42
     * is formatted as "42", and null becomes "".
     */
    public void trackView(int nameId, Integer partnerId) {
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        tracker.setScreenName(getString(nameId));
        String customDimensionValue = partnerId == null ? "" : String.format("%d", partnerId);
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, customDimensionValue).build());
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        Partner partner = App.getSettings().getPartner();
        String customDimensionValue = partner == null ? "" : "" + partner.getId();
        // A null value is sent as -1 rather than being left off the event.
        long l = value == null ? -1 : value;
        tracker.send(new HitBuilders.EventBuilder().setCustomDimension(1, customDimensionValue).setCategory(category).setAction(action).setLabel(label).setValue(l).build());
    }

    /**
     * Event variant with an explicit partner id instead of the settings partner; a null id becomes
     * "" and a null value becomes -1.
     */
    public void trackEvent(String category, String action, String label, Long value, Integer partnerId) {
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        String customDimensionValue = partnerId == null ? "" : String.format("%d", partnerId);
        long l = value == null ? -1 : value;
        tracker.send(new HitBuilders.EventBuilder().setCustomDimension(1, customDimensionValue).setCategory(category).setAction(action).setLabel(label).setValue(l).build());
    }
}
