package uk.gov.pelvalin.hfa;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import uk.gov.pelvalin.lib.app.BaseFormFragment;

/**
 * Base for the app's form fragments that recolours each text view and check box the base builders
 * create with the foreground colour of the current settings colour scheme. The colour is read on
 * every call, so a scheme change affects only views added afterwards.
 */
public class AppFormFragment extends BaseFormFragment {
    @Override
    protected TextView addTextView(final String text) {

        final TextView result = super.addTextView(text);
        final int textColor = App.getSettings().getColourScheme().getFg();

        result.setTextColor(textColor);

        return result;
    }

    @Override
    protected CheckBox addCheckBox(int resId, CompoundButton.OnCheckedChangeListener listener) {
        final CheckBox cb = super.addCheckBox(resId, listener);
        cb.setTextColor(App.getSettings().getColourScheme().getFg());

        return cb;
    }

    @Override
    protected CheckBox addCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {
        final CheckBox cb = super.addCheckBox(text, listener);
        cb.setTextColor(App.getSettings().getColourScheme().getFg());

        return cb;
    }
}
