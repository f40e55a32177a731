/*
 * Activity that returns the fragment also named NearbyServices, fully qualified because of the
 * name clash, and uses nearby_services as its title.
 */
package uk.gov.pelvalin.hfa.activities;

import android.support.v4.app.Fragment;

import uk.gov.pelvalin.hfa.R;

public class NearbyServices extends AppActivity {
    @Override
    protected Fragment fragment() {
        return new uk.gov.pelvalin.hfa.fragments.NearbyServices();
    }

    @Override
    protected String customWindowTitle() {
        return getString(R.string.nearby_services);
    }
}
