/*
 * Activity whose fragment() override returns a new About fragment from its newInstance factory,
 * with no custom title bar.
 */
package uk.gov.pelvalin.hfa.activities;

import android.support.v4.app.Fragment;

import uk.gov.pelvalin.hfa.fragments.About;

public class AboutActivity extends AppActivity {
    @Override
    protected Fragment fragment() {
        return About.newInstance();
    }
}
