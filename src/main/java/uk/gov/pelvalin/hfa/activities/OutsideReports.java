/*
 * Activity that returns an OutsideReportCategories fragment from its factory and has no custom
 * title bar.
 */
package uk.gov.pelvalin.hfa.activities;

import android.support.v4.app.Fragment;

import uk.gov.pelvalin.common.outsidereports.OutsideReportCategories;

public class OutsideReports extends AppActivity {
    @Override
    protected Fragment fragment() {
        return OutsideReportCategories.newInstance();
    }
}
