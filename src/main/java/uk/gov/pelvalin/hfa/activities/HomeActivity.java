/*
 * Activity whose fragment() override builds a Home fragment directly with its constructor, and
 * which has no title bar.
 */
package uk.gov.pelvalin.hfa.activities;

import android.support.v4.app.Fragment;

import uk.gov.pelvalin.hfa.fragments.Home;

public class HomeActivity extends AppActivity {
    @Override
    protected Fragment fragment() {
        return new Home();
    }
}
