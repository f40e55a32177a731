/*
 * Shows a WebViewFragment for the URL passed in EXTRA_URL, titled with EXTRA_NAME. Both keys are
 * prefixed with this class's canonical name. If the name extra is missing, the title is null and
 * no title bar is drawn.
 */
package uk.gov.pelvalin.hfa.activities;

import android.support.v4.app.Fragment;

import uk.gov.pelvalin.hfa.fragments.WebViewFragment;

public class Service extends AppActivity {
    public static final String EXTRA_NAME = Service.class.getCanonicalName() + ".name";
    public static final String EXTRA_URL = Service.class.getCanonicalName() + ".url";

    @Override
    protected Fragment fragment() {
        return WebViewFragment.newInstance(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected String customWindowTitle() {
        return getIntent().getStringExtra(EXTRA_NAME);
    }
}
