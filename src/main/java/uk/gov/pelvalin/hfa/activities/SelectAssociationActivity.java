/*
 * Activity that returns a SelectAssociation fragment and shows the choose_your_association string
 * in its custom title bar above the content.
 */
package uk.gov.pelvalin.hfa.activities;

import android.support.v4.app.Fragment;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.fragments.SelectAssociation;

public class SelectAssociationActivity extends AppActivity {
    @Override
    protected Fragment fragment() {
        return SelectAssociation.newInstance();
    }

    @Override
    protected String customWindowTitle() {
        return getString(R.string.choose_your_association);
    }
}
