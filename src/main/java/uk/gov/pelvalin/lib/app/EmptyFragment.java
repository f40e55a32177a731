package uk.gov.pelvalin.lib.app;

/**
 * Minimal fragment with no content of its own.
 */
public class EmptyFragment extends BaseFragment {

    /**
     * Relies on BaseFragment's constructor, so this fragment is retained and gets its own loader
     * manager.
     */
    public EmptyFragment() {
        super();
    }
}
