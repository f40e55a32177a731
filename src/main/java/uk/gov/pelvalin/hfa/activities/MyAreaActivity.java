/*
 * Activity that returns a MyArea fragment from the shared outside-reports package and shows the
 * outside_report string in a custom title bar.
 */
package uk.gov.pelvalin.hfa.activities;

import android.support.v4.app.Fragment;

import uk.gov.pelvalin.common.outsidereports.MyArea;
import uk.gov.pelvalin.hfa.R;

public class MyAreaActivity extends AppActivity {
    @Override
    protected Fragment fragment() {
        return MyArea.newInstance();
    }

    @Override
    protected String customWindowTitle() {
        return getString(R.string.outside_report);
    }
}
