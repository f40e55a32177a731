package uk.gov.pelvalin.lib.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

/**
 * Base activity adding ready-made listeners that start another activity or finish this one.
 */
public class BaseActivity extends ProgressDialogActivity {

    /**
     * The easiest way to register for an onClick on a button view.
     */
    protected class OnClickActivityStarter implements View.OnClickListener {
        private Class<? extends Activity> activityClass;

        public OnClickActivityStarter(Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }

        @Override
        public void onClick(View v) {
            // Each click starts the given activity class with no extras.
            Intent intent = new Intent(BaseActivity.this, this.activityClass);
            BaseActivity.this.startActivity(intent);
        }
    }


    /**
     * An easy way to register a simple cancel handler that closes the
     * activity (returning to previous), when cancelled.
     */
    public class OnCancelFinishActivityListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Finishing this activity returns the user to the one beneath it.
            BaseActivity.this.finish();
        }
    }


}
