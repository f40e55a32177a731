/*
 * Shows one fragment at a time in a full-screen FrameLayout with a fixed id and switches fragments
 * inside it. On first creation, the fragment from fragment() is added as the root under
 * fragmentTag(). pushFragment replaces it using slide animations, optionally adding it to the back
 * stack, or shows a DialogFragment instead. Tags of attached fragments are collected so that
 * getTopFragment can find the fragment whose view is inside the container now.
 */
package uk.gov.pelvalin.lib.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Has a single fragment on the whole activity area. Manages fragment switching.
 */
public abstract class SingleFragmentActivity extends BaseActivity {
    /**
     * Id given to the container view; every fragment transaction here targets it.
     */
    public static final int MAIN_VIEW_ID = 500;
    private Set<String> knownTags = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout main = new FrameLayout(this);
        main.setLayoutParams(LayoutUtils.FPFP);
        main.setId(MAIN_VIEW_ID);
        setContentView(main);
        // Skipped on restore, because the fragment manager recreates the saved fragments itself.
        if(savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment f = fragment();
            transaction.add(MAIN_VIEW_ID, f, fragmentTag());
            transaction.commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        String tag = fragment.getTag();
        // Fragments added without a tag, such as the root when fragmentTag() returns null or those
        // from reloadTopFragment, are never recorded and so never found by getTopFragment.
        if(tag != null) {
            knownTags.add(tag);
        }
    }

    protected void pushFragment(Fragment fragment, boolean addToStack, String tag) {
        // Dialogs are shown through DialogFragment.show with the back stack entry already added to
        // the transaction. The container and the animations are not used for them.
        if(fragment instanceof DialogFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if(addToStack) {
                ft.addToBackStack(null);
                ((DialogFragment)fragment).show(ft, tag);
            } else {
                throw new IllegalStateException("Don't attempt to display a dialog without pushing it to state.");
            }
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.FRAGMENT_SLIDE_LEFT_ENTER),
                    BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.FRAGMENT_SLIDE_LEFT_EXIT),
                    BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.FRAGMENT_SLIDE_RIGHT_ENTER),
                    BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.FRAGMENT_SLIDE_RIGHT_EXIT));
            transaction.replace(MAIN_VIEW_ID, fragment, tag);
            if (addToStack) {
                // The back stack entry is named by the tag, and popFragment removes entries one at
                // a time.
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }

    void popFragment() {
        // With an empty back stack only the root fragment remains, so going back closes the
        // activity.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    void popToRootFragment() {
        int cnt = getSupportFragmentManager().getBackStackEntryCount();
        // Calls popFragment once per back stack entry counted at the start, so the root stays.
        for(int i = 0; i < cnt; i++) {
            popFragment();
        }
    }

    public Fragment getTopFragment() {
        // knownTags is a HashSet, so tags are tried in no set order. The first tag whose fragment
        // has its view inside the container is returned.
        for (String tag : knownTags) {
            Fragment fragment = findTopFragmentWithTag(tag);
            if(fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    /**
     *
     * @param tag fragment tag to search for
     * @return fragment attached to view or null
     */
    private Fragment findTopFragmentWithTag(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if(f == null) {
            return null;
        }
        // Compares the fragment's view by identity with the container's children, so a fragment
        // that still exists but was replaced, or is a dialog, is not counted as top.
        View v = findViewById(MAIN_VIEW_ID);
        if(v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            View fv = f.getView();
            for(int i = 0; i < vg.getChildCount(); i++) {
                if(fv == vg.getChildAt(i)) {
                    return f;
                }
            }
            return null;
        }
        return null;
    }

    public void reloadTopFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The new fragment is added without a tag and is not put on the back stack.
        transaction.replace(MAIN_VIEW_ID, fragment());
        transaction.commit();
    }

    protected String fragmentTag() {
        return null;
    }

    protected abstract Fragment fragment();
}
