/*
 * Shows a single photo: newInstance stores the URL under "url" in the arguments. onCreateView
 * builds a LinearLayout in code holding an AsyncImageView, which loads that URL with the web
 * service's standard headers. No layout resource is used, and the views are rebuilt each time the
 * view is created.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.ui.AsyncImageView;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class PhotoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        AsyncImageView photo = new AsyncImageView(getActivity());
        photo.setLayoutParams(LayoutUtils.FPFP);
        rootView.addView(photo);
        // Loading starts as soon as the view is built, before it is attached to the window.
        photo.load(getPhotoUrl(), WebService.standardHeaders());
        return rootView;
    }

    /**
     * Create a new PhotoFragment for the given photo url.
     *
     * @return PhotoFragment
     */
    public static PhotoFragment newInstance(String photoUrl) {
        PhotoFragment result = new PhotoFragment();
        Bundle b = Collections.bundleWithKeysAndValues("url", photoUrl);
        result.setArguments(b);
        return result;
    }


    /**
     * Reads back the key newInstance wrote, so the fragment must be created through newInstance or
     * getArguments has no URL.
     */
    private String getPhotoUrl() {
        return getArguments().getString("url");
    }

}
