/*
 * Activity that returns a Splash fragment from its newInstance factory and has no custom title.
 */
package uk.gov.pelvalin.hfa.activities;

import android.support.v4.app.Fragment;

import uk.gov.pelvalin.hfa.fragments.Splash;

public class SplashActivity extends AppActivity {
    @Override
    protected Fragment fragment() {
        return Splash.newInstance();
    }
}
